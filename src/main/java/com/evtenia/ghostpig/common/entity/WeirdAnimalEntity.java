/*
 * Defines a passive mob that stands in for a pig, cow, sheep or chicken and is shaped by a synced
 * variant index that picks both its animation rig name and its hitbox. Each server tick it finds
 * the nearest player within 28 blocks and decides whether it is being watched. Being watched syncs
 * the FROZEN flag and halts its path; otherwise it follows or now and then backs off, and a
 * countdown fires random twitches. Animation names go through playAction, which holds one name
 * until the second tick so that newly spawned copies still receive it. The death override opens
 * the body at tick 14 and spawns a ShapeshifterEntity in its place.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.anim.Animated;
import com.evtenia.ghostpig.common.event.Gore;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.SoundGate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A pig, a cow, a sheep or a chicken that is not what it appears to be. It is passive, but it
 * watches the nearest player: it holds still while being looked at, follows from a distance and
 * backs off when close. Slay one and it <em>opens</em>, and a {@link ShapeshifterEntity} emerges
 * from it. The variant selects the rig and the hitbox.
 */
public class WeirdAnimalEntity extends PathfinderMob implements Animated
{
    /**
     * Variant indices; RIGS, SIZES and the sound switches are all indexed by these values.
     */
    public static final int PIG = 0, COW = 1, SHEEP = 2, CHICKEN = 3;

    /**
     * Rig names by variant; for example, variant 1 gives "weird_cow".
     */
    private static final String[] RIGS = { "weird_pig", "weird_cow", "weird_sheep", "weird_chicken" };
    /** Per-variant hitbox {width, height}. */
    private static final float[][] SIZES = { { 0.9f, 1.5f }, { 0.9f, 2.1f }, { 0.9f, 2.3f }, { 0.5f, 1.8f } };

    /**
     * Synced variant index; setVariant wraps every write into 0..3, so readers can index the
     * arrays directly.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(WeirdAnimalEntity.class, EntityDataSerializers.f_135028_);
    /** Synced to the client: true while a player is looking at it. */
    private static final EntityDataAccessor<Boolean> FROZEN = SynchedEntityData.m_135353_(WeirdAnimalEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Animation state handed out through animState for the Animated interface.
     */
    private final AnimState anim = new AnimState();
    /**
     * Ticks left until the next quirk; it starts at 100, then is reset to a random 80 to 239.
     */
    private int quirk = 100;
    /** Guards the one-shot opening so it can only happen once. */
    private boolean opened;

    /**
     * At most one action waiting to be sent, because a newer call before tick 2 overwrites it; it
     * is cleared once sent.
     */
    @Nullable private String queued;

    public WeirdAnimalEntity(EntityType<? extends PathfinderMob> type, Level level)
    {
        super(type, level);
        this.f_21364_ = 3;
    }

    /** On the server, every sound from this creature must first pass {@link SoundGate}. */
    @Override
    public void m_5496_(@Nullable SoundEvent sound, float volume, float pitch)
    {
        if (sound != null && !m_9236_().f_46443_ && !SoundGate.allow(this, sound)) return;
        super.m_5496_(sound, volume, pitch);
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    /** Maps a normal animal to the variant that replaces it, or -1 if it has none. */
    public static int variantOf(Animal animal)
    {
        return animal instanceof Cow ? COW : animal instanceof Sheep ? SHEEP : animal instanceof Chicken ? CHICKEN
                : animal instanceof Pig ? PIG : -1;
    }

    /** Swaps {@code animal} for its weird twin at the same spot. Null if it has no counterpart. */
    @Nullable
    public static WeirdAnimalEntity replace(ServerLevel level, Animal animal)
    {
        int variant = variantOf(animal);
        if (variant < 0) return null;
        // Returns null without removing the animal when the entity cannot be created.
        WeirdAnimalEntity w = ModEntities.WEIRD_ANIMAL.get().m_20615_(level);
        if (w == null) return null;
        // The variant is set before positioning so the hitbox is resized before the new entity is
        // placed.
        w.setVariant(variant);
        w.m_7678_(animal.m_20185_(), animal.m_20186_(), animal.m_20189_(), animal.m_146908_(), 0f);
        w.f_20883_ = animal.f_20883_;
        w.f_20885_ = animal.f_20885_;
        // A custom name carries over to the replacement.
        if (animal.m_8077_()) w.m_6593_(animal.m_7770_());
        w.m_21530_();
        // The original is discarded before the twin is added, so the two never coexist in the
        // level.
        animal.m_146870_();
        level.m_7967_(w);
        // The twin has just been spawned, so its tick count is below 2 and "convulse" is queued
        // and sent from m_8107_ two ticks later.
        w.playAction("convulse");
        return w;
    }

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, PIG);
        this.f_19804_.m_135372_(FROZEN, false);
    }

