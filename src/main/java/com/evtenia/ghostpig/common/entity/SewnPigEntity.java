/*
 * Runs a hostile mob that passes for a harmless animal until players watch it or linger near it,
 * then rises and hunts them. Its state lives in two synced values, REVEALED and STANCE. These
 * drive the collision box, the shown name, which AI goals may run, and the animation loops chosen
 * by mainLoop and eyeLoop. Server ticks go through m_8107_: while disguised, tickDisguised scores
 * how long each player looks at it or stays close and calls reveal at a limit; once revealed, it
 * spends RISE_TICKS in RISING, then switches between FOURS and UPRIGHT by distance to its target.
 * Action animations go out through playAction, which holds one request until the entity is two
 * ticks old.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.anim.Animated;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.event.Gore;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEffects;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The Sewn — the stalker.
 *
 * Two faces:
 *  - Disguised: passes for an ordinary pig. Players who keep it in sight
 *    too long — or stay too close — wake it.
 *  - Awake: rises, then hunts, crawling fast on all fours when its target
 *    is far and walking upright when it is near.
 */
public class SewnPigEntity extends Monster implements Animated {

    /**
     * Stance codes kept in STANCE; only FOURS uses the LOW box, and RISING blocks hunting().
     */
    public static final int FOURS = 0;
    public static final int RISING = 1;
    public static final int UPRIGHT = 2;

