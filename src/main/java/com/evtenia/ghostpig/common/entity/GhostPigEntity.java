/*
 * Drives a hostile pig mob, animated with GeckoLib, along one of two routes each tick. If an event
 * has set a Mode (synced MODE at 0 or above), the server runs tickMode and its per-mode handlers,
 * and the mode decides which goal flags may run. Otherwise its GhostPigVariant decides: a fixed
 * scare (stalker, ceiling, window, jumpscare) places itself and despawns by stateTicks, while the
 * other variants pick targets, set speed, path, strike, regenerate, break blocks and play sounds.
 * State, variant, mode, machete cuts and the bloody flag live in synced entity data so the
 * client's animation and size can follow them. Ritual dancing, kept in persistent data, freezes
 * the pig before either route runs.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.event.NightJournal;
import com.evtenia.ghostpig.common.goal.AvoidBrightLightGoal;
import com.evtenia.ghostpig.common.goal.GhostPigFleeGoal;
import com.evtenia.ghostpig.common.network.ClientboundCrackPacket;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModDamage;
import com.evtenia.ghostpig.common.registry.ModEffects;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.Nights;
import com.evtenia.ghostpig.common.world.NoiseTracker;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GhostPigEntity extends Monster implements GeoEntity {
    /**
     * GhostPigState ordinal, decoded through GhostPigState.byId. It picks the animation clip and,
     * for a moded pig, the crawling size; change it through setGhostPigState so the timers reset.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(GhostPigEntity.class, EntityDataSerializers.f_135028_);
    /**
     * GhostPigVariant ordinal. It starts as STANDARD, and inferVariantFromTypeIfNeeded replaces
     * that with the variant matching the registered entity type.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.m_135353_(GhostPigEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Count of machete cuts, capped at 4 by addMacheteCut and saved under "MacheteCuts".
     */
    private static final EntityDataAccessor<Integer> MACHETE_CUTS =
            SynchedEntityData.m_135353_(GhostPigEntity.class, EntityDataSerializers.f_135028_);
    // The Mode ordinal, or -1 while its variant drives the pig; BLOODY is the look of a pig that has fed.
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.m_135353_(GhostPigEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> BLOODY =
            SynchedEntityData.m_135353_(GhostPigEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Box used only while a moded pig is in the CRAWL state (see m_6972_): 1.6 wide and 1.4 tall.
     */
    private static final EntityDimensions CRAWLING = EntityDimensions.m_20395_(1.6F, 1.4F);

    /**
     * Clip names must match the animations in the model's animation file. CHASE and FLEE share
     * "run", and only DANCE_START plays once; every other clip loops.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WATCHING = RawAnimation.begin().thenLoop("watching");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation CRAWL = RawAnimation.begin().thenLoop("crawling");
    private static final RawAnimation CHASE = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation STALK = RawAnimation.begin().thenLoop("stalking");
    private static final RawAnimation FLEE = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation CEILING = RawAnimation.begin().thenLoop("ceiling");
    private static final RawAnimation WINDOW = RawAnimation.begin().thenLoop("window");
    private static final RawAnimation DANCE_START = RawAnimation.begin().thenPlay("dance_started");
    private static final RawAnimation DANCE_CIRCLE = RawAnimation.begin().thenLoop("circle");
    private static final RawAnimation DANCE_JUMPING = RawAnimation.begin().thenLoop("jumping");
    /**
     * Default CHASER lifetime: 600 ticks, or 30 seconds at 20 ticks a second. A positive
     * "GhostpigForcedChaseLifetimeTicks" in persistent data overrides it (see
     * getChaseLifetimeTicks).
     */
    private static final int CHASE_LIFETIME_TICKS = 600;
    /**
     * Lifetime of the CAVE and SURFACE variants, measured in stateTicks. A SURFACE pig restarts
     * the count each time it switches between WATCHING and CHASE.
     */
    private static final int AGGRESSIVE_EVENT_LIFETIME_TICKS = 900;

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The player an event is bound to. It is resolved on every use by getEventTargetPlayer, which
     * yields null when that player is offline or in another level, and it is saved as
     * "EventTarget".
     */
    @Nullable
    private UUID eventTargetUuid;
    /**
     * Ticks since the last state change: setGhostPigState zeroes it, and m_8107_ counts it up
     * except while dancing. Fixed scares and the fighting variants time out against it.
     */
    private int stateTicks;
    /**
     * Ticks until the next ambient sound for non-event variants in playStateSounds. Each state
     * change resets it to 10 to 19.
     */
    private int soundCooldown = 20;
    /**
     * Counted down each tick. While positive, handleDirectAttack is skipped and no grab can start.
     * A direct hit sets it to 14, a throw to 40 and an escape to 60.
     */
    private int attackCooldown;
    private int lookTicks;
    /**
     * One-shot guard for the opening sound of an event or variant. Changing the state or the
     * variant clears it.
     */
    private boolean eventSoundPlayed;
    /**
     * Squared distance to the target from the previous tick, used to detect a chaser making no
     * progress.
     */
    private double lastTargetDistance = Double.MAX_VALUE;
    private int stuckTicks;
    /**
     * Landed jumpscare strikes; the jumpscare stops striking at 2.
     */
    private int eventHits;
    /**
     * Set once a player first looks toward a stalker, after which it only watches until it
     * vanishes.
     */
    private boolean eventActivated;
    /**
     * Start point and top height of the window scare's rise and fall. They are saved in NBT and
     * can be set by configureWindowMotion.
     */
    private double eventStartX;
    private double eventStartY;
    private double eventStartZ;
    private double eventTopY;

    // Mode state, on the server: ticks in the mode, being looked at from afar and stared at close up.
    private int modeTicks;
    /**
     * Also reused by tickFeed to count the ticks it lingers after the meal is gone.
     */
    private int seenTicks;
    private int stareTicks;
    /**
     * True after the first recorded sighting. setMode does not reset it, so the journal gets one
     * "seen" or "through_the_glass" entry per pig. It also gates periodic window breaking.
     */
    private boolean noticed;
    @Nullable
    private BlockPos pane;
    /**
     * Window-breaking calls so far. Stage = knocks before the increment, so stages run 0 (knock),
     * 1 to 3 (cracks), then 4 (shatter); presetting it to 4 makes the next call shatter.
     */
    private int knocks;
    @Nullable
    private CorpseEntity meal;
    /**
     * Ticks left until the next bite at the body. The countdown only runs while standing within
     * reach: 30 before the first bite, then 70 between bites.
     */
    private int biteIn;
    /**
     * Bites given to the held victim, and hits taken from it. grab zeroes both.
     */
    private int chews;
    private int struggles;
    /**
     * Set by enrage so the next melee contact grabs, skipping the phase and chance tests.
     */
    private boolean grabNext;
    /**
     * Rolled by setMode for ALERT only. When true, tickHunt keeps the pig crawling even where it
     * has room to stand.
     */
    private boolean crawls;
    /**
     * Damage taken while moded. setMode never resets it, so hits add up across modes until
     * DRIVE_OFF sends the pig away.
     */
    private float taken;
    /**
     * Ticks the crouching hunted player has stayed out of its sight; setMode and a new sighting
     * reset it.
     */
    private int hidden;
    /**
     * Search countdown after losing the player. While positive, m_8022_ keeps the goals from
     * moving the pig.
     */
    private int searching;
    @Nullable
    private Vec3 lastSeen;
    /**
     * Ticks to the next ground slam: 100 for the first, then 160 to 279.
     */
    private int slamIn = 100;
    private boolean distant;
    @Nullable
    private Vec3 scriptGoal;
    private float scriptFacing;
    /**
     * Ticks since the last scriptPing; past 40 ticks, tickScript ends the script.
     */
    private int scriptQuiet;

    public GhostPigEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.f_21364_ = 45;
        this.m_21530_();
        // Every negative malus here keeps paths off those node types; the fixed scares and ceiling
        // mode move by placement instead.
        this.m_21441_(BlockPathTypes.DANGER_FIRE, -1.0F);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
        this.m_21441_(BlockPathTypes.LAVA, -1.0F);
        this.m_21441_(BlockPathTypes.WATER, -0.5F);
        this.m_21441_(BlockPathTypes.TRAPDOOR, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base attributes. The 0.192 speed equals the value setMode restores for every mode but
        // ALERT, and updateMovementSpeed rewrites speed each tick for fighting variants.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 600.0D)
                .m_22268_(Attributes.f_22279_, 0.192D)
                .m_22268_(Attributes.f_22281_, 2.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22278_, 0.9D);
    }

    public static boolean canSpawn(
            EntityType<GhostPigEntity> entityType,
            ServerLevelAccessor serverLevelAccessor,
            MobSpawnType mobSpawnType,
            BlockPos blockPos,
            RandomSource randomSource) {
        // Refuses on peaceful difficulty, then defers to Monster's own spawn rule.
        return serverLevelAccessor.m_46791_() != Difficulty.PEACEFUL
                && Monster.m_219013_(entityType, serverLevelAccessor, mobSpawnType, blockPos, randomSource);
    }

    @Override
    protected void m_8097_() {
        // Each accessor must get a default here before it is read. The pig starts stalking,
        // STANDARD, unmoded (-1) and clean.
        super.m_8097_();
        this.f_19804_.m_135372_(STATE, GhostPigState.STALK.ordinal());
        this.f_19804_.m_135372_(VARIANT, GhostPigVariant.STANDARD.ordinal());
        this.f_19804_.m_135372_(MACHETE_CUTS, 0);
        this.f_19804_.m_135372_(MODE, -1);
        this.f_19804_.m_135372_(BLOODY, false);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win conflicts, so fleeing beats avoiding golems, light and melee. A moded
        // pig has these goals gated by m_8022_.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new GhostPigFleeGoal(this, 1.45D));
        this.f_21345_.m_25352_(2, new AvoidEntityGoal<>(this, IronGolem.class, 14.0F, 1.0D, 1.35D));
        this.f_21345_.m_25352_(3, new AvoidBrightLightGoal(this, 12, 1.15D));
        this.f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.45D, true));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // Retaliation comes first, then pigs before players, as the target goals' priorities.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Pig.class, true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8107_() {
        this.inferVariantFromTypeIfNeeded();
        super.m_8107_();
        // Set by setRitualDancePhase and cleared by clearRitualDance; animationPredicate reads the
        // same key.
        if (this.getPersistentData().m_128471_("GhostpigRitualDancing")) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.m_21557_(true);
            return;
        }
        this.stateTicks++;
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.moded()) {
            if (!this.m_9236_().f_46443_) {
                this.tickMode();
            }
            return;
        }

        GhostPigVariant ghostPigVariant = this.getGhostPigVariant();
        if (ghostPigVariant.isFixedScare()) {
            this.handleFixedEventVariant(ghostPigVariant);
            return;
        }

        // Clears the two flags the fixed scares set, so a fighting pig walks and falls normally.
        this.f_19794_ = false;
        this.m_20242_(false);
        this.acquireCombatTarget(ghostPigVariant);
        this.updateState(ghostPigVariant);
        this.updateMovementSpeed(ghostPigVariant);
        this.handleChaserPathing(ghostPigVariant);
        this.handleDirectAttack();
        this.handleRegeneration(ghostPigVariant);
        this.breakWeakBlockingBlocks();
        this.playStateSounds(ghostPigVariant);
    }

    // ---- the modes the short-named events drive the pig with

    /** What the pig is doing for the short-named events; a mode drives the states and goals the pig already has. */
    public enum Mode {
        WATCH, ALERT, DISGUISED, CEILING, FEED, VANISH, PHANTOM, HOLD
    }

    public static boolean isNight(Level level) {
        return Nights.isNight(level);
    }

    /** Notes a story event the player went through for the night journal. */
    public static void recordEvent(ServerPlayer player, String event) {
        NightJournal.noteEvent(player, event);
    }

    /** 1 watch, 2 follow (and grab), 3 hunt, 4 rage: by the night number and the config's phase nights. */
    public static int phase(Level level) {
        if (!GhostPigConfig.PHASES.get()) {
            return 3; // without phases it hunts from the first night on, and never rages
        }
        long night = Nights.night(level);
        return night >= GhostPigConfig.PHASE_RAGE.get() ? 4 : night >= GhostPigConfig.PHASE_HUNT.get() ? 3
                : night >= GhostPigConfig.PHASE_FOLLOW.get() ? 2 : 1;
    }

    /** What event intervals are multiplied by: the worse the phase, the sooner the next event. */
    public static double pace(Level level) {
        // Phase 1 gives 1.0, phase 2 gives 0.85, phase 3 gives 0.70 and phase 4 gives 0.55. With
        // phases off, phase is always 3, so pace is 0.70.
        return 1.0D - 0.15D * (phase(level) - 1);
    }

    /** Glass blocks and panes, stained and tinted ones too: it sees and breaks through them. */
    public static boolean isGlass(BlockState state) {
        // Matched on the registry path: "white_stained_glass" and "tinted_glass" end in "glass",
        // and "glass_pane" needs its own test because it ends in "pane". A block with no registry
        // key counts as not glass.
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return id != null && (id.m_135815_().endsWith("glass") || id.m_135815_().endsWith("glass_pane"));
    }

    private boolean moded() {
        return this.f_19804_.m_135370_(MODE) >= 0;
    }

    /** The mode; a pig no event has set one on reports the mode its variant stands for. */
    public Mode getMode() {
        // m_8107_ branches on moded(), not on this, so a variant's reported mode never drives
        // tickMode.
        int mode = this.f_19804_.m_135370_(MODE);
        if (mode >= 0) {
            return Mode.values()[mode];
        }
        return switch (this.getGhostPigVariant()) {
            case STALKER, WINDOW -> Mode.WATCH;
            case CEILING -> Mode.CEILING;
            default -> Mode.ALERT;
        };
    }

    public void setMode(Mode mode) {
        // Read before MODE is overwritten, because afterwards getMode reports the new mode.
        boolean held = this.moded() && this.getMode() == Mode.HOLD;
        this.f_19804_.m_135381_(MODE, mode.ordinal());
        if (held && mode != Mode.HOLD) {
            // Set first, so holds() is false and the rider's dismount is not cancelled.
            this.m_20197_().forEach(Entity::m_6038_);
        }
        // Counters restart with each mode. noticed, taken, knocks, pane and meal carry over.
        this.modeTicks = 0;
        this.seenTicks = 0;
        this.stareTicks = 0;
        this.hidden = 0;
        this.searching = 0;
        // Example: with crawling enabled and CRAWL_CHANCE 0.3, about three in ten hunts crawl for
        // their whole length.
        this.crawls = mode == Mode.ALERT && GhostPigConfig.CRAWLING.get()
                && this.f_19796_.m_188501_() < GhostPigConfig.CRAWL_CHANCE.get();
        this.setGhostPigState(switch (mode) {
            case ALERT -> this.crawls ? GhostPigState.CRAWL : GhostPigState.CHASE;
            case CEILING -> GhostPigState.CEILING;
            case DISGUISED -> GhostPigState.WALK;
            case PHANTOM, VANISH -> GhostPigState.STALK;
            default -> GhostPigState.WATCHING;
        });
        // It hangs from the ceiling, and a phantom neither falls nor shows to the naked eye.
        this.m_20242_(mode == Mode.CEILING || mode == Mode.PHANTOM);
        this.f_19794_ = mode == Mode.CEILING;
        this.m_6842_(mode == Mode.PHANTOM);
        this.m_21573_().m_26573_();
        // ALERT gets the phase-scaled huntSpeed, and every other mode gets the base 0.192.
        this.m_21051_(Attributes.f_22279_).m_22100_(mode == Mode.ALERT ? this.huntSpeed() : 0.192D);
        if (mode != Mode.ALERT) {
            // The target is kept only for ALERT, which is why enrage sets it after calling this.
            this.m_6710_(null);
        }
        if (!this.m_9236_().f_46443_) {
            // Calls the override below, so the goal flags match the new mode at once instead of on
            // a later refresh.
            this.m_8022_();
            if (mode == Mode.VANISH) {
                this.m_5496_(ModSounds.VANISH.get(), 1.0F, 1.0F);
            }
        }
    }

    /* A phantom is invisible, yet it shows to players: its renderer draws it faint. */
    @Override
    public boolean m_20177_(Player player) {
        return this.getMode() != Mode.PHANTOM && super.m_20177_(player);
    }

    public void bind(ServerPlayer player) {
        this.bindEventTarget(player);
    }

    public boolean isDisguised() {
        return this.getMode() == Mode.DISGUISED;
    }

    /** The pane a watching pig looks in through; where the night allows, it breaks it. */
    public void atWindow(BlockPos pane) {
        // knocks restarts, so the next breakWindow begins with a knock.
        this.pane = pane.m_7949_();
        this.knocks = 0;
    }

    public void setBloody(boolean bloody) {
        this.f_19804_.m_135381_(BLOODY, bloody);
    }

    /** Whether it holds this entity up to its face. */
    public boolean holds(Entity entity) {
        // True only while the entity rides this pig in HOLD. Once setMode leaves HOLD, this turns
        // false before the riders are dismounted.
        return this.getMode() == Mode.HOLD && entity.m_20202_() == this;
    }

    /** Lets go of whoever it holds, and hunts on. */
    public void release() {
        if (this.getMode() == Mode.HOLD) {
            this.setMode(Mode.ALERT);
        }
    }

    /** Walks to the body and eats it, part by part. */
    public void feedOn(CorpseEntity corpse) {
        // setMode comes first because it stops navigation; the meal and bite timer are set after
        // it. The first bite follows 30 ticks spent in reach of the body.
        this.setMode(Mode.FEED);
        this.meal = corpse;
        this.biteIn = 30;
    }

    /** Charges the player, and grabs them if it may. */
    public void enrage(ServerPlayer player) {
        this.bind(player);
        this.setMode(Mode.ALERT);
        this.m_6710_(player);
        // The forced grab still needs GRAB on in the config; otherwise the first contact is an
        // ordinary melee hit.
        this.grabNext = GhostPigConfig.GRAB.get();
    }

    /** A phantom seen far off: it is gone long before anyone reaches it. */
    public void makeDistant() {
        this.distant = true;
    }

    /** Its face, where a held player's eyes are turned (client, between ticks). */
    public Vec3 facePoint(float partialTick) {
        // Blends the previous and current positions by partialTick, then adds the eye height above
        // the feet, so a held player's view follows smoothly between ticks.
        double eye = this.m_20188_() - this.m_20186_();
        return new Vec3(this.f_19854_ + (this.m_20185_() - this.f_19854_) * partialTick,
                this.f_19855_ + (this.m_20186_() - this.f_19855_) * partialTick + eye,
                this.f_19856_ + (this.m_20189_() - this.f_19856_) * partialTick);
    }

    /** A scripted walk: to the goal, where it stands facing that way until the script ends. */
    public void script(Vec3 goal, float facing) {
        this.scriptGoal = goal;
        this.scriptFacing = facing;
        this.scriptQuiet = 0;
        // Paths at 0.7. The flag refresh after it shuts off the pig's own movement goals while
        // scriptGoal is set.
        this.m_21573_().m_26519_(goal.f_82479_, goal.f_82480_, goal.f_82481_, 0.7D);
        this.m_8022_();
    }

    /** The script is still running; without a ping for two seconds the pig ends it itself. */
    public void scriptPing() {
        this.scriptQuiet = 0;
    }

    public boolean scriptArrived() {
        if (this.scriptGoal == null) {
            return false;
        }
        double dx = this.scriptGoal.f_82479_ - this.m_20185_();
        double dz = this.scriptGoal.f_82481_ - this.m_20189_();
        // Horizontal only, within 0.6 blocks (0.36 is 0.6 squared); height is ignored.
        return dx * dx + dz * dz < 0.36D;
    }

    /** Plays an action clip for the script on the clients. */
    public void scriptAct(String action) {
        if (!this.m_9236_().f_46443_) {
            ModNetworking.sendAnim(this, AnimState.ACTION, action);
        }
    }

    /** The script is over: it goes. */
    public void scriptEnd() {
        // Cleared before setMode so the goal-flag refresh no longer sees a script.
        this.scriptGoal = null;
        this.setMode(Mode.VANISH);
    }

    private void tickMode() {
        this.modeTicks++;
        Mode mode = this.getMode();
        ServerPlayer player = this.getEventTargetPlayer();
        // A dead player, or one in another level, counts as absent, and most mode handlers then
        // end the mode.
        if (player != null && (!player.m_6084_() || player.m_9236_() != this.m_9236_())) {
            player = null;
        }
        // VANISH is a 20-tick fade. It runs even at daylight and preempts scripts, then removes
        // the entity.
        if (mode == Mode.VANISH) {
            this.m_21573_().m_26573_();
            if (this.modeTicks >= 20) {
                this.vanish();
            }
            return;
        }
        if (this.scriptGoal != null) {
            this.tickScript();
            return;
        }
        // Ghostpig only exists at night; phantoms are glimpsed by day too.
        if (GhostPigConfig.NIGHT_ONLY.get() && mode != Mode.PHANTOM && !isNight(this.m_9236_()) && this.f_19797_ > 40) {
            this.leave();
            return;
        }
        // Fires on a single tick, and only for a watcher or hunter still in that mode then.
        if (this.f_19797_ == 400 && GhostPigConfig.ROAR.get() && (mode == Mode.WATCH || mode == Mode.ALERT)) {
            this.m_5496_(ModSounds.ROAR.get(), 3.0F, 1.0F);
        }
        switch (mode) {
            case WATCH -> this.tickWatch(player);
            case ALERT -> this.tickHunt(player);
            case DISGUISED -> this.tickDisguised(player);
            case CEILING -> this.tickCeiling(player);
            case FEED -> this.tickFeed(player);
            case PHANTOM -> this.tickPhantom(player);
            case HOLD -> this.tickHold();
            default -> {
            }
        }
    }

    private void tickScript() {
        // A ping every tick keeps this at 1. After 41 ticks without one, the pig ends the script
        // itself and vanishes.
        if (++this.scriptQuiet > 40) {
            this.scriptEnd();
            return;
        }
        if (this.scriptArrived()) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            this.m_146922_(this.scriptFacing);
            this.f_20883_ = this.scriptFacing;
            this.f_20885_ = this.scriptFacing;
        } else if (this.m_21573_().m_26571_()) {
            // Re-issues the path whenever navigation has finished without the pig arriving, for
            // example after a blocked route.
            this.m_21573_().m_26519_(this.scriptGoal.f_82479_, this.scriptGoal.f_82480_, this.scriptGoal.f_82481_, 0.7D);
        }
    }

    /** At sunrise it folds back into an ordinary pig, or fades out. */
    private void leave() {
        // With LEAVE_PIG off, or off the server, it fades through VANISH. Otherwise a plain pig
        // appears in its place with its yaw, and this entity is removed at once.
        if (!GhostPigConfig.LEAVE_PIG.get() || !(this.m_9236_() instanceof ServerLevel level)) {
            this.setMode(Mode.VANISH);
            return;
        }
        Pig pig = EntityType.f_20510_.m_20615_(level);
        if (pig != null) {
            pig.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
            level.m_7967_(pig);
        }
        this.vanish();
    }

    private void face(Entity entity) {
        // Body and head take the same yaw, so the model faces the player squarely instead of only
        // turning its head.
        this.m_21391_(entity, 30.0F, 30.0F);
        this.f_20883_ = this.m_146908_();
        this.f_20885_ = this.m_146908_();
    }

    /** The player looks at it; through a window the pane does not hide it. */
    private boolean seenBy(ServerPlayer player) {
        // 0.9 is the cosine of about 26 degrees from the player's view line.
        // isPlayerLookingTowardMe ignores walls, so sight is added unless a pane is set, and the
        // range is 64 blocks.
        return this.isPlayerLookingTowardMe(player, 0.9D)
                && (this.pane != null || player.m_142582_(this)) && this.m_20280_(player) < 64.0D * 64.0D;
    }

    private void tickWatch(@Nullable ServerPlayer player) {
        if (player == null) {
            this.setMode(Mode.VANISH);
            return;
        }
        // Faces the player every tick, whether seen or not.
        this.face(player);
        int phase = phase(this.m_9236_());
        double distance = Math.sqrt(this.m_20280_(player));
        if (this.seenBy(player)) {
            this.m_21573_().m_26573_();
            if (!this.noticed) {
                this.noticed = true;
                recordEvent(player, this.pane != null ? "through_the_glass" : "seen");
            }
            // Seen from afar it is gone in a moment; stared at close up it charges, once the nights allow
            // (through the window, if it may break it).
            if (distance > 16.0D ? ++this.seenTicks >= GhostPigConfig.SEEN_DESPAWN_TICKS.get()
                    : ++this.stareTicks >= GhostPigConfig.STARE_LIMIT.get()) {
                // A charge needs the player within 16 blocks and phase 3 or more. Behind glass it
                // also needs WINDOW_BREAKING.
                boolean charges = distance <= 16.0D && phase >= 3 && (this.pane == null || GhostPigConfig.WINDOW_BREAKING.get());
                if (charges && this.pane != null) {
                    // 4 makes stage 4, so this call shatters the pane straight away.
                    this.knocks = 4;
                    this.breakWindow(player);
                } else {
                    this.setMode(charges ? Mode.ALERT : Mode.VANISH);
                }
                return;
            }
        } else if (phase >= 2 && this.pane == null && distance > 24.0D) {
            // From the follow nights on it closes in while nobody looks.
            this.m_21573_().m_5624_(player, 0.8D);
        } else {
            this.m_21573_().m_26573_();
        }
        // Every 30 ticks the sequence advances: a knock, three cracks, then the shatter on the
        // fifth call, 120 ticks after the knock. While this branch applies, WATCH_LIFETIME never
        // ends the watch.
        if (this.pane != null && this.noticed && GhostPigConfig.WINDOW_BREAKING.get() && phase >= 3 && this.modeTicks % 30 == 0) {
            this.breakWindow(player);
        } else if (this.modeTicks >= GhostPigConfig.WATCH_LIFETIME.get()) {
            this.setMode(Mode.VANISH);
        }
    }

    /** A knock on the glass, three cracks, then it comes through. */
    private void breakWindow(ServerPlayer player) {
        Level level = this.m_9236_();
        BlockPos at = this.pane;
        // If the glass was broken or replaced meanwhile, it skips the rest of the sequence and
        // hunts.
        if (!isGlass(level.m_8055_(at))) {
            this.pane = null;
            this.setMode(Mode.ALERT);
            return;
        }
        // 0 when the pig sits farther from the pane's centre along X than along Z, else 1; the
        // packet carries it to the clients.
        int axis = Math.abs(at.m_123341_() + 0.5D - this.m_20185_()) > Math.abs(at.m_123343_() + 0.5D - this.m_20189_()) ? 0 : 1;
        int stage = ++this.knocks - 1;
        boolean knock = stage == 0;
        if (stage > 3) {
            // The shatter resets stage to 0 below, so nearby clients receive a stage-0 packet for
            // the spot.
            level.m_46953_(at, false, this);
            level.m_5594_(null, at, ModSounds.GLASS_SHATTER.get(), SoundSource.HOSTILE, 1.5F, 1.0F);
            recordEvent(player, "through_the_glass");
            this.pane = null;
            this.setMode(Mode.ALERT);
            stage = 0;
        } else {
            level.m_5594_(null, at, stage == 0 ? ModSounds.GLASS_KNOCK.get() : ModSounds.GLASS_CRACK.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        // The cast holds because tickMode, the only caller, runs on the server. The first knock
        // sends no packet; every later stage goes to players within 48 blocks.
        for (ServerPlayer near : ((ServerLevel) level).m_6907_()) {
            if (!knock && near.m_20238_(Vec3.m_82512_(at)) < 48.0D * 48.0D) {
                ModNetworking.toPlayer(near, new ClientboundCrackPacket(at, stage, axis));
            }
        }
    }

    /** Blocks per tick of the config, before the phase, turned into the speed its melee goal walks at. */
    private double huntSpeed() {
        int phase = phase(this.m_9236_());
        // Example: with CHASE_SPEED 0.3 in phase 3, 0.3/2.9 = 0.1034, its root is 0.3216, and
        // divided by 1.45 that gives 0.222. Phase 4 gives 0.248, and phases 1 and 2 give 0.85 of
        // the blocks per tick.
        double blocksPerTick = GhostPigConfig.CHASE_SPEED.get() * (phase >= 4 ? 1.25D : phase == 3 ? 1.0D : 0.85D);
        // A mob walks speed squared times 2.9 blocks a tick; the melee goal walks at 1.45 times the attribute.
        return Math.sqrt(blocksPerTick / 2.9D) / 1.45D;
    }

    /** Whether it can stand up here (it is tall), or must crawl. */
    private boolean roomToStand() {
        // Tests the entity type's full-size box at the current feet, lifted by 0.01 so the floor
        // it stands on does not count as collision.
        return this.m_9236_().m_45772_(this.m_6095_().m_20585_(this.m_20185_(), this.m_20186_(), this.m_20189_()).m_82386_(0.0D, 0.01D, 0.0D));
    }

    private void tickHunt(@Nullable ServerPlayer player) {
        // The same two player checks that findNearestTarget uses to skip players also end the
        // hunt.
        if (player == null || player.m_7500_() || player.m_5833_()) {
            this.setMode(Mode.VANISH);
            return;
        }
        if (this.modeTicks == 1) {
            // On the first hunt tick only, since setMode zeroes modeTicks.
            this.playChaseSoundNow();
        }
        int phase = phase(this.m_9236_());
        // Re-chosen every tick: a pig that did not roll crawling stands up again once it has
        // headroom.
        this.setGhostPigState(this.crawls || GhostPigConfig.CRAWLING.get() && !this.roomToStand() ? GhostPigState.CRAWL : GhostPigState.CHASE);
        if (this.m_142582_(player)) {
            this.lastSeen = player.m_20182_();
            this.hidden = 0;
            this.searching = 0;
            this.m_6710_(player);
        } else if (this.searching == 0 && player.m_6047_() && ++this.hidden >= GhostPigConfig.HIDE_TICKS.get()) {
            // Crouched out of its sight long enough: it has lost him and sniffs where he was last.
            this.m_6710_(null);
            this.searching = GhostPigConfig.SEARCH_TICKS.get();
            Vec3 at = this.lastSeen != null ? this.lastSeen : player.m_20182_();
            this.m_21573_().m_26519_(at.f_82479_, at.f_82480_, at.f_82481_, 1.0D);
        }
        if (this.searching > 0) {
            // Any sound NoiseTracker reports during the search brings the hunt back. If the
            // countdown reaches 0 first, the player is recorded as having hidden.
            if (NoiseTracker.hears(this, player)) {
                this.searching = 0;
                this.hidden = 0;
                this.m_6710_(player);
            } else if (--this.searching == 0) {
                recordEvent(player, "hidden");
                this.setMode(Mode.VANISH);
                return;
            }
        }
        // Horizontal speed squared above 1e-4, that is over 0.01 blocks a tick.
        boolean moving = this.m_20184_().m_165925_() > 1.0E-4D;
        if (moving && this.getGhostPigState() == GhostPigState.CRAWL && this.f_19797_ % 20 == 0) {
            this.m_5496_(ModSounds.CRAWL.get(), 1.0F, 1.0F);
        }
        // The countdown runs only in phase 3 or more with slamming enabled. Once it reaches zero
        // the slam waits for the pig to be on the ground within 4 blocks (16 is 4 squared).
        if (GhostPigConfig.GROUND_SLAM.get() && phase >= 3 && --this.slamIn <= 0 && this.m_20096_() && this.m_20280_(player) < 16.0D) {
            this.slam();
        }
        // It gives up after a while, except in its rage.
        if (phase < 4 && this.modeTicks >= GhostPigConfig.CHASE_LIFETIME.get()) {
            // Outliving a non-rage hunt is recorded as surviving it.
            recordEvent(player, "survivor");
            this.setMode(Mode.VANISH);
        }
    }

    /** Both fists into the ground: everything near is hurt and thrown. */
    private void slam() {
        // Rescheduled first, so the next slam comes 160 to 279 ticks later whatever happens.
        this.slamIn = 160 + this.f_19796_.m_188503_(120);
        this.m_6674_(InteractionHand.MAIN_HAND);
        this.m_5496_(ModSounds.GROUND_SLAM.get(), 2.0F, 1.0F);
        // Hits everything living within 4 blocks of its box except itself and its rider.
        for (LivingEntity near : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(4.0D), e -> e != this && e.m_20202_() != this)) {
            Vec3 away = near.m_20182_().m_82546_(this.m_20182_());
            // Flattened and normalised. A body exactly at its centre is thrown along +Z instead of
            // dividing by zero.
            away = away.m_165925_() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
            near.m_6469_(this.m_269291_().m_269333_(this), GhostPigConfig.SLAM_DAMAGE.get().floatValue());
            // 0.9 sideways and 0.5 upward.
            near.m_5997_(away.f_82479_ * 0.9D, 0.5D, away.f_82481_ * 0.9D);
            near.f_19864_ = true;
        }
    }

    private void tickDisguised(@Nullable ServerPlayer player) {
        // A pig among pigs: its own goals wander it about. A player too close, or staring at it, finds it out.
        if (player == null) {
            return;
        }
        double d2 = this.m_20280_(player);
        // Within 3 blocks (9) it is found out at once. Within 12 blocks (144) a stare has to add
        // up to STARE_LIMIT, and looking away does not reset it.
        if (d2 < 9.0D || d2 < 144.0D && this.seenBy(player) && ++this.stareTicks >= GhostPigConfig.STARE_LIMIT.get()) {
            this.m_5496_(ModSounds.SHAPESHIFT.get(), 1.5F, 1.0F);
            recordEvent(player, "seen");
            this.noticed = true;
            // The shapeshift ends in a charge from phase 3, otherwise in a watch.
            this.setMode(phase(this.m_9236_()) >= 3 ? Mode.ALERT : Mode.WATCH);
        }
    }

    private void tickCeiling(@Nullable ServerPlayer player) {
        if (player == null) {
            this.setMode(Mode.VANISH);
            return;
        }
        // Zero motion each tick so it stays pinned in place.
        this.m_20256_(Vec3.f_82478_);
        this.face(player);
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // It drops when he walks under it or looks up at it.
        if (dx * dx + dz * dz < 9.0D || this.isPlayerLookingUpAt(player)) {
            this.m_5496_(ModSounds.CRAWL_DROP.get(), 1.5F, 1.0F);
            recordEvent(player, "seen");
            // In phase 1 the drop only ends in a fade.
            this.setMode(phase(this.m_9236_()) >= 2 ? Mode.ALERT : Mode.VANISH);
        } else if (this.modeTicks >= GhostPigConfig.WATCH_LIFETIME.get()) {
            this.setMode(Mode.VANISH);
        }
    }

    private void tickFeed(@Nullable ServerPlayer player) {
        CorpseEntity body = this.meal;
        if (body == null) {
            // A kill without a body: it stands over the spot like a watcher.
            this.tickWatch(player);
            return;
        }
        // A player within 6 blocks (36) interrupts the meal before anything else is checked.
        if (player != null && this.m_20280_(player) < 36.0D) {
            // Disturbed at its meal.
            this.m_5496_(ModSounds.GROWL.get(), 1.5F, 1.0F);
            this.setMode(phase(this.m_9236_()) >= 3 ? Mode.ALERT : Mode.VANISH);
            return;
        }
        // After the body is gone or finished, it lingers 40 ticks, counted in seenTicks.
        if (body.m_213877_() || body.finished()) {
            if (++this.seenTicks > 40) {
                this.setMode(Mode.VANISH);
            }
            return;
        }
        // Beyond 2.2 blocks it walks to the body and the bite timer waits.
        if (this.m_20280_(body) > 2.2D * 2.2D) {
            this.m_21573_().m_5624_(body, 1.0D);
            return;
        }
        this.m_21573_().m_26573_();
        Vec3 bite = body.nextBite();
        // Looks at whatever point the body reports for its next bite.
        this.m_21563_().m_24946_(bite.f_82479_, bite.f_82480_, bite.f_82481_);
        if (--this.biteIn <= 0) {
            this.biteIn = 70;
            this.m_6674_(InteractionHand.MAIN_HAND);
            body.tear();
            this.setBloody(true);
        }
    }

    private void tickPhantom(@Nullable ServerPlayer player) {
        if (player == null) {
            this.setMode(Mode.VANISH);
            return;
        }
        this.face(player);
        // Walking into where it stands is a cold spot; a distant one is gone long before.
        if (this.m_20280_(player) < (this.distant ? 24.0D * 24.0D : 6.0D * 6.0D)) {
            if (!this.distant) {
                recordEvent(player, "cold_spot");
            }
            this.setMode(Mode.VANISH);
        } else if (this.modeTicks >= GhostPigConfig.PHANTOM_LIFETIME.get()) {
            this.setMode(Mode.VANISH);
        }
    }

    private void grab(ServerPlayer player) {
        // Zeroed before mounting, so a new hold starts with no bites and no struggles. If the
        // mount fails, the pig stays in ALERT.
        this.chews = 0;
        this.struggles = 0;
        if (player.m_7998_(this, true)) {
            this.setMode(Mode.HOLD);
            this.m_5496_(ModSounds.GROWL.get(), 2.0F, 0.8F);
        }
    }

    /** Holding its prey up to its face: a bite now and then, and after the last one it throws them away. */
    private void tickHold() {
        // The first passenger must be a living victim still alive; otherwise the hold ends in a
        // hunt.
        if (!(this.m_20197_().stream().findFirst().orElse(null) instanceof LivingEntity victim) || !victim.m_6084_()) {
            this.setMode(Mode.ALERT);
            return;
        }
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        // Bites on modeTicks 15, 45, 75 and so on. Example: with CHEW_BITES 3 the throw comes at
        // tick 75.
        if (this.modeTicks % 30 != 15) {
            return;
        }
        this.m_5496_(ModSounds.BITE.get(), 1.5F, 1.0F);
        victim.m_6469_(ModDamage.source(this.m_9236_(), ModDamage.CHEW, this), GhostPigConfig.CHEW_DAMAGE.get().floatValue());
        // A BLEEDING_TICKS of 0 switches bleeding off.
        if (GhostPigConfig.BLEEDING_TICKS.get() > 0) {
            victim.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), GhostPigConfig.BLEEDING_TICKS.get(), 0));
        }
        if (this.m_9236_() instanceof ServerLevel level) {
            BloodBlock.splatter(level, this.m_20183_(), 2, 1);
        }
        // The mode check guards against the bite having already ended the hold, for example by
        // release after damage.
        if (++this.chews >= GhostPigConfig.CHEW_BITES.get() && victim.m_6084_() && this.getMode() == Mode.HOLD) {
            Vec3 look = this.m_20154_();
            // ALERT is set before the push, so the rider is already dismounted when it is thrown.
            // The 40-tick cooldown stops an instant re-grab.
            this.setMode(Mode.ALERT);
            this.attackCooldown = 40;
            victim.m_5997_(look.f_82479_ * 1.2D, 0.6D, look.f_82481_ * 1.2D);
            victim.f_19864_ = true;
        }
    }

    @Override
    public void m_7332_(Entity passenger) {
        // Held up to its face: a step in front of it, the rider's eyes at the height of its own.
        Vec3 ahead = Vec3.m_82498_(0.0F, this.m_146908_());
        double eyes = passenger.m_20188_() - passenger.m_20186_();
        // 1.1 blocks ahead along its yaw, with the rider's eyes 0.2 below the pig's own eyes.
        passenger.m_6034_(this.m_20185_() + ahead.f_82479_ * 1.1D, this.m_20188_() - eyes - 0.2D, this.m_20189_() + ahead.f_82481_ * 1.1D);
    }

    @Override
    protected void m_8022_() {
        super.m_8022_();
        if (this.moded()) {
            // The mode moves the pig: only a hunting or a disguised one lets its own goals walk and look.
            Mode mode = this.getMode();
            // A script or a search also keeps the goals from moving it, even in ALERT or
            // DISGUISED.
            boolean free = this.scriptGoal == null && this.searching == 0 && (mode == Mode.ALERT || mode == Mode.DISGUISED);
            this.f_21345_.m_25360_(Goal.Flag.MOVE, free);
            this.f_21345_.m_25360_(Goal.Flag.LOOK, free);
            this.f_21345_.m_25360_(Goal.Flag.JUMP, free);
            // Target goals never run while moded; tickHunt and the mode handlers set the target
            // themselves.
            this.f_21346_.m_25360_(Goal.Flag.TARGET, false);
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        if (this.isDisguised()) {
            // A disguised pig takes the ordinary pig's size, matching its pig name.
            return EntityType.f_20510_.m_20680_();
        }
        return this.moded() && this.getGhostPigState() == GhostPigState.CRAWL ? CRAWLING : super.m_6972_(pose);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // MODE and STATE both feed m_6972_, so either change, synced to clients too, recomputes
        // the size.
        if (MODE.equals(key) || STATE.equals(key)) {
            this.m_6210_();
        }
    }

    @Override
    protected Component m_5677_() {
        return this.isDisguised() ? EntityType.f_20510_.m_20676_() : super.m_5677_();
    }

    @Override
    public void m_5496_(@Nullable SoundEvent sound, float volume, float pitch) {
        // A pig of the events waits for its own sounds to finish.
        if (this.moded() && sound != null && !this.m_9236_().f_46443_ && !SoundGate.allow(this, sound)) {
            return;
        }
        super.m_5496_(sound, volume, pitch);
    }

    public GhostPigState getGhostPigState() {
        return GhostPigState.byId(this.f_19804_.m_135370_(STATE));
    }

    public void setGhostPigState(GhostPigState state) {
        // Setting the same state does nothing, so repeated calls each tick leave stateTicks
        // counting.
        if (this.getGhostPigState() == state) {
            return;
        }

        this.stateTicks = 0;
        this.soundCooldown = 10 + this.f_19796_.m_188503_(10);
        this.eventSoundPlayed = false;
        this.f_19804_.m_135381_(STATE, state.ordinal());
        // On the very first tick nothing is playing yet, so no stop packet is sent then.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > 0) {
            ModNetworking.sendStopEntitySound(this);
        }
    }

    public GhostPigVariant getGhostPigVariant() {
        return GhostPigVariant.byId(this.f_19804_.m_135370_(VARIANT));
    }

    public void setGhostPigVariant(GhostPigVariant variant) {
        // The resets run only on a real change, but the default state is applied every call. If it
        // equals the current state, stateTicks keeps counting.
        if (this.getGhostPigVariant() != variant) {
            this.f_19804_.m_135381_(VARIANT, variant.ordinal());
            this.eventSoundPlayed = false;
            this.lookTicks = 0;
            this.stuckTicks = 0;
            this.eventHits = 0;
            this.eventActivated = false;
            this.lastTargetDistance = Double.MAX_VALUE;
            // Those three scares move by placement, so both flags go on; the other variants clear
            // both.
            this.f_19794_ = variant == GhostPigVariant.CEILING
                    || variant == GhostPigVariant.WINDOW
                    || variant == GhostPigVariant.JUMPSCARE;
            this.m_20242_(variant == GhostPigVariant.CEILING
                    || variant == GhostPigVariant.WINDOW
                    || variant == GhostPigVariant.JUMPSCARE);
            if (!this.m_9236_().f_46443_ && this.f_19797_ > 0) {
                ModNetworking.sendStopEntitySound(this);
            }
        }

        this.setGhostPigState(variant.defaultState());
    }

    public void bindEventTarget(Player player) {
        this.eventTargetUuid = player.m_20148_();
        // Only CHASER and JUMPSCARE take the player as target at once; the others use it through
        // their own handlers.
        if (this.getGhostPigVariant() == GhostPigVariant.CHASER
                || this.getGhostPigVariant() == GhostPigVariant.JUMPSCARE) {
            this.m_6710_(player);
        }
    }

    public void setForcedChaseLifetimeTicks(int ticks) {
        // Raised to at least 20 ticks. It is read by getChaseLifetimeTicks and by the length sent
        // with the chase sound.
        this.getPersistentData().m_128405_("GhostpigForcedChaseLifetimeTicks", Math.max(20, ticks));
    }

    public void playChaseSoundNow() {
        if (!this.m_9236_().f_46443_) {
            this.eventSoundPlayed = true;
            // The length sent is the chase lifetime, so the clip can cover the whole chase.
            ModNetworking.sendEntitySound(this, ModSounds.CHASE_1.get(), 1.0F, 1.0F, this.getChaseLifetimeTicks());
        }
    }

    public void setRitualDancePhase(int phase) {
        this.getPersistentData().m_128379_("GhostpigRitualDancing", true);
        // The phase is clamped to 0..2, the three dance clips in animationPredicate.
        this.getPersistentData().m_128405_("GhostpigDancePhase", Math.max(0, Math.min(2, phase)));
        this.m_21557_(true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
    }

    public void clearRitualDance() {
        this.getPersistentData().m_128473_("GhostpigRitualDancing");
        this.getPersistentData().m_128473_("GhostpigDancePhase");
        this.m_21557_(false);
    }

    public void configureWindowMotion(double startY, double topY) {
        this.eventStartX = this.m_20185_();
        this.eventStartY = startY;
        this.eventStartZ = this.m_20189_();
        this.eventTopY = topY;
        // X and Z stay where the pig is. If topY is not above startY, handleWindowEvent derives
        // its own path instead.
        this.m_7678_(this.eventStartX, this.eventStartY, this.eventStartZ, this.m_146908_(), 0.0F);
    }

    public boolean usesAggressiveTexture() {
        GhostPigVariant variant = this.getGhostPigVariant();
        GhostPigState state = this.getGhostPigState();
        return variant == GhostPigVariant.CHASER
                || variant == GhostPigVariant.CAVE
                || variant == GhostPigVariant.CEILING
                || variant == GhostPigVariant.WINDOW
                || state == GhostPigState.CHASE
                || state == GhostPigState.CRAWL;
    }

    public boolean isFleeing() {
        return this.getGhostPigState() == GhostPigState.FLEE;
    }

    public boolean wantsToFlee() {
        // Only STANDARD pigs flee. With 600 base health that is at 5% or less, and they regenerate
        // while fleeing below 200.
        return this.getGhostPigVariant() == GhostPigVariant.STANDARD && this.m_21223_() <= 30.0F;
    }

    public boolean canRunAiGoals() {
        return !this.getGhostPigVariant().isFixedScare();
    }

    public int getMacheteCuts() {
        return this.f_19804_.m_135370_(MACHETE_CUTS);
    }

    public int addMacheteCut() {
        // Example: 3 cuts becomes 4, and 4 stays 4.
        int cuts = Math.min(4, this.getMacheteCuts() + 1);
        this.f_19804_.m_135381_(MACHETE_CUTS, cuts);
        return cuts;
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // A grab instead of a blow, but not again right after letting go.
        if (this.moded() && this.getMode() == Mode.ALERT && entity instanceof ServerPlayer player && !player.m_20159_() && this.attackCooldown <= 0
                && (this.grabNext || GhostPigConfig.GRAB.get() && phase(this.m_9236_()) >= 2
                        && this.f_19796_.m_188501_() < GhostPigConfig.GRAB_CHANCE.get())) {
            this.grabNext = false;
            this.grab(player);
            // A grab counts as a successful attack even if the mount failed.
            return true;
        }
        if (!this.getGhostPigVariant().canDealDamage()) {
            return false;
        }
        return super.m_7327_(entity);
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        GhostPigVariant variant = this.getGhostPigVariant();
        // The fixed scares cannot be hurt at all.
        if (variant == GhostPigVariant.STALKER
                || variant == GhostPigVariant.CEILING
                || variant == GhostPigVariant.WINDOW
                || variant == GhostPigVariant.JUMPSCARE) {
            return false;
        }
        Mode mode = this.moded() ? this.getMode() : null;
        if (mode == Mode.PHANTOM || mode == Mode.VANISH) {
            return false;
        }
        Entity by = damageSource.m_7639_();
        // Checked before the damage is applied, so the hit still counts as the rider's struggle
        // even if it changes the mode.
        boolean rider = by != null && this.holds(by);
        boolean hit = super.m_6469_(damageSource, amount);
        // Misses, unmoded pigs and the client copy stop here, so the mode bookkeeping only runs
        // for hits on the server.
        if (!hit || mode == null || this.m_9236_().f_46443_) {
            return hit;
        }
        this.taken += amount;
        // Example: with ESCAPE_HITS 3, the third landed hit from the held player frees them and
        // blocks grabs for 60 ticks.
        if (rider && ++this.struggles >= GhostPigConfig.ESCAPE_HITS.get()) {
            // Hit often enough by the one it holds: it lets go.
            this.release();
            this.attackCooldown = 60;
            if (by instanceof ServerPlayer player) {
                recordEvent(player, "escape");
            }
        }
        // Reaching DRIVE_OFF in total damage sends it away, even just after a release.
        if (this.taken >= GhostPigConfig.DRIVE_OFF.get()) {
            this.setMode(Mode.VANISH);
        } else if (by instanceof ServerPlayer player && mode != Mode.ALERT && mode != Mode.HOLD) {
            this.bind(player);
            this.setMode(phase(this.m_9236_()) >= 2 ? Mode.ALERT : Mode.VANISH);
        }
        return hit;
    }

    @Override
    public void m_142687_(Entity.RemovalReason removalReason) {
        if (!this.m_9236_().f_46443_) {
            // Stops any looping sound on the clients whenever the entity leaves the world,
            // whatever the reason.
            ModNetworking.sendStopEntitySound(this);
        }
        super.m_142687_(removalReason);
    }

    @Override
    public boolean m_6147_() {
        return this.f_19862_ || super.m_6147_();
    }

    @Override
    public void m_147240_(double x, double y, double z) {
        // The three-argument push is ignored whenever m_6147_ is true, which includes every
        // sideways collision.
        if (!this.m_6147_()) {
            super.m_147240_(x, y, z);
        }
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return ModSounds.randomHurt(this.f_19796_);
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.DWELLER_DEATH.get();
    }

    @Override
    protected void m_7355_(BlockPos blockPos, BlockState blockState) {
        // Server only, in CHASE, on every eighth tick, with pitch between 0.85 and 1.10.
        if (!this.m_9236_().f_46443_ && this.getGhostPigState() == GhostPigState.CHASE && this.f_19797_ % 8 == 0) {
            this.m_9236_().m_5594_(
                    null,
                    blockPos,
                    ModSounds.randomStep(this.f_19796_),
                    SoundSource.HOSTILE,
                    0.5F,
                    0.85F + this.f_19796_.m_188501_() * 0.25F);
        }
    }

    @Override
    public void m_7378_(CompoundTag compoundTag) {
        super.m_7378_(compoundTag);
        // The variant comes first because setGhostPigVariant applies its default state; the saved
        // state then overrides that.
        this.setGhostPigVariant(GhostPigVariant.byId(compoundTag.m_128451_("GhostPigVariant")));
        this.setGhostPigState(GhostPigState.byId(compoundTag.m_128451_("GhostPigState")));
        if (compoundTag.m_128403_("EventTarget")) {
            this.eventTargetUuid = compoundTag.m_128342_("EventTarget");
        }
        this.eventHits = compoundTag.m_128451_("EventHits");
        this.eventActivated = compoundTag.m_128471_("EventActivated");
        this.eventStartX = compoundTag.m_128459_("EventStartX");
        this.eventStartY = compoundTag.m_128459_("EventStartY");
        this.eventStartZ = compoundTag.m_128459_("EventStartZ");
        this.eventTopY = compoundTag.m_128459_("EventTopY");
        this.f_19804_.m_135381_(MACHETE_CUTS, compoundTag.m_128451_("MacheteCuts"));
        // Saves without a "Mode" key stay unmoded. The value goes straight into the synced data,
        // so setMode's flags, speed and sound are not re-applied on load.
        if (compoundTag.m_128441_("Mode")) {
            this.f_19804_.m_135381_(MODE, compoundTag.m_128451_("Mode"));
        }
        this.setBloody(compoundTag.m_128471_("Bloody"));
    }

    @Override
    public void m_7380_(CompoundTag compoundTag) {
        super.m_7380_(compoundTag);
        compoundTag.m_128405_("GhostPigVariant", this.getGhostPigVariant().ordinal());
        compoundTag.m_128405_("GhostPigState", this.getGhostPigState().ordinal());
        if (this.eventTargetUuid != null) {
            compoundTag.m_128362_("EventTarget", this.eventTargetUuid);
        }
        compoundTag.m_128405_("EventHits", this.eventHits);
        compoundTag.m_128379_("EventActivated", this.eventActivated);
        compoundTag.m_128347_("EventStartX", this.eventStartX);
        compoundTag.m_128347_("EventStartY", this.eventStartY);
        compoundTag.m_128347_("EventStartZ", this.eventStartZ);
        compoundTag.m_128347_("EventTopY", this.eventTopY);
        compoundTag.m_128405_("MacheteCuts", this.getMacheteCuts());
        compoundTag.m_128405_("Mode", this.f_19804_.m_135370_(MODE));
        compoundTag.m_128379_("Bloody", this.f_19804_.m_135370_(BLOODY));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // Single controller "main", with a 5-tick blend between clips.
        controllerRegistrar.add(new AnimationController<>(this, "main", 5, this::animationPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    private PlayState animationPredicate(AnimationState<GhostPigEntity> animationState) {
        // Dancing overrides everything, phase 0 starting the dance and 1 and 2 looping.
        if (this.getPersistentData().m_128471_("GhostpigRitualDancing")) {
            int phase = this.getPersistentData().m_128451_("GhostpigDancePhase");
            animationState.setAndContinue(phase == 0 ? DANCE_START : phase == 1 ? DANCE_CIRCLE : DANCE_JUMPING);
            return PlayState.CONTINUE;
        }
        if (this.shouldUseIdleAnimation()) {
            animationState.setAndContinue(IDLE);
            return PlayState.CONTINUE;
        }

        // A switch expression over the enum with no default, so adding a GhostPigState without a
        // case here stops compilation.
        RawAnimation raw = switch (this.getGhostPigState()) {
            case WATCHING -> WATCHING;
            case WALK -> WALK;
            case CRAWL -> CRAWL;
            case CHASE -> CHASE;
            case FLEE -> FLEE;
            case CEILING -> CEILING;
            case WINDOW -> WINDOW;
            case STALK -> STALK;
        };
        animationState.setAndContinue(raw);
        return PlayState.CONTINUE;
    }

    private boolean shouldUseIdleAnimation() {
        GhostPigVariant variant = this.getGhostPigVariant();
        if (variant != GhostPigVariant.STANDARD) {
            return false;
        }
        if (this.m_5448_() != null || this.wantsToFlee()) {
            return false;
        }
        // Horizontal speed squared of 0.004 or less, about 0.063 blocks a tick.
        return this.m_20184_().m_165925_() <= 0.004D;
    }

    private void inferVariantFromTypeIfNeeded() {
        // Runs each tick but acts only while STANDARD, so a variant once set is never re-inferred.
        if (this.getGhostPigVariant() != GhostPigVariant.STANDARD) {
            return;
        }

        if (this.m_6095_() == ModEntities.GHOST_PIG_STALKER.get()) {
            this.setGhostPigVariant(GhostPigVariant.STALKER);
        } else if (this.m_6095_() == ModEntities.GHOST_PIG_CHASER.get()) {
            this.setGhostPigVariant(GhostPigVariant.CHASER);
        } else if (this.m_6095_() == ModEntities.GHOST_PIG_CAVE.get()) {
            this.setGhostPigVariant(GhostPigVariant.CAVE);
        } else if (this.m_6095_() == ModEntities.GHOST_PIG_SURFACE.get()) {
            this.setGhostPigVariant(GhostPigVariant.SURFACE);
        } else if (this.m_6095_() == ModEntities.GHOST_PIG_CEILING.get()) {
            this.setGhostPigVariant(GhostPigVariant.CEILING);
        } else if (this.m_6095_() == ModEntities.GHOST_PIG_WINDOW.get()) {
            this.setGhostPigVariant(GhostPigVariant.WINDOW);
        } else if (this.m_6095_() == ModEntities.GHOST_PIG_JUMPSCARE.get()) {
            this.setGhostPigVariant(GhostPigVariant.JUMPSCARE);
        }
    }

    private void handleFixedEventVariant(GhostPigVariant variant) {
        // Clears target, path and motion on both sides, so the scare stays wherever its handler
        // puts it.
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        if (this.m_9236_().f_46443_) {
            return;
        }

        ServerPlayer player = this.getEventTargetPlayer();
        if (player != null) {
            this.m_21391_(player, 180.0F, 90.0F);
        }
        // With no player, or one beyond 64 blocks, the scare ends once past its first 20 state
        // ticks.
        if (player == null || player.m_20280_(this) > 64.0D * 64.0D) {
            if (this.stateTicks > 20) {
                this.vanish();
            }
            return;
        }

        switch (variant) {
            case STALKER -> this.handleStalkerEvent(player);
            case CEILING -> this.handleCeilingEvent(player);
            case WINDOW -> this.handleWindowEvent();
            case JUMPSCARE -> this.handleJumpscareEvent(player);
            default -> this.vanish();
        }
    }

    private void handleStalkerEvent(ServerPlayer player) {
        this.f_19794_ = false;
        this.m_20242_(false);
        // 0.68 is the cosine of about 47 degrees, a wider cone than seenBy's.
        if (!this.eventActivated && this.isPlayerLookingTowardMe(player, 0.68D)) {
            this.eventActivated = true;
            this.lookTicks = 0;
            this.setGhostPigState(GhostPigState.WATCHING);
        }

        if (this.eventActivated) {
            // The switch from STALK to WATCHING zeroed stateTicks, so the 80 ticks count from the
            // moment it was seen.
            this.setGhostPigState(GhostPigState.WATCHING);
            if (!this.eventSoundPlayed) {
                this.eventSoundPlayed = true;
                ModNetworking.sendEntitySound(this, ModSounds.randomCave(this.f_19796_), 0.5F, 0.82F, 80);
            }
            if (this.stateTicks >= 80) {
                this.vanish();
            }
            return;
        }

        this.setGhostPigState(GhostPigState.STALK);
        // Unseen, it gives up after 360 ticks of stalking.
        if (this.stateTicks >= 360) {
            this.vanish();
        }
    }

    private void handleCeilingEvent(ServerPlayer player) {
        this.f_19794_ = true;
        this.m_20242_(true);
        this.setGhostPigState(GhostPigState.CEILING);
        // Placed 2.65 above the player's feet every tick, turned to face them and pitched down 90,
        // so it follows the player overhead.
        this.m_7678_(player.m_20185_(), player.m_20186_() + 2.65D, player.m_20189_(), player.m_146908_() + 180.0F, 90.0F);
        if (!this.eventSoundPlayed) {
            this.eventSoundPlayed = true;
            ModNetworking.sendEntitySound(this, ModSounds.randomCave(this.f_19796_), 0.45F, 0.7F, 160);
        }
        // A look upward makes it swing and strike once, then it is gone.
        if (this.isPlayerLookingUpAt(player)) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            this.m_7327_(player);
            this.vanish();
            return;
        }
        if (this.stateTicks >= 160) {
            this.vanish();
        }
    }

    private void handleWindowEvent() {
        this.f_19794_ = true;
        this.m_20242_(true);
        this.setGhostPigState(GhostPigState.WINDOW);
        int riseDuration = 80;
        int fallDuration = 40;
        // Without a configured path it rises from 2.4 below its current height up to that height.
        if (this.eventTopY <= this.eventStartY) {
            this.eventStartX = this.m_20185_();
            this.eventStartY = this.m_20186_() - 2.4D;
            this.eventStartZ = this.m_20189_();
            this.eventTopY = this.m_20186_();
        }

        if (this.stateTicks <= riseDuration) {
            // Example: at tick 40 of the 80-tick rise, progress 0.5 smooths to 0.5, so it is
            // halfway up; at tick 20, 0.25 smooths to 0.156.
            double progress = smoothStep((double) this.stateTicks / (double) riseDuration);
            this.m_7678_(this.eventStartX, lerp(this.eventStartY, this.eventTopY, progress), this.eventStartZ, this.m_146908_(), 0.0F);
            return;
        }

        if (this.stateTicks <= riseDuration + fallDuration) {
            // Falls back over 40 ticks with a squared ease, slow at first and fast at the end;
            // after tick 120 it is removed.
            double progress = (double) (this.stateTicks - riseDuration) / (double) fallDuration;
            this.m_7678_(this.eventStartX, lerp(this.eventTopY, this.eventStartY, progress * progress), this.eventStartZ, this.m_146908_(), 0.0F);
            return;
        }

        this.vanish();
    }

    private void handleJumpscareEvent(ServerPlayer player) {
        this.f_19794_ = true;
        this.m_20242_(true);
        this.setGhostPigState(GhostPigState.CHASE);

        Vec3 look = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        // When the player looks almost straight up or down, the flattened look is near zero, so
        // the yaw gives the direction instead.
        if (look.m_82556_() < 0.001D) {
            look = Vec3.m_82498_(0.0F, player.m_146908_());
            look = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        look = look.m_82541_();
        // Placed 1.55 blocks in front of the player at their feet height, turned to face them.
        Vec3 spawnPos = player.m_20182_().m_82549_(look.m_82490_(1.55D));
        this.m_7678_(spawnPos.f_82479_, player.m_20186_(), spawnPos.f_82481_, player.m_146908_() + 180.0F, 0.0F);

        if (!this.eventSoundPlayed) {
            this.eventSoundPlayed = true;
            this.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.JUMPSCARE_SOUND.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }

        // Tries strikes on state ticks 4 and 14, clearing the player's f_19802_ first so both can
        // land.
        if ((this.stateTicks == 4 || this.stateTicks == 14) && this.eventHits < 2) {
            this.m_6674_(InteractionHand.MAIN_HAND);
            player.f_19802_ = 0;
            if (this.m_7327_(player)) {
                this.eventHits++;
            }
        }

        // Gone at tick 24, or at 18 once both strikes landed.
        if (this.stateTicks >= 24 || (this.eventHits >= 2 && this.stateTicks >= 18)) {
            this.vanish();
        }
    }

    private void updateState(GhostPigVariant variant) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        // CAVE always crawls and CHASER always chases; SURFACE watches until it has a target.
        if (variant == GhostPigVariant.CAVE) {
            this.setGhostPigState(GhostPigState.CRAWL);
            return;
        }
        if (variant == GhostPigVariant.CHASER) {
            this.setGhostPigState(GhostPigState.CHASE);
            return;
        }
        if (variant == GhostPigVariant.SURFACE && this.m_5448_() == null) {
            this.setGhostPigState(GhostPigState.WATCHING);
            return;
        }
        if (this.wantsToFlee()) {
            this.m_6710_(null);
            this.setGhostPigState(GhostPigState.FLEE);
            return;
        }

        LivingEntity target = this.m_5448_();
        if (target instanceof Pig || target instanceof Player) {
            this.setGhostPigState(GhostPigState.CHASE);
        } else if (this.m_20184_().m_165925_() > 0.004D) {
            this.setGhostPigState(GhostPigState.WALK);
        } else if (this.stateTicks > 80) {
            this.setGhostPigState(GhostPigState.STALK);
        }
    }

    private void updateMovementSpeed(GhostPigVariant variant) {
        // Example: a SURFACE pig after a player runs at max(0.256, 0.288) = 0.288, after a pig at
        // 0.256, and a STANDARD pig after a player at 0.128. Fleeing overrides everything with
        // 0.12.
        double speed = switch (variant) {
            case CHASER -> 0.288D;
            case CAVE -> 0.272D;
            case SURFACE -> 0.256D;
            default -> 0.104D;
        };

        if (this.m_5448_() instanceof Pig) {
            speed = Math.max(speed, 0.17D);
        } else if (this.m_5448_() instanceof Player) {
            speed = Math.max(speed, switch (variant) {
                case CHASER -> 0.288D;
                case CAVE -> 0.304D;
                case SURFACE -> 0.288D;
                default -> 0.128D;
            });
        }

        if (this.isFleeing()) {
            speed = 0.12D;
        }

        this.m_21051_(Attributes.f_22279_).m_22100_(speed);
    }

    private void acquireCombatTarget(GhostPigVariant variant) {
        if (this.m_9236_().f_46443_ || this.isFleeing()) {
            return;
        }

        ServerPlayer eventPlayer = this.getEventTargetPlayer();
        // Aggressive event variants lock onto their bound player every tick, ahead of any goal's
        // choice.
        if ((variant == GhostPigVariant.CHASER
                || variant == GhostPigVariant.CAVE
                || variant == GhostPigVariant.SURFACE)
                && eventPlayer != null
                && !eventPlayer.m_7500_()
                && !eventPlayer.m_5833_()) {
            this.m_6710_(eventPlayer);
            return;
        }

        LivingEntity currentTarget = this.m_5448_();
        if (currentTarget != null) {
            if (!currentTarget.m_6084_()
                    || currentTarget instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                this.m_6710_(null);
            } else if (this.m_20280_(currentTarget) <= 80.0D * 80.0D) {
                return;
            }
        }

        // Players are preferred: CHASER searches 96 blocks, the rest 64, and pigs within 48 blocks
        // come only when no player is found.
        Player nearestPlayer = this.findNearestTarget(Player.class, variant == GhostPigVariant.CHASER ? 96.0D : 64.0D);
        if (nearestPlayer != null) {
            this.m_6710_(nearestPlayer);
            return;
        }

        Pig pig = this.findNearestTarget(Pig.class, 48.0D);
        if (pig != null) {
            this.m_6710_(pig);
        }
    }

    private <T extends LivingEntity> T findNearestTarget(Class<T> targetClass, double range) {
        // The box extends range horizontally but only 16 blocks up and down.
        AABB area = this.m_20191_().m_82377_(range, 16.0D, range);
        T nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;
        for (T candidate : this.m_9236_().m_6443_(targetClass, area, entity -> this.m_6779_(entity))) {
            // AbnormalPigEntity candidates are skipped, as are players in the two excluded states.
            if (candidate instanceof AbnormalPigEntity) {
                continue;
            }
            if (candidate instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                continue;
            }

            double distanceSq = this.m_20280_(candidate);
            if (distanceSq < nearestDistanceSq) {
                nearestDistanceSq = distanceSq;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private void handleChaserPathing(GhostPigVariant variant) {
        if (this.m_9236_().f_46443_
                || (variant != GhostPigVariant.CHASER
                        && variant != GhostPigVariant.CAVE
                        && variant != GhostPigVariant.SURFACE)) {
            return;
        }

        if (variant == GhostPigVariant.CHASER && this.stateTicks >= this.getChaseLifetimeTicks()) {
            this.vanish();
            return;
        }

        if ((variant == GhostPigVariant.CAVE || variant == GhostPigVariant.SURFACE)
                && this.stateTicks >= AGGRESSIVE_EVENT_LIFETIME_TICKS) {
            this.vanish();
            return;
        }

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            // A CHASER leaves at once without a live target; CAVE and SURFACE wait for 400 state
            // ticks.
            if (variant == GhostPigVariant.CHASER || this.stateTicks > 400) {
                this.vanish();
            }
            return;
        }

        double distanceSq = this.m_20280_(target);
        // The second argument is the path speed; the variant constants are used as the speed of
        // the path to the target.
        double stoppingDistance = switch (variant) {
            case CHASER -> 1.8D;
            case CAVE -> 1.64D;
            case SURFACE -> 1.56D;
            default -> 0.96D;
        };
        this.m_21563_().m_24960_(target, 45.0F, 45.0F);
        this.m_21573_().m_5624_(target, stoppingDistance);

        // Beyond 2.5 blocks, CAVE and SURFACE add a flat push of 0.064 or 0.060 toward the target
        // every tick, on top of pathing.
        if ((variant == GhostPigVariant.CAVE || variant == GhostPigVariant.SURFACE) && distanceSq > 2.5D * 2.5D) {
            Vec3 direction = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
            if (direction.m_82556_() > 0.001D) {
                direction = direction.m_82541_();
                double push = variant == GhostPigVariant.CAVE ? 0.064D : 0.060D;
                Vec3 movement = direction.m_82490_(push);
                this.m_20256_(this.m_20184_().m_82520_(movement.f_82479_, 0.0D, movement.f_82481_));
            }
        }

        // Counts ticks in which the squared distance failed to drop by 0.1 while more than 4
        // blocks away. Example: 100.0 then 99.95 counts as stuck.
        if (distanceSq >= this.lastTargetDistance - 0.1D && distanceSq > 16.0D) {
            this.stuckTicks++;
        } else {
            this.stuckTicks = 0;
        }
        this.lastTargetDistance = distanceSq;

        // After 36 stuck ticks a CHASER jumps 7 blocks behind the player, if a landing spot exists
        // there, and re-paths.
        if (this.stuckTicks > 35 && target instanceof ServerPlayer player && variant == GhostPigVariant.CHASER) {
            this.stuckTicks = 0;
            Vec3 behind = new Vec3(-player.m_20154_().f_82479_, 0.0D, -player.m_20154_().f_82481_).m_82541_();
            BlockPos candidate = BlockPos.m_274446_(player.m_20182_().m_82549_(behind.m_82490_(7.0D)));
            BlockPos landing = findNearbyLanding(candidate, player.m_284548_());
            if (landing != null) {
                this.m_7678_(landing.m_123341_() + 0.5D, landing.m_123342_(), landing.m_123343_() + 0.5D, this.m_146908_(), 0.0F);
                this.m_21573_().m_5624_(target, stoppingDistance);
            }
        }
    }

    private void handleDirectAttack() {
        GhostPigVariant variant = this.getGhostPigVariant();
        if (this.m_9236_().f_46443_
                || this.attackCooldown > 0
                || this.isFleeing()
                || !variant.canDealDamage()
                || variant == GhostPigVariant.CEILING
                || variant == GhostPigVariant.JUMPSCARE) {
            return;
        }

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_() || !this.m_142582_(target)) {
            return;
        }

        double reach = 1.0D;
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // Within 1 block horizontally and 3 vertically, with sight, the strike lands outside the
        // melee goal.
        boolean nearHorizontally = dx * dx + dz * dz <= reach * reach;
        boolean nearVertically = Math.abs(target.m_20186_() - this.m_20186_()) <= 3.0D;
        if (!nearHorizontally || !nearVertically) {
            return;
        }

        this.m_6674_(InteractionHand.MAIN_HAND);
        // Clears the target's f_19802_ first, then deals the attack attribute as mob damage.
        target.f_19802_ = 0;
        target.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_));
        this.attackCooldown = 14;
        // A chaser whose kill left it a body to feed on (GhostPigEvents.onDeath) stays for its meal.
        if (variant == GhostPigVariant.CHASER && !this.moded()
                && target instanceof ServerPlayer player
                && (!player.m_6084_() || player.m_21223_() <= 0.0F)) {
            this.vanish();
        }
    }

    private void handleRegeneration(GhostPigVariant variant) {
        if (variant == GhostPigVariant.STANDARD
                && !this.m_9236_().f_46443_
                && this.isFleeing()
                && this.m_21223_() < 200.0F
                && this.f_19797_ % 20 == 0) {
            // Heals 4 every 20 ticks, so from 30 to 200 takes 43 heals, about 43 seconds.
            this.m_5634_(4.0F);
        }
    }

    private void breakWeakBlockingBlocks() {
        if (this.m_9236_().f_46443_
                || !this.f_19862_
                || this.f_19797_ % 10 != 0
                || !this.canRunAiGoals()) {
            return;
        }

        // Nothing harder to break than the default state of Blocks.f_152550_ at its position is
        // broken.
        float power = Blocks.f_152550_.m_49966_().m_60800_(this.m_9236_(), this.m_20183_());
        BlockPos ahead = this.m_20183_().m_121945_(this.m_6350_());
        // Checks the column in front of it in the facing direction, from feet level to two blocks
        // up.
        for (int height = 0; height <= 2; height++) {
            BlockPos pos = ahead.m_6630_(height);
            BlockState state = this.m_9236_().m_8055_(pos);
            float destroySpeed = state.m_60800_(this.m_9236_(), pos);
            if (!state.m_60795_()
                    && state.m_60819_().m_76178_()
                    && destroySpeed >= 0.0F
                    && destroySpeed <= power
                    && !state.m_60713_(Blocks.f_50752_)) {
                // Breaks the block with drops, never fluids, unbreakable blocks or
                // Blocks.f_50752_.
                this.m_9236_().m_46953_(pos, true, this);
            }
        }
    }

    private void playStateSounds(GhostPigVariant variant) {
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Event variants get one sound and nothing more; a CHASER waits until it can see a live
        // target.
        if (variant.isEventVariant()) {
            if (this.eventSoundPlayed) {
                return;
            }
            if (variant == GhostPigVariant.CHASER) {
                LivingEntity target = this.m_5448_();
                if (target == null || !target.m_6084_() || !this.m_142582_(target)) {
                    return;
                }
            }
            this.eventSoundPlayed = true;
            if (variant == GhostPigVariant.CHASER) {
                ModNetworking.sendEntitySound(this, ModSounds.CHASE_1.get(), 1.0F, 1.0F, this.getChaseLifetimeTicks());
            } else if (variant == GhostPigVariant.CAVE) {
                ModNetworking.sendEntitySound(this, ModSounds.randomCave(this.f_19796_), 0.65F, 0.78F + this.f_19796_.m_188501_() * 0.20F, 200);
            }
            return;
        }

        this.soundCooldown--;
        if (this.soundCooldown > 0) {
            return;
        }

        GhostPigState state = this.getGhostPigState();
        // Chase sounds come every 500 to 699 ticks, flee sounds every 400 to 559, and ambient ones
        // every 700 to 999.
        if (state == GhostPigState.CHASE) {
            this.soundCooldown = 500 + this.f_19796_.m_188503_(200);
            ModNetworking.sendEntitySound(this, ModSounds.randomChase(this.f_19796_), 0.85F, 0.92F + this.f_19796_.m_188501_() * 0.18F, 240);
        } else if (state == GhostPigState.FLEE) {
            this.soundCooldown = 400 + this.f_19796_.m_188503_(160);
            ModNetworking.sendEntitySound(this, ModSounds.randomFlee(this.f_19796_), 0.75F, 1.0F, 160);
        } else {
            this.soundCooldown = 700 + this.f_19796_.m_188503_(300);
            ModNetworking.sendEntitySound(this, ModSounds.randomCave(this.f_19796_), 0.55F, 0.8F + this.f_19796_.m_188501_() * 0.25F, 200);
        }
    }

    private boolean isPlayerLookingUpAt(Player player) {
        // Pitch below -35, that is clearly upward, is required before the 0.42 cone (about 65
        // degrees) is tested.
        if (player.m_146909_() >= -35.0F) {
            return false;
        }
        return this.isPlayerLookingTowardMe(player, 0.42D);
    }

    private boolean isPlayerLookingAt(Player player, double cosThreshold) {
        Vec3 toPig = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D)
                .m_82546_(player.m_146892_())
                .m_82541_();
        // Same cone test as isPlayerLookingTowardMe, but it also needs line of sight between them.
        return player.m_20154_().m_82541_().m_82526_(toPig) > cosThreshold && this.m_142582_(player);
    }

    private boolean isPlayerLookingTowardMe(Player player, double cosThreshold) {
        // Aimed at the pig's mid-height. Walls are ignored, and a player at its very centre counts
        // as looking.
        Vec3 toPig = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.5D, 0.0D)
                .m_82546_(player.m_146892_());
        if (toPig.m_82556_() < 0.001D) {
            return true;
        }
        return player.m_20154_().m_82541_().m_82526_(toPig.m_82541_()) > cosThreshold;
    }

    private void vanish() {
        // The stop packet goes out before removal, so no event sound keeps playing after the pig
        // is gone.
        ModNetworking.sendStopEntitySound(this);
        this.m_146870_();
    }

    private int getChaseLifetimeTicks() {
        int forcedTicks = this.getPersistentData().m_128451_("GhostpigForcedChaseLifetimeTicks");
        // Any positive forced value wins; 0 or absent falls back to 600.
        return forcedTicks > 0 ? forcedTicks : CHASE_LIFETIME_TICKS;
    }

    private static double smoothStep(double value) {
        double clamped = Math.max(0.0D, Math.min(1.0D, value));
        // Clamped to 0..1, then 3x² - 2x³, so the rise starts and ends slowly.
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    private static double lerp(double start, double end, double delta) {
        return start + (end - start) * delta;
    }

    @Nullable
    private ServerPlayer getEventTargetPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.eventTargetUuid == null) {
            return null;
        }
        ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(this.eventTargetUuid);
        // Null without a bound UUID, when that player is offline or in another level, and on the
        // client.
        return player != null && player.m_9236_() == serverLevel ? player : null;
    }

    @Nullable
    private static BlockPos findNearbyLanding(BlockPos around, ServerLevel level) {
        // Scans from 4 above down to 4 below, so the highest spot is taken. A spot needs two air
        // blocks above a block whose top face is sturdy.
        for (int dy = 4; dy >= -4; dy--) {
            BlockPos pos = around.m_6630_(dy);
            if (level.m_46859_(pos)
                    && level.m_46859_(pos.m_7494_())
                    && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                return pos;
            }
        }
        return null;
    }
}
