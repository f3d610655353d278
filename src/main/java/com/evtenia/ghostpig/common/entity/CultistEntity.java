/*
 * A hostile cultist mob that is in one of four modes: free (wandering and attacking players),
 * posted at a ritual spot facing a circle's center, staring at one player, or driven toward a
 * point by runTo. Its phase and its elder, angry, torch and big flags live in synched entity data,
 * so clients can pick the looping animation in mainLoop and scale the hitbox. Each tick the server
 * follows one branch, in a fixed priority: daytime withdrawal, watching, driven run, a leftover
 * stare phase, ritual pinning, and last free chasing. Triggered animations go to clients through
 * playAction, and most exits end in withdraw, which spawns particles before the entity is
 * discarded.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.anim.Animated;
import com.evtenia.ghostpig.common.event.RitualEvents;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CultistEntity extends Monster implements Animated {

    /**
     * Values stored in PHASE. mainLoop gives PRAY, CHANT and SWAY their own loops and gives STARE
     * and STAND both the stare loop. Anything else, FREE included, falls to the movement-based
     * default.
     */
    public static final int FREE = 0;
    public static final int PRAY = 1;
    public static final int CHANT = 2;
    public static final int SWAY = 3;
    /** Watching a player: stationary, facing them; a player's hit withdraws it. */
    public static final int STARE = 4;
    /** Standing at a ritual spot, facing the circle's center. */
    public static final int STAND = 5;

    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.m_135353_(CultistEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ELDER =
            SynchedEntityData.m_135353_(CultistEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> ANGRY =
            SynchedEntityData.m_135353_(CultistEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> TORCH =
            SynchedEntityData.m_135353_(CultistEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Only BIG triggers a dimension refresh in the data-changed hook below; the other flags affect
     * behaviour, sounds and animation choice.
     */
    private static final EntityDataAccessor<Boolean> BIG =
            SynchedEntityData.m_135353_(CultistEntity.class, EntityDataSerializers.f_135035_);

    /** Scale applied to the entity's dimensions. */
    public static final float SCALE = 2f;

    /** Extra scale multiplier for big cultists. */
    public static final float BIG_SCALE = 1.4f;

    /**
     * queued holds one pending action name that the living tick sends once the entity is two ticks
     * old; a later call overwrites an earlier one.
     */
    private final AnimState anim = new AnimState();
    @Nullable private String queued;

    /**
     * The ritual branch of the living tick only runs while ritualSpot and ritualCenter are both
     * set and the phase is not FREE. runTarget and runTicks feed tickRun, and watching and
     * watchTicks feed tickWatch.
     */
    @Nullable private Vec3 ritualSpot;
    @Nullable private Vec3 runTarget;
    private int runTicks;
    @Nullable private Vec3 ritualCenter;
    @Nullable private UUID watching;
    private int watchTicks;
    private boolean driven;
    /**
     * Public so client code can write the world-space torch tip; torchFlames does nothing while it
     * is null.
     */
    @Nullable public Vec3 torchTip;

    public CultistEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.f_21364_ = 8;
    }

    /** Server-side sounds only play when the sound gate allows them. */
    @Override
    public void m_5496_(@Nullable SoundEvent sound, float volume, float pitch) {
        // Only non-null sounds played on the server pass through SoundGate; client-side and null
        // calls go straight to the superclass.
        if (sound != null && !this.m_9236_().f_46443_ && !SoundGate.allow(this, sound)) {
            return;
        }
        super.m_5496_(sound, volume, pitch);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Monster base attributes plus 22 max health, 0.24 movement speed, 5 attack damage and a
        // 32-block follow range.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 22.0)
                .m_22268_(Attributes.f_22279_, 0.24)
                .m_22268_(Attributes.f_22281_, 5.0)
                .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, FREE);
        this.f_19804_.m_135372_(ELDER, false);
        this.f_19804_.m_135372_(ANGRY, false);
        this.f_19804_.m_135372_(TORCH, false);
        this.f_19804_.m_135372_(BIG, false);
    }

    public boolean isBig() {
        return this.f_19804_.m_135370_(BIG);
    }

    public void setBig(boolean big) {
        this.f_19804_.m_135381_(BIG, big);
    }

    /** Recompute the dimensions as soon as the big flag changes. */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Without this refresh the bounding box would keep the size computed before the flag
        // arrived.
        if (BIG.equals(key)) this.m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions dims = super.m_6972_(pose);
        // Example: a big cultist scales the base dimensions by 2 × 1.4 = 2.8, a normal one by 2.
        return dims.m_20388_(SCALE * (isBig() ? BIG_SCALE : 1f));
    }

    public boolean isDriven() {
        return this.driven;
    }

    /** Hand the cultist's movement over to {@link #runTo}: clears the ritual,
     * the target and the path, and disables its own goals. */
    public void setDriven(boolean driven) {
        this.driven = driven;
        this.ritualSpot = null;
        this.ritualCenter = null;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        // Re-running the control-flag update applies the goal locks at once. Both true and false
        // clear the ritual, target and path.
        this.m_8022_();
    }

    @Override
    protected void m_8022_() {
        super.m_8022_();
        // This runs after the superclass sets the flags, so the driven lock wins: no goal can
        // move, look or jump, and no target goal can pick a target.
        if (this.driven) {
            this.f_21345_.m_25360_(Goal.Flag.MOVE, false);
            this.f_21345_.m_25360_(Goal.Flag.LOOK, false);
            this.f_21345_.m_25360_(Goal.Flag.JUMP, false);
            this.f_21346_.m_25360_(Goal.Flag.TARGET, false);
        }
    }

    public void setAngry(boolean angry) {
        this.f_19804_.m_135381_(ANGRY, angry);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Melee chases at 1.45 times speed. The target goals prefer whoever hurt it, then the
        // nearest player it can see.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.45D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 10f));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public int getPhase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    public void setPhase(int phase) {
        this.f_19804_.m_135381_(PHASE, phase);
    }

    public boolean isElder() {
        return this.f_19804_.m_135370_(ELDER);
    }

    public void setElder(boolean elder) {
        this.f_19804_.m_135381_(ELDER, elder);
    }

    public boolean isAngry() {
        return this.f_19804_.m_135370_(ANGRY);
    }

    /** Take a spot around the circle: stand there facing the center,
     * carrying a torch. */
    public void joinRitual(Vec3 spot, Vec3 center) {
        this.ritualSpot = spot;
        this.ritualCenter = center;
        // STAND makes the living tick pin the cultist to spot every tick and turn it toward
        // center.
        this.setPhase(STAND);
        this.setTorch(true);
    }

    public boolean hasTorch() {
        return this.f_19804_.m_135370_(TORCH);
    }

    public void setTorch(boolean torch) {
        this.f_19804_.m_135381_(TORCH, torch);
    }

    /** Stare at a player for a while, then withdraw. A hit from a player
     * makes the cultist withdraw on the spot.
     *
     * @param ticks length of the gaze */
    public void watch(Player player, int ticks) {
        // Only the UUID is kept, and tickWatch looks the player up again each tick. Clearing the
        // target and path stops any melee chase already under way.
        this.watching = player.m_20148_();
        this.watchTicks = ticks;
        this.setPhase(STARE);
        this.setTorch(true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
    }

    public boolean isWatching() {
        return this.watching != null;
    }

    public void leaveRitual() {
        // The torch flag is left as it is.
        this.ritualSpot = null;
        this.ritualCenter = null;
        this.setPhase(FREE);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Clients only spawn torch particles; all behaviour below runs on the server.
        if (this.m_9236_().f_46443_) {
            torchFlames();
            return;
        }
        // Sends the action that playAction queued during the first two ticks.
        if (this.queued != null && this.f_19797_ >= 2) {
            playAction(queued);
        }
        // outside the night every cultist that is not driven withdraws
        if (GhostPigConfig.NIGHT_ONLY.get() && !this.driven
                && !GhostPigEntity.isNight(this.m_9236_()) && this.f_19797_ > 40) {
            // The 40-tick guard gives a fresh spawn its first two seconds. withdraw discards the
            // entity, so the return skips every later branch.
            withdraw();
            return;
        }
        // Watching outranks driving, so a driven cultist that is told to watch stares instead of
        // running.
        if (this.watching != null) {
            tickWatch();
            return;
        }
        if (this.driven) {
            tickRun();
            return;
        }
        if (this.getPhase() == STARE) {
            // A STARE phase with no watched player is removed outright, without withdraw's
            // particles.
            this.m_146870_();
            return;
        }
        // Every tick this stops pathing, drops the target and zeroes velocity. It snaps back only
        // when pushed more than about 0.14 blocks (squared distance 0.02).
        if (this.getPhase() != FREE && this.ritualSpot != null && this.ritualCenter != null) {
            this.m_21573_().m_26573_();
            this.m_6710_(null);
            this.m_20256_(Vec3.f_82478_);
            if (this.m_20182_().m_82557_(this.ritualSpot) > 0.02D) {
                this.m_6034_(ritualSpot.f_82479_, ritualSpot.f_82480_, ritualSpot.f_82481_);
            }
            // atan2 of the z and x offsets gives the heading in radians. Converting to degrees and
            // subtracting 90 gives yaw, where 0 faces +z. Example: a center 1 block east (dx=1,
            // dz=0) gives 0 − 90 = −90, which faces +x.
            float yaw = (float) (Mth.m_14136_(ritualCenter.f_82481_ - this.m_20189_(),
                    ritualCenter.f_82479_ - this.m_20185_()) * (180f / (float) Math.PI)) - 90f;
            this.m_146922_(yaw);
            // Body and head rotation are set as well, so they match the new yaw in the same tick.
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            // Ritual cultists never show as angry, even if something was targeted before.
            this.f_19804_.m_135381_(ANGRY, false);
            return;
        }
        // Angry simply mirrors having an attack target.
        this.f_19804_.m_135381_(ANGRY, this.m_5448_() != null);
        // chase cry every 300 ticks while angry
        if (this.isAngry() && this.f_19797_ % 300 == 20) {
            // Goes through the sound override above, so SoundGate can still suppress it. It fires
            // only when the cultist is angry at ticks 20, 320, 620 and so on.
            this.m_5496_(ModSounds.CULTIST_CHASE.get(), 1.5f, 1.0f);
        }
    }

    private void tickWatch() {
        this.m_21573_().m_26573_();
        this.m_6710_(null);
        // Horizontal motion is zeroed but downward velocity is kept, so a cultist in the air still
        // falls.
        this.m_20334_(
                0.0D, Math.min(this.m_20184_().f_82480_, 0.0D), 0.0D);
        this.f_19804_.m_135381_(ANGRY, false);
        Player player = this.m_9236_().m_46003_(this.watching);
        // Ends the gaze when the player is gone or dead, when the countdown runs out, or when they
        // come within 8 blocks (squared distance 64). Because of the pre-decrement, watch(p, 1)
        // ends on the first tick.
        if (player == null || !player.m_6084_() || --this.watchTicks <= 0
                || player.m_20280_(this) < 64.0D) {
            withdraw();
            return;
        }
        // face the player
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // Same heading formula as the ritual branch, aimed at the player.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180f / (float) Math.PI)) - 90f;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * OR-ed with the superclass result, so its own immobile states still count.
     */
    @Override
    protected boolean m_6107_() {
        // a watching cultist does not move
        return super.m_6107_() || this.watching != null;
    }

    /** Sink back into the earth: smoke and ground particles, then removal. */
    public void withdraw() {
        // Particles only appear on a server level; on a client only the discard happens.
        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.0D,
                    this.m_20189_(), 30, 0.3, 0.7, 0.3, 0.01D);
            BlockState ground = sl.m_8055_(this.m_20183_().m_7495_());
            // The block under the feet supplies the crumble particles; air is skipped.
            if (!ground.m_60795_()) {
                sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(), 12, 0.3, 0.1, 0.3, 0.05D);
            }
        }
        this.m_146870_();
    }

    /** Send a driven cultist to a place. It re-paths every 20 ticks and
     * withdraws once it arrives or after 200 ticks. */
    public void runTo(Vec3 spot) {
        // Resetting runTicks gives a new target a fresh 200-tick budget. Movement only follows
        // while driven, because tickRun runs only for driven cultists.
        this.runTarget = spot;
        this.runTicks = 0;
        this.m_21573_().m_26519_(spot.f_82479_, spot.f_82480_, spot.f_82481_, 1.5);
    }

    private void tickRun() {
        // A driven cultist with no target stands still, since its own goals are locked.
        if (this.runTarget == null) return;
        this.runTicks++;
        if (this.runTicks % 20 == 0) {
            // re-path from the cultist's current position
            this.m_21573_().m_26519_(runTarget.f_82479_, runTarget.f_82480_, runTarget.f_82481_, 1.5);
        }
        // horizontal squared distance to the target
        double d = (this.m_20185_() - runTarget.f_82479_) * (this.m_20185_() - runTarget.f_82479_)
                + (this.m_20189_() - runTarget.f_82481_) * (this.m_20189_() - runTarget.f_82481_);
        // Arrival means within 2 blocks horizontally, and height is ignored. Example: 1.5 east and
        // 1.2 south gives 2.25 + 1.44 = 3.69, which is under 4, so it withdraws. The tick limit is
        // ten seconds.
        if (d < 4.0 || this.runTicks > 200) {
            withdraw();
        }
    }

    /** Rise from the earth: play the emergence and its sound. */
    public void rise() {
        // Goes through playAction, so a cultist that rises in its first two ticks has the
        // animation queued.
        this.playAction("rise");
        this.m_5496_(
                ModSounds.CULTIST_RISE.get(), 1f, 0.9f + this.f_19796_.m_188501_() * 0.2f);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // The extras follow only a landed hit. Slowness lasts 60 ticks (three seconds) at
        // amplifier 1.
        boolean hit = super.m_7327_(target);
        if (hit) {
            this.playAction("slash");
            this.m_5496_(ModSounds.SLASH.get(), 1f, 0.8f + this.f_19796_.m_188501_() * 0.2f);
            if (target instanceof LivingEntity living) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            }
        }
        return hit;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While watching, every hit is cancelled on the server; only a hit whose causing entity is
        // a player also makes it withdraw.
        if (this.watching != null && !this.m_9236_().f_46443_) {
            if (source.m_7639_() instanceof Player) withdraw();
            return false; // takes no damage while watching
        }
        boolean hit = super.m_6469_(source, amount);
        if (hit && !this.m_9236_().f_46443_) {
            this.playAction("hurt");
            // Any non-FREE cultist that takes damage interrupts the ritual and passes the player
            // who caused it, or null for any other source.
            if (this.getPhase() != FREE && this.m_9236_() instanceof ServerLevel sl) {
                RitualEvents.interrupt(
                        sl, source.m_7639_() instanceof Player p ? p : null);
            }
        }
        return hit;
    }

    /**
     * A watching cultist can despawn even though its phase is STARE.
     */
    @Override
    public boolean m_6785_(double distance) {
        // driven and ritual cultists never despawn
        return !this.driven
                && (this.getPhase() == FREE || this.watching != null);
    }

    /**
     * Empty override, so walking makes no step sound.
     */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        // Only a calm, free, undriven and unwatching cultist whispers; in every other state the
        // ambient sound is null.
        return this.getPhase() == FREE && !this.isAngry()
                && this.watching == null && !this.driven
                ? ModSounds.WHISPER.get() : null;
    }

    @Override
    public float m_6100_() {
        // Pitch ranges from 0.5 up to just under 0.62.
        return 0.5f + this.f_19796_.m_188501_() * 0.12f;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.OINK.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.SQUISH.get();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only these three flags are persisted.
        super.m_7380_(tag);
        tag.m_128379_("Elder", this.isElder());
        tag.m_128379_("Torch", this.hasTorch());
        tag.m_128379_("Driven", this.driven);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setElder(tag.m_128471_("Elder"));
        this.setTorch(tag.m_128471_("Torch"));
        // driven cultists do not survive a reload
        if (tag.m_128471_("Driven")) this.m_146870_();
    }

    private void torchFlames() {
        Vec3 tip = this.torchTip;
        // Skipped without a torch, without a tip position, or once the entity is dead.
        if (!this.hasTorch() || tip == null || this.m_21224_()) return;
        // On about half of client ticks one particle spawns within ±0.04 blocks of the tip; about
        // one tick in six adds another 0.25 above it.
        if (this.f_19796_.m_188503_(2) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                    tip.f_82479_ + (this.f_19796_.m_188500_() - 0.5D) * 0.08D, tip.f_82480_ + 0.05D,
                    tip.f_82481_ + (this.f_19796_.m_188500_() - 0.5D) * 0.08D, 0.0D, 0.015D, 0.0D);
        }
        if (this.f_19796_.m_188503_(6) == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123762_, tip.f_82479_, tip.f_82480_ + 0.25D,
                    tip.f_82481_, 0.0D, 0.03D, 0.0D);
        }
    }

    /** After 32 ticks of dying the body is removed with the death poof. */
    @Override
    protected void m_6153_() {
        this.f_20919_++;
        // At 20 ticks a second that is 1.6 s. The removed check makes the broadcast and the KILLED
        // removal happen once, and only on the server.
        if (this.f_20919_ >= 32 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // ---- animation ----

    /** Play a triggered animation on the clients. During the first two ticks
     * after the entity appears the action is queued and sent from the tick. */
    public void playAction(String name) {
        // Server only; clients receive actions through ModNetworking.
        if (this.m_9236_().f_46443_) return;
        if (this.f_19797_ < 2) {
            // The name waits here until the living tick sends it. Another call before then
            // replaces it.
            this.queued = name;
            return;
        }
        // Clearing queued first stops the living tick from sending the same action again.
        this.queued = null;
        ModNetworking.sendAnim(this, 1, name);
    }

    @Override
    public AnimState animState() {
        return anim;
    }

    @Override
    public String mainLoop() {
        // Death outranks every phase.
        if (this.m_21224_()) return "death";
        return switch (this.getPhase()) {
            case PRAY -> "pray";
            case CHANT -> "chant";
            case SWAY -> "circle_sway";
            case STARE, STAND -> "stare";
            // The default covers FREE and unknown phases. Above 0.05 walk-animation speed it limps
            // below 35% health, and otherwise runs when angry or walks. Example: at 7 of 22
            // health, 7 is under 7.7, so it limps.
            default -> this.f_267362_.m_267731_() > 0.05f
                    ? (this.m_21223_() < this.m_21233_() * 0.35f ? "limp"
                        : (this.isAngry() ? "run" : "walk"))
                    : "idle";
        };
    }
}