    /**
     * Both values get their defaults in m_8097_ and change only through reveal, setStance and
     * m_7378_.
     */
    private static final EntityDataAccessor<Integer> STANCE =
            SynchedEntityData.m_135353_(SewnPigEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> REVEALED =
            SynchedEntityData.m_135353_(SewnPigEntity.class, EntityDataSerializers.f_135035_);

    private static final DustParticleOptions SEEP = new DustParticleOptions(new Vector3f(0.36F, 0.02F, 0.02F), 0.8F);

    /**
     * LOW serves FOURS; the narrower, taller box serves both RISING and UPRIGHT.
     */
    private static final EntityDimensions LOW = EntityDimensions.m_20395_(0.9F, 1.0F);
    private static final EntityDimensions TALL = EntityDimensions.m_20395_(0.7F, 1.85F);

    /**
     * RISING lasts 24 ticks. The other two are thresholds: each disguised scan runs every 10 ticks
     * and adds 10, so WATCHED_TICKS needs seven unbroken sightings and CLOSE_TICKS four scans with
     * a player within 4.5 blocks.
     */
    private static final int RISE_TICKS = 24;
    private static final int WATCHED_TICKS = 70;
    private static final int CLOSE_TICKS = 40;

    private final AnimState anim = new AnimState();
    /**
     * Per-player sighting score keyed by UUID; it rises by 10 per scan while the player looks,
     * falls by 5 otherwise, and never drops below zero.
     */
    private final Map<UUID, Integer> watched = new HashMap<>();
    /**
     * Action requested before the entity was two ticks old; only the latest is kept, and m_8107_
     * replays it.
     */
    @Nullable private String queued;

    /**
     * Ticks since the last real stance change; it times the rise and gates how soon the stance may
     * flip again.
     */
    private int stanceTicks;
    private int close;
    /**
     * Ticks before a random hunting scream may play; reveal sets 200, each random scream 240.
     */
    private int screamCooldown;
    /**
     * Countdown to the next idle sound while disguised; the first comes after 120 ticks.
     */
    private int oinkIn = 120;

    public SewnPigEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 12;
        this.m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 34.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 0.3);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // A fresh Sewn starts disguised and on all fours.
        this.f_19804_.m_135372_(STANCE, FOURS);
        this.f_19804_.m_135372_(REVEALED, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The melee goal may neither start nor keep running unless hunting() holds, so a disguised
        // or rising Sewn never attacks even with a target set.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, true) {
            @Override
            public boolean m_8036_() {
                return SewnPigEntity.this.hunting() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return SewnPigEntity.this.hunting() && super.m_8045_();
            }
        });
        // Wandering is allowed only while disguised; once revealed it no longer strolls.
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.55) {
            @Override
            public boolean m_8036_() {
                return !SewnPigEntity.this.isRevealed() && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16.0F, 0.4F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Whoever hurts it becomes its target, but attacking still waits for hunting().
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    /** It hunts only once it is awake and no longer rising. */
    private boolean hunting() {
        return this.isRevealed() && this.getStance() != RISING;
    }

    public boolean isRevealed() {
        return this.f_19804_.m_135370_(REVEALED);
    }

    public int getStance() {
        return this.f_19804_.m_135370_(STANCE);
    }

    private void setStance(int stance) {
        // Unchanged stance is a no-op, so stanceTicks resets only on a real change; m_6210_
        // follows so the box from m_6972_ matches the new stance.
        if (this.getStance() != stance) {
            this.f_19804_.m_135381_(STANCE, stance);
            this.stanceTicks = 0;
            this.m_6210_();
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The box depends on stance alone, whatever pose is passed in.
        return this.getStance() == FOURS ? LOW : TALL;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // A STANCE change reported through this hook also calls m_6210_, so the box follows
        // changes not made through setStance, such as those in m_7378_.
        if (STANCE.equals(key)) {
            this.m_6210_();
        }
        super.m_7350_(key);
    }

    @Override
    protected Component m_5677_() {
        // While disguised it shows the name of EntityType.f_20510_ instead of its own.
        return this.isRevealed() ? super.m_5677_() : EntityType.f_20510_.m_20676_();
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // On the server a non-null sound is dropped unless SoundGate.allow accepts it; null sounds
        // and client-side calls go straight to the superclass.
        if (sound != null && !this.m_9236_().f_46443_ && !SoundGate.allow(this, sound)) {
            return;
        }
        super.m_5496_(sound, volume, pitch);
    }

    /** Wakes the Sewn: it rises, screams, and (maybe) singles out a player. */
    public void reveal(@Nullable Player by) {
        // Runs once per Sewn and only on the server.
        if (this.isRevealed() || this.m_9236_().f_46443_) {
            return;
        }
        this.f_19804_.m_135381_(REVEALED, true);
        this.setStance(RISING);
        this.m_21573_().m_26573_();
        // Players for whom m_7500_ or m_5833_ is true are not targeted, though the Sewn still
        // wakes.
        if (by != null && !by.m_7500_() && !by.m_5833_()) {
            this.m_6710_(by);
        }
        this.playAction("scream");
        this.m_5496_(ModSounds.SEWN_SCREAM.get(), 2.0F, 0.95F + this.f_19796_.m_188501_() * 0.1F);
        // Holds the random hunting scream off for at least 200 ticks after this one.
        this.screamCooldown = 200;
        // Scare packet and event record go only to a ServerPlayer; null or other players skip
        // them.
        if (by instanceof ServerPlayer player) {
            ModNetworking.sendScare(player, 4, 14);
            GhostPigEntity.recordEvent(player, "the_sewn");
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // Sends an action queued before tick 2; playAction clears queued once it sends.
        if (this.queued != null && this.f_19797_ >= 2) {
            this.playAction(this.queued);
        }
        this.stanceTicks++;
        if (this.screamCooldown > 0) {
            this.screamCooldown--;
        }

        if (!this.isRevealed()) {
            this.tickDisguised(server);
            return;
        }

        // While rising, multiplying m_20184_() by (0, 1, 0) keeps only its vertical part. After 24
        // ticks it becomes UPRIGHT, and since setStance resets stanceTicks, the first flip to
        // FOURS waits another 31 ticks.
        if (this.getStance() == RISING) {
            this.m_21573_().m_26573_();
            this.m_20256_(this.m_20184_().m_82542_(0, 1, 0));
            if (this.stanceTicks >= RISE_TICKS) {
                this.setStance(UPRIGHT);
            }
            return;
        }

        LivingEntity target = this.m_5448_();
        // With no target, or one failing m_6084_, it takes a player within 32 blocks, skipping
        // those for whom m_7500_ or m_5833_ holds.
        if (target == null || !target.m_6084_()) {
            Player near = this.m_9236_().m_45930_(this, 32.0);
            if (near != null && !near.m_7500_() && !near.m_5833_()) {
                this.m_6710_(near);
                target = near;
            }
        }

        // It swings between fours and upright as the hunt demands.
        boolean far = target != null && this.m_20280_(target) > 64.0;
        // m_20280_ is a squared distance, as the 24.0 * 24.0 test in tickDisguised shows, so 64.0
        // is 8 blocks: a target 10 blocks off gives FOURS, one 5 blocks off UPRIGHT; no target
        // wants UPRIGHT.
        int want = far ? FOURS : UPRIGHT;
        // A stance must be held over 30 ticks before changing, which stops flicking when the
        // target hovers near 8 blocks.
        if (want != this.getStance() && this.stanceTicks > 30) {
            this.setStance(want);
        }
        double speed = this.getStance() == FOURS ? 1.75 : 0.85;
        if (target != null && this.m_21573_().m_26572_()) {
            this.m_21573_().m_26517_(speed);
        }

        // Moving means m_165925_ above 1.0E-4; crawl sounds then play every 5 ticks, steps every
        // 9.
        boolean moving = this.m_20184_().m_165925_() > 1.0E-4;
        if (moving && this.f_19797_ % (this.getStance() == FOURS ? 5 : 9) == 0) {
            this.m_5496_(this.getStance() == FOURS ? ModSounds.SEWN_CRAWL.get() : ModSounds.SEWN_STEP.get(),
                    0.7F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
        }
        // Seep dust follows the gore setting on a 9-tick cadence, whatever the stance.
        if (moving && this.f_19797_ % 9 == 0 && GhostPigConfig.GORE.get()) {
            server.m_8767_(SEEP, this.m_20185_(), this.m_20186_() + 0.7, this.m_20189_(),
                    2, 0.25, 0.3, 0.25, 0.0);
        }

        // It screams now and then while it hunts.
        if (target != null && this.screamCooldown <= 0 && this.f_19796_.m_188503_(160) == 0) {
            // Each tick with a target and no cooldown has a 1 in 160 chance; 240 ticks must pass
            // before the next.
            this.playAction("scream");
            this.m_5496_(ModSounds.SEWN_SCREAM.get(), 1.6F, 0.9F + this.f_19796_.m_188501_() * 0.15F);
            this.screamCooldown = 240;
        }
        // A twitch has a 1 in 200 chance per tick, target or not.
        if (this.f_19796_.m_188503_(200) == 0) {
            this.playAction("twitch");
        }
    }

    private void tickDisguised(ServerLevel server) {
        // The next idle sound comes 140 to 399 ticks later; a player within 7 blocks hears quieter
        // breathing instead of oinking.
        if (--this.oinkIn <= 0) {
            this.oinkIn = 140 + this.f_19796_.m_188503_(260);
            Player near = this.m_9236_().m_45930_(this, 7.0);
            this.m_5496_(near != null ? ModSounds.SEWN_BREATH.get() : ModSounds.SEWN_OINK.get(),
                    near != null ? 0.6F : 0.9F, 0.95F + this.f_19796_.m_188501_() * 0.1F);
        }

        // Scans run every 10 ticks, so each one stands for 10 ticks of exposure.
        if (this.f_19797_ % 10 != 0) {
            return;
        }
        Player closest = null;
        for (Player player : server.m_6907_()) {
            // Skipped players keep their stored scores unchanged.
            if (player.m_7500_() || player.m_5833_() || player.m_20280_(this) > 24.0 * 24.0) {
                continue;
            }
            double dist = player.m_20280_(this);
            // Any player within 4.5 blocks may become closest; with several, the last in the list
            // wins.
            if (dist < 4.5 * 4.5) {
                closest = player;
            }
            int seen = this.watched.getOrDefault(player.m_20148_(), 0);
            // Looking from within 16 blocks adds 10, anything else takes 5: seen, seen, missed
            // leaves 15. Reaching 70 wakes it against that player and ends the scan, skipping the
            // closeness step.
            if (dist < 16.0 * 16.0 && this.seenBy(player)) {
                seen += 10;
                if (seen >= WATCHED_TICKS) {
                    this.reveal(player);
                    return;
                }
            } else {
                seen = Math.max(0, seen - 5);
            }
            this.watched.put(player.m_20148_(), seen);
        }
        // close grows by 10 per scan with someone within 4.5 blocks and falls by 10 without, so
        // four scans in a row, about 40 ticks, are enough.
        if (closest != null) {
            // A player who stays close wakes it after a while.
            this.close += 10;
            this.m_21391_(closest, 30.0F, 30.0F);
            if (this.close >= CLOSE_TICKS) {
                this.reveal(closest);
            }
        } else {
            this.close = Math.max(0, this.close - 10);
        }
    }

    private boolean seenBy(Player player) {
        // Offset from the player's m_146892_ point to 0.6 above this entity's position.
        Vec3 to = this.m_20182_().m_82520_(0, 0.6, 0).m_82546_(player.m_146892_());
        // Near-coincident points count as seen without the angle or m_142582_ tests.
        if (to.m_82556_() < 1.0E-4) {
            return true;
        }
        // The dot product with the normalized offset must exceed 0.96, a narrow cone around the
        // m_20252_(1.0F) vector, and m_142582_ must pass too.
        return player.m_20252_(1.0F).m_82526_(to.m_82541_()) > 0.96 && player.m_142582_(this);
    }

    @Override
    public boolean m_7327_(Entity entity) {
        boolean hit = super.m_7327_(entity);
        // Effects follow only a landed hit; the animation matches stance, lunge on FOURS and
        // grab_up otherwise.
        if (hit) {
            this.playAction(this.getStance() == FOURS ? "lunge" : "grab_up");
            // Bleeding lasts half the configured ticks by integer division, so 200 gives 100 and 1
            // gives 0; settings of 0 or less add nothing.
            if (entity instanceof LivingEntity living && GhostPigConfig.BLEEDING_TICKS.get() > 0) {
                living.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), GhostPigConfig.BLEEDING_TICKS.get() / 2, 0));
            }
            if (this.m_9236_() instanceof ServerLevel server && GhostPigConfig.GORE.get()) {
                BloodBlock.splatter(server, entity.m_20183_(), 1, 1);
            }
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        // Damage the superclass rejects neither wakes it nor plays hurt.
        if (hit && !this.m_9236_().f_46443_) {
            // Being hurt wakes it at once.
            if (!this.isRevealed()) {
                // The attacker is targeted only when m_7639_ is a Player; other damage wakes it
                // with no target.
                this.reveal(source.m_7639_() instanceof Player player ? player : null);
            } else {
                this.playAction("hurt");
            }
        }
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Death animation and a gore burst 0.5 above it run on the server after the superclass
        // handling.
        if (!this.m_9236_().f_46443_) {
            this.playAction("death");
            if (this.m_9236_() instanceof ServerLevel server) {
                Gore.burst(server, this.m_20182_().m_82520_(0, 0.5, 0), 2);
            }
        }
    }

    @Override
    protected void m_6153_() {
        this.f_20919_++;
        // The body stays until this counter reaches 50, then m_7605_ sends byte 60 and it is
        // removed as KILLED, only while m_5776_ and m_213877_ are false.
        if (this.f_20919_ >= 50 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    /**
     * Empty body, so this call does nothing for this entity.
     */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // Disguised, this gives no sound; revealed, breathing.
        return this.isRevealed() ? ModSounds.SEWN_BREATH.get() : null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.SEWN_HURT.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.SEWN_DEATH.get();
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only Revealed is written; stance, counters, sighting scores and queued start fresh after
        // loading.
        tag.m_128379_("Revealed", this.isRevealed());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Stance is rebuilt from Revealed: a revealed Sewn, even one saved mid-rise, loads
        // UPRIGHT, a disguised one FOURS.
        boolean revealed = tag.m_128471_("Revealed");
        this.f_19804_.m_135381_(REVEALED, revealed);
        this.f_19804_.m_135381_(STANCE, revealed ? UPRIGHT : FOURS);
    }

    // --- Animated ---

    public void playAction(String state) {
        // Client calls do nothing; animations are sent from the server only.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Before tick 2 the request is stored instead of sent, replacing any earlier one.
        if (this.f_19797_ < 2) {
            this.queued = state;
            return;
        }
        this.queued = null;
        ModNetworking.sendAnim(this, 1, state);
    }

    @Override
    public AnimState animState() {
        return this.anim;
    }

    @Override
    public String mainLoop() {
        // RISING wins first, then UPRIGHT; a disguised Sewn is always on FOURS, so it reaches the
        // later branches.
        int stance = this.getStance();
        if (stance == RISING) {
            return "rise";
        }
        boolean moving = this.f_267362_.m_267731_() > 0.05F;
        if (stance == UPRIGHT) {
            return moving ? "walk_upright" : "upright";
        }
        if (!this.isRevealed()) {
            if (moving) {
                return "walk";
            }
            // Still and disguised, it stares when a player is within 10 blocks, otherwise idles.
            return this.m_9236_().m_45930_(this, 10.0) != null ? "stare" : "idle";
        }
        return moving ? "crawl_fast" : "stare";
    }

    @Nullable
    public String eyeLoop() {
        // Eye darting runs only while disguised; null means no eye loop.
        return this.isRevealed() ? null : "eyes_dart";
    }
}