    @Override
    protected void m_8099_()
    {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // No wander/attack goal — it is passive; movement is driven from m_8107_.
    }

    public int getVariant()
    {
        return this.f_19804_.m_135370_(VARIANT);
    }

    public void setVariant(int variant)
    {
        // Wraps out-of-range input, for example -1 becomes 3 (CHICKEN) and 5 becomes 1 (COW), so
        // saved or passed values never index past the arrays.
        this.f_19804_.m_135381_(VARIANT, Math.floorMod(variant, RIGS.length));
        this.m_6210_(); // the hitbox follows the rig
    }

    public String rig()
    {
        // The second wrap guards against a raw synced value that was never written through
        // setVariant.
        return RIGS[Math.floorMod(getVariant(), RIGS.length)];
    }

    public boolean isFrozen()
    {
        return this.f_19804_.m_135370_(FROZEN);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key)
    {
        super.m_7350_(key);
        // Clients get the variant through sync rather than setVariant, so they resize their hitbox
        // here to match the server.
        if (VARIANT.equals(key)) this.m_6210_();
    }

    /** The hitbox for this variant. */
    @Override
    public EntityDimensions m_6972_(Pose pose)
    {
        // For example, COW gives a 0.9 by 2.1 hitbox in every pose.
        float[] s = SIZES[Math.floorMod(getVariant(), SIZES.length)];
        return EntityDimensions.m_20395_(s[0], s[1]);
    }

    @Override
    public void m_8107_()
    {
        super.m_8107_();
        // All of the watching and moving logic runs only on the server; clients just read FROZEN.
        if (this.m_9236_().f_46443_) return;
        // Flushes an action queued by playAction during the first two ticks.
        if (this.queued != null && this.f_19797_ >= 2) { this.playAction(this.queued); }

        Player target = this.m_9236_().m_45930_(this, 28.0);
        if (target == null || target.m_5833_())
        {
            // With no valid player near, the creature is never left frozen.
            this.f_19804_.m_135381_(FROZEN, false);
            return;
        }

        this.m_21563_().m_24960_(target, 30f, 30f);
        // Watched: the player looks roughly towards its body and has line of sight to it.
        Vec3 to = this.m_20182_().m_82520_(0, this.m_20206_() * 0.6, 0).m_82546_(target.m_146892_());
        double dist = to.m_82553_();
        // A dot product above 0.6 means the player's view direction is within about 53 degrees of
        // the body, measured at 60% of its height; the 0.01 check avoids dividing by zero.
        boolean watched = dist > 0.01
                && to.m_82490_(1.0 / dist).m_82526_(target.m_20252_(1f)) > 0.6
                && target.m_142582_(this);
        this.f_19804_.m_135381_(FROZEN, watched);

        if (watched)
        { // held while someone looks
            this.m_21573_().m_26573_();
        }
        else if (dist > 6)
        { // follow from a distance, faster when far behind
            // Repaths only every 20 ticks, at speed 1.15 beyond 16 blocks and 0.8 between 6 and
            // 16.
            if (this.f_19797_ % 20 == 0) this.m_21573_().m_5624_(target, dist > 16 ? 1.15 : 0.8);
        }
        else if (this.f_19797_ % 40 == 0 && this.f_19796_.m_188503_(3) == 0)
        { // and now and then back away when close
            // The vector to runs from the player's eyes to the body, so stepping 3 blocks along it
            // moves the creature straight away from the player.
            Vec3 away = this.m_20182_().m_82549_(to.m_82541_().m_82490_(3));
            this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 0.6);
        }

        // An occasional unprompted twitch, glanced at or not.
        if (--this.quirk <= 0)
        {
            // The next quirk comes 80 to 239 ticks later.
            this.quirk = 80 + this.f_19796_.m_188503_(160);
            this.quirk(watched);
        }
    }

    /** An unbidden twitch or stare, sometimes with a low call. */
    private void quirk(boolean watched)
    {
        // Watched, r is 0 to 4: 0 and 2 twitch, 1 spins the head, and 3 or 4 do nothing.
        // Unwatched, r is 0 to 2: 0 twitches, 1 plays notice, and 2 does nothing.
        int r = this.f_19796_.m_188503_(watched ? 5 : 3);
        if (r == 0) this.playAction("twitch");
        else if (r == 1) this.playAction(watched ? "head_spin" : "notice");
        else if (r == 2 && watched) this.playAction("twitch");
        // One time in three, a low-pitched version of the animal's call.
        SoundEvent voice = this.voice();
        if (voice != null && this.f_19796_.m_188503_(3) == 0)
            this.m_5496_(voice, 1f, 0.35f + this.f_19796_.m_188501_() * 0.15f);
    }

    /** Caught in the camera's frame: it stops, twitches or spins its head, and whispers. */
    public void onPhotographed(Player by)
    {
        this.m_21573_().m_26573_();
        this.playAction(this.f_19796_.m_188499_() ? "head_spin" : "twitch");
        // Whispers go through the m_5496_ override, so SoundGate can still suppress them.
        this.m_5496_(ModSounds.WHISPER.get(), 0.8f, 0.6f);
    }

    /** The vanilla call for this variant, played by {@link #quirk}. */
    @Nullable
    private SoundEvent voice()
    {
        return switch (this.getVariant())
        {
            case COW -> SoundEvents.f_11830_;
            case SHEEP -> SoundEvents.f_12341_;
            case CHICKEN -> SoundEvents.f_11750_;
            // The default covers PIG as well as any value outside the named cases.
            default -> SoundEvents.f_12233_;
        };
    }

    @Nullable @Override protected SoundEvent m_7515_() { return null; } // no ambient sound; calls come only from quirk()
    @Nullable @Override protected SoundEvent m_7975_(DamageSource src)
    {
        return switch (this.getVariant())
        {
            case COW -> SoundEvents.f_11832_;
            case SHEEP -> SoundEvents.f_12343_;
            case CHICKEN -> SoundEvents.f_11753_;
            default -> SoundEvents.f_12235_;
        };
    }
    @Nullable @Override protected SoundEvent m_5592_() { return ModSounds.SQUISH.get(); }
    /**
     * Returns 0.45 to 0.55 on each call.
     */
    @Override public float m_6100_() { return 0.45f + this.f_19796_.m_188501_() * 0.1f; }

    /** Plays the hurt action whenever damage lands. */
    @Override
    public boolean m_6469_(DamageSource src, float amount)
    {
        boolean hurt = super.m_6469_(src, amount);
        // Only a hit that the superclass accepts triggers the animation, and only on the server.
        if (hurt && !this.m_9236_().f_46443_) this.playAction("hurt");
        return hurt;
    }

    /** Replaces the vanilla death: at tick 14 the body bursts open and a {@link ShapeshifterEntity}
     *  comes out of it; at tick 20 the body is removed. */
    @Override
    protected void m_6153_()
    {
        // Replaces the superclass logic completely, so this counter alone drives the timing of the
        // opening and the removal.
        this.f_20919_++;
        // Open early, so the creature comes out while the body is still there.
        if (this.f_20919_ == 14 && !this.opened && this.m_9236_() instanceof ServerLevel sl)
        {
            this.opened = true;
            this.open(sl);
        }
        // Then remove the body with the death particles, as an ordinary creature does.
        if (this.f_20919_ >= 20 && !this.m_9236_().m_5776_() && !this.m_213877_())
        {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(RemovalReason.KILLED);
        }
    }

    /** The opening: a gore burst, then a shapeshifter spawned in the body's place. */
    private void open(ServerLevel sl)
    {
        // The gore centre sits at 45% of the body's height.
        Vec3 mid = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.45, 0.0);
        Gore.burst(sl, mid, 3);

        ShapeshifterEntity s = ModEntities.SHAPESHIFTER.get().m_20615_(sl);
        // If creation fails, the gore still shows, but nothing spawns and no event is recorded.
        if (s == null) return;
        // Same position and facing as the body.
        s.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0f);
        s.f_20883_ = this.f_20883_;
        s.f_20885_ = this.f_20885_;
        // The shapeshifter targets the killer when there is one.
        if (this.m_21188_() != null) s.m_6710_(this.m_21188_());
        sl.m_7967_(s);
        // The call comes after the entity is added to the level, so it runs on a spawned entity.
        s.emerge();
        // Record the event for the player who killed it.
        if (this.m_21188_() instanceof ServerPlayer sp)
            GhostPigEntity.recordEvent(sp, "inside_out");
    }

    /** Never despawns. */
    @Override
    public boolean m_6785_(double distToEntity) { return false; }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        // Paired with the read below; loading passes through setVariant, so a stored value outside
        // 0..3 is wrapped.
        tag.m_128405_("Variant", this.getVariant());
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.setVariant(tag.m_128451_("Variant"));
    }

    // --- animation (name-driven actions and loops)

    public void playAction(String action)
    {
        // Clients never send; only the server sends animations.
        if (this.m_9236_().f_46443_) return;
        // Too soon after spawning to send — queue it until tick 2.
        if (this.f_19797_ < 2) { this.queued = action; return; }
        this.queued = null;
        // Every action is sent with the constant 1 as its second argument.
        ModNetworking.sendAnim(this, 1, action);
    }

    @Override
    public AnimState animState()
    {
        return this.anim;
    }

    @Override
    public String mainLoop()
    {
        // Death takes priority, then movement speed, then stillness.
        if (this.m_21224_()) return "death";
        if (this.f_267362_.m_267731_() > 0.05f)
            return this.f_267362_.m_267731_() > 0.5f ? "run" : (this.isFrozen() ? "follow" : "walk");
        return this.isFrozen() ? "stare" : "idle";
    }
}
