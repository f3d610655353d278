/*
 * Defines a pig that acts like an ordinary pig until a bound or nearby player looks at it. It then
 * runs a tick-driven sequence: it watches while pinning the player in place and scattering nearby
 * pigs, stands up, idles upright, and finally runs off and removes itself. One synced integer,
 * EVENT_STATE, drives both the server-side handlers called from m_8107_ and the GeckoLib animation
 * predicate, and setEventState resets stateTicks on every real change. Ritual and campfire setters
 * write flags into persistent data, and m_8107_ checks those flags before anything else, so a pig
 * under ritual control never advances the player sequence.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AbnormalPigEntity extends Pig implements GeoEntity {
	/**
	 * Synced slot holding one STATE_ constant; the server writes it through setEventState and
	 * animationPredicate reads it, so the clip shown follows the state.
	 */
	private static final EntityDataAccessor<Integer> EVENT_STATE = SynchedEntityData.m_135353_(
			AbnormalPigEntity.class,
			EntityDataSerializers.f_135028_
	);
	/**
	 * Machete cut count, capped at 4 by addMacheteCut and saved under MacheteCuts.
	 */
	private static final EntityDataAccessor<Integer> MACHETE_CUTS = SynchedEntityData.m_135353_(
			AbnormalPigEntity.class,
			EntityDataSerializers.f_135028_
	);
	/**
	 * Mirrors the GhostpigRitualBig persistent flag; when true, the controlled run speed value
	 * drops from 0.50 to 0.32.
	 */
	private static final EntityDataAccessor<Boolean> RITUAL_BIG = SynchedEntityData.m_135353_(
			AbnormalPigEntity.class,
			EntityDataSerializers.f_135035_
	);
	/**
	 * Costume index, kept within 0 to 4 by setCampfireRitualCostume and by the resync at the start
	 * of m_8107_.
	 */
	private static final EntityDataAccessor<Integer> CAMPFIRE_COSTUME = SynchedEntityData.m_135353_(
			AbnormalPigEntity.class,
			EntityDataSerializers.f_135028_
	);
	/**
	 * When true, m_8107_ holds the pig in STATE_CAMPFIRE_POKE ahead of every other check.
	 */
	private static final EntityDataAccessor<Boolean> CAMPFIRE_FIRE_KEEPER = SynchedEntityData.m_135353_(
			AbnormalPigEntity.class,
			EntityDataSerializers.f_135035_
	);

	/**
	 * States 0 to 4 are the player sequence dispatched in m_8107_; 5 to 10 are reached only
	 * through the ritual and campfire setters. STATE_DANCE_START through STATE_CIRCLE_DANCE must
	 * stay consecutive, because the dance phase is added to STATE_DANCE_START.
	 */
	private static final int STATE_BLEND = 0;
	private static final int STATE_WATCHING = 1;
	private static final int STATE_STAND_UP = 2;
	private static final int STATE_STANDING_IDLE = 3;
	private static final int STATE_RUN_AWAY = 4;
	private static final int STATE_DANCE_START = 5;
	private static final int STATE_DANCE = 6;
	private static final int STATE_DANCE_2 = 7;
	private static final int STATE_CIRCLE_DANCE = 8;
	private static final int STATE_PRAYING = 9;
	private static final int STATE_CAMPFIRE_POKE = 10;

	/**
	 * Looping clips use thenLoop; STAND_UP and DANCE_START use thenPlay and play once.
	 */
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
	private static final RawAnimation STAND_UP = RawAnimation.begin().thenPlay("stand_up");
	private static final RawAnimation STANDING_IDLE = RawAnimation.begin().thenLoop("standed_up_idle");
	private static final RawAnimation STANDING_RUN = RawAnimation.begin().thenLoop("standed_up_run");
	private static final RawAnimation DANCE_START = RawAnimation.begin().thenPlay("standed_up_dance_started");
	private static final RawAnimation DANCE = RawAnimation.begin().thenLoop("standed_up_dancing");
	private static final RawAnimation DANCE_2 = RawAnimation.begin().thenLoop("standed_up_dancing2");
	private static final RawAnimation CIRCLE_DANCE = RawAnimation.begin().thenLoop("circle_dance");
	private static final RawAnimation PRAYING = RawAnimation.begin().thenLoop("praying");
	private static final RawAnimation CAMPFIRE_POKE = RawAnimation.begin().thenLoop("campfire_poke");

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

	/**
	 * Player set by bindTarget; getTargetPlayer prefers it and falls back to the nearest eligible
	 * player when it is null or cannot be resolved.
	 */
	@Nullable
	private UUID targetUuid;
	/**
	 * Ticks spent in the current state; reset by setEventState and advanced only on the unscripted
	 * path, never while a ritual flag holds the pig.
	 */
	private int stateTicks;
	/**
	 * Rises by one per tick of eye contact while watching and falls by two otherwise, floored at
	 * zero; reaching 100 triggers the stand-up.
	 */
	private int eyeContactTicks;
	/**
	 * Ticks until the next ambient pause in the blend state; starts at 160 and is redrawn with a
	 * random part each time it runs out.
	 */
	private int freezeCooldown = 20 * 8;
	/**
	 * While positive, the blend handler counts it down and stops the pig each tick; it also
	 * suppresses the WALK clip.
	 */
	private int ambientFreezeTicks;
	/**
	 * Makes the stand-up sound play once per entry into STATE_STAND_UP; cleared when watching
	 * triggers the stand-up.
	 */
	private boolean standSoundPlayed;
	/**
	 * Makes scatterNormalPigs run once per watching episode; cleared each time blend switches to
	 * watching.
	 */
	private boolean scatteredPigs;
	/**
	 * Run-away destination, set by chooseRunAwayTarget or setRitualRunTarget and saved, so a
	 * reloaded pig keeps heading for the same point.
	 */
	private double runTargetX;
	private double runTargetY;
	private double runTargetZ;
	/**
	 * Anchor used by freezePlayer. setEventState drops it on entering blend or run-away, and it is
	 * never saved, so after a reload it is taken again from the player's current position.
	 */
	private boolean hasFreezeAnchor;
	@Nullable
	private UUID freezeAnchorUuid;
	private double freezeX;
	private double freezeY;
	private double freezeZ;
	/**
	 * Ticks until playAbnormalPigSounds next plays; starts at 60.
	 */
	private int abnormalSoundCooldown = 60;

	public AbnormalPigEntity(EntityType<? extends Pig> entityType, Level level) {
		super(entityType, level);
		this.m_274367_(1.35F);
	}

	/**
	 * Starts from Pig's attribute builder and sets one more attribute value to 32.0.
	 */
	public static AttributeSupplier.Builder m_29503_() {
		return Pig.m_29503_()
				.m_22268_(Attributes.f_22277_, 32.0D);
	}

	@Override
	protected void m_8097_() {
		// The five slots are defined after super, so the inherited Pig slots exist too.
		super.m_8097_();
		this.f_19804_.m_135372_(EVENT_STATE, STATE_BLEND);
		this.f_19804_.m_135372_(MACHETE_CUTS, 0);
		this.f_19804_.m_135372_(RITUAL_BIG, false);
		this.f_19804_.m_135372_(CAMPFIRE_COSTUME, 0);
		this.f_19804_.m_135372_(CAMPFIRE_FIRE_KEEPER, false);
	}

	/**
	 * Only the UUID is kept; getTargetPlayer resolves it again on every tick.
	 */
	public void bindTarget(Player player) {
		this.targetUuid = player.m_20148_();
	}

	public boolean isBoundTo(Player player) {
		return this.targetUuid != null && this.targetUuid.equals(player.m_20148_());
	}

	public int getMacheteCuts() {
		return this.f_19804_.m_135370_(MACHETE_CUTS);
	}

	public int addMacheteCut() {
		// Example: at 3 cuts this stores and returns 4; every later call keeps returning 4.
		int cuts = Math.min(4, this.getMacheteCuts() + 1);
		this.f_19804_.m_135381_(MACHETE_CUTS, cuts);
		return cuts;
	}

	/**
	 * Passing false stores false and leaves the state alone, so m_8107_ falls through to the next
	 * flag or to the unscripted handler for the current state.
	 */
	public void setRitualStanding(boolean standing) {
		this.getPersistentData().m_128379_("GhostpigRitualStanding", standing);
		if (standing) {
			this.setEventState(STATE_STANDING_IDLE);
			this.stopInPlace();
		}
	}

	public void setRitualBig(boolean big) {
		this.getPersistentData().m_128379_("GhostpigRitualBig", big);
		this.f_19804_.m_135381_(RITUAL_BIG, big);
	}

	public boolean isRitualBig() {
		return this.f_19804_.m_135370_(RITUAL_BIG);
	}

	public void setCampfireRitualCostume(int costume, boolean fireKeeper) {
		// Example: costume 7 becomes 4 and -2 becomes 0. The value goes into persistent data,
		// which m_8107_ copies back each tick, and straight into the synced slots so clients see
		// it at once.
		int clamped = Math.max(0, Math.min(4, costume));
		this.getPersistentData().m_128405_("GhostpigCampfireCostume", clamped);
		this.getPersistentData().m_128379_("GhostpigCampfireFireKeeper", fireKeeper);
		this.f_19804_.m_135381_(CAMPFIRE_COSTUME, clamped);
		this.f_19804_.m_135381_(CAMPFIRE_FIRE_KEEPER, fireKeeper);
		if (fireKeeper) {
			this.setEventState(STATE_CAMPFIRE_POKE);
			this.stopInPlace();
		}
	}

	public int getCampfireRitualCostume() {
		return this.f_19804_.m_135370_(CAMPFIRE_COSTUME);
	}

	public boolean isCampfireFireKeeper() {
		return this.f_19804_.m_135370_(CAMPFIRE_FIRE_KEEPER);
	}

	/**
	 * Turning control off removes both keys but keeps the current state, so the pig resumes
	 * whatever m_8107_ reaches next.
	 */
	public void setRitualControlled(boolean controlled, boolean runAnimation) {
		if (controlled) {
			this.getPersistentData().m_128379_("GhostpigRitualControlled", true);
			this.getPersistentData().m_128379_("GhostpigRitualRunAnimation", runAnimation);
			this.setEventState(runAnimation ? STATE_RUN_AWAY : STATE_STANDING_IDLE);
			if (!runAnimation) {
				this.stopInPlace();
			}
		} else {
			this.getPersistentData().m_128473_("GhostpigRitualControlled");
			this.getPersistentData().m_128473_("GhostpigRitualRunAnimation");
		}
	}

	/**
	 * Clears every ritual flag except the campfire ones, so m_8107_ reaches handleRunAwayState. If
	 * the pig is already in STATE_RUN_AWAY, stateTicks is not reset, and the 100-tick removal
	 * keeps counting from the earlier entry.
	 */
	public void setRitualRunTarget(Vec3 target) {
		this.getPersistentData().m_128473_("GhostpigRitualStanding");
		this.getPersistentData().m_128473_("GhostpigRitualPraying");
		this.getPersistentData().m_128473_("GhostpigRitualDancing");
		this.getPersistentData().m_128473_("GhostpigDancePhase");
		this.getPersistentData().m_128473_("GhostpigRitualControlled");
		this.getPersistentData().m_128473_("GhostpigRitualRunAnimation");
		this.runTargetX = target.f_82479_;
		this.runTargetY = target.f_82480_;
		this.runTargetZ = target.f_82481_;
		this.setEventState(STATE_RUN_AWAY);
	}

	public void setRitualDancePhase(int phase) {
		this.getPersistentData().m_128379_("GhostpigRitualDancing", true);
		this.getPersistentData().m_128473_("GhostpigRitualPraying");
		this.getPersistentData().m_128473_("GhostpigRitualStanding");
		this.getPersistentData().m_128473_("GhostpigRitualControlled");
		// Phases 0 to 3 map to states 5 to 8; for example, phase 2 gives STATE_DANCE_2 (7) and
		// phase 9 clamps to 3, giving STATE_CIRCLE_DANCE. The stored phase lets m_8107_ reapply
		// the same state on every tick.
		int clamped = Math.max(0, Math.min(3, phase));
		this.getPersistentData().m_128405_("GhostpigDancePhase", clamped);
		this.setEventState(STATE_DANCE_START + clamped);
		this.stopInPlace();
	}

	public void setRitualPraying(boolean praying) {
		if (praying) {
			// m_8107_ checks dancing before praying, so the dancing flag is removed here or
			// praying would never show.
			this.getPersistentData().m_128379_("GhostpigRitualPraying", true);
			this.getPersistentData().m_128473_("GhostpigRitualDancing");
			this.getPersistentData().m_128473_("GhostpigRitualStanding");
			this.getPersistentData().m_128473_("GhostpigRitualControlled");
			this.setEventState(STATE_PRAYING);
			this.stopInPlace();
		} else {
			this.getPersistentData().m_128473_("GhostpigRitualPraying");
		}
	}

	/**
	 * Standing and controlled flags and the event state are left as they are, so the pig falls to
	 * whichever flag is still set, or to the unscripted path.
	 */
	public void clearRitualSpecialAnimation() {
		this.getPersistentData().m_128473_("GhostpigRitualDancing");
		this.getPersistentData().m_128473_("GhostpigDancePhase");
		this.getPersistentData().m_128473_("GhostpigRitualPraying");
	}

	public boolean canTriggerMacheteEasterEgg(ServerPlayer player) {
		int state = this.getEventState();
		// True only for the bound player within squared distance 100, which is 10 blocks by the
		// same measure getTargetPlayer compares with 18 * 18, and only while standing up or
		// standing idle.
		return this.isBoundTo(player)
				&& this.m_20280_(player) <= 100.0D
				&& (state == STATE_STAND_UP || state == STATE_STANDING_IDLE);
	}

	/**
	 * On a server level it spawns a plain pig at this pig's coordinates and facing, copies one
	 * more value through m_146764_ and m_146762_, and finishes it as an EVENT spawn. If creation
	 * returns null, no pig appears but this one is still removed; on other levels it is only
	 * removed.
	 */
	public void becomeNormalPig() {
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			this.m_146870_();
			return;
		}

		Pig normalPig = EntityType.f_20510_.m_20615_(serverLevel);
		if (normalPig != null) {
			normalPig.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_());
			normalPig.m_146762_(this.m_146764_());
			normalPig.m_6518_(serverLevel, serverLevel.m_6436_(this.m_20183_()), MobSpawnType.EVENT, null, null);
			serverLevel.m_7967_(normalPig);
		}

		this.m_146870_();
	}

	/**
	 * Order of checks each tick: fire keeper, dancing, praying, standing, controlled, then the
	 * sequence. Each ritual branch returns before stateTicks is advanced, so time under a ritual
	 * never counts toward the sequence timeouts.
	 */
	@Override
	public void m_8107_() {
		super.m_8107_();

		// Everything below runs only when the level flag f_46443_ is false.
		if (this.m_9236_().f_46443_) {
			return;
		}

		// Re-clamps and resyncs the costume from persistent data every tick, so a value present
		// only there still reaches the synced slots.
		if (this.getPersistentData().m_128441_("GhostpigCampfireCostume")) {
			this.f_19804_.m_135381_(CAMPFIRE_COSTUME, Math.max(0, Math.min(4, this.getPersistentData().m_128451_("GhostpigCampfireCostume"))));
			this.f_19804_.m_135381_(CAMPFIRE_FIRE_KEEPER, this.getPersistentData().m_128471_("GhostpigCampfireFireKeeper"));
		}

		if (this.isCampfireFireKeeper()) {
			this.setEventState(STATE_CAMPFIRE_POKE);
			this.stopInPlace();
			return;
		}

		if (this.getPersistentData().m_128471_("GhostpigRitualDancing")) {
			this.setEventState(STATE_DANCE_START + Math.max(0, Math.min(3, this.getPersistentData().m_128451_("GhostpigDancePhase"))));
			this.stopInPlace();
			return;
		}

		if (this.getPersistentData().m_128471_("GhostpigRitualPraying")) {
			this.setEventState(STATE_PRAYING);
			this.stopInPlace();
			return;
		}

		if (this.getPersistentData().m_128471_("GhostpigRitualStanding")) {
			this.setEventState(STATE_STANDING_IDLE);
			this.stopInPlace();
			return;
		}

		// With the run animation, the pig keeps its navigation at speed value 0.50, or 0.32 when
		// big, and may hop ledges; without it, the pig is held still and upright.
		if (this.getPersistentData().m_128471_("GhostpigRitualControlled")) {
			boolean shouldRun = this.getPersistentData().m_128471_("GhostpigRitualRunAnimation");
			this.setEventState(shouldRun ? STATE_RUN_AWAY : STATE_STANDING_IDLE);
			if (shouldRun) {
				this.m_21051_(Attributes.f_22279_).m_22100_(this.isRitualBig() ? 0.32D : 0.50D);
				this.tryClimbBlockedEdge();
			} else {
				this.stopInPlace();
			}
			return;
		}

		this.stateTicks++;
		// May be null; watching falls back to blend when it is, and the other handlers skip their
		// player steps.
		ServerPlayer player = this.getTargetPlayer();
		int state = this.getEventState();

		if (state == STATE_BLEND) {
			this.handleBlendState(player);
		} else if (state == STATE_WATCHING) {
			this.handleWatchingState(player);
		} else if (state == STATE_STAND_UP) {
			this.handleStandUpState(player);
		} else if (state == STATE_STANDING_IDLE) {
			this.handleStandingIdleState(player);
		} else if (state == STATE_RUN_AWAY) {
			this.handleRunAwayState(player);
		}
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Returns false for every source and amount, and nothing here changes health.
		return false;
	}

	// Only despawns by distance while still blending in as a normal pig
	@Override
	public boolean m_6785_(double distanceSqr) {
		return this.getEventState() == STATE_BLEND;
	}

	@Override
	public boolean m_6147_() {
		// Adds a true case when f_19862_ is set and canUseClimbAssist allows it; otherwise defers
		// to Pig.
		return (this.f_19862_ && canUseClimbAssist()) || super.m_6147_();
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		// The state is restored through setEventState, so a pig reloaded mid-sequence restarts
		// that state's timer from zero.
		super.m_7378_(tag);
		this.setEventState(tag.m_128451_("AbnormalPigState"));
		if (tag.m_128403_("AbnormalPigTarget")) {
			this.targetUuid = tag.m_128342_("AbnormalPigTarget");
		}
		this.eyeContactTicks = tag.m_128451_("EyeContactTicks");
		this.freezeCooldown = tag.m_128451_("FreezeCooldown");
		this.ambientFreezeTicks = tag.m_128451_("AmbientFreezeTicks");
		this.abnormalSoundCooldown = tag.m_128451_("AbnormalSoundCooldown");
		this.runTargetX = tag.m_128459_("RunTargetX");
		this.runTargetY = tag.m_128459_("RunTargetY");
		this.runTargetZ = tag.m_128459_("RunTargetZ");
		this.standSoundPlayed = tag.m_128471_("StandSoundPlayed");
		this.scatteredPigs = tag.m_128471_("ScatteredPigs");
		this.f_19804_.m_135381_(MACHETE_CUTS, tag.m_128451_("MacheteCuts"));
		this.f_19804_.m_135381_(RITUAL_BIG, tag.m_128471_("GhostpigRitualBig"));
		this.f_19804_.m_135381_(CAMPFIRE_COSTUME, tag.m_128451_("GhostpigCampfireCostume"));
		this.f_19804_.m_135381_(CAMPFIRE_FIRE_KEEPER, tag.m_128471_("GhostpigCampfireFireKeeper"));
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		// Writes the keys the loader reads; stateTicks and the freeze anchor are left out.
		super.m_7380_(tag);
		tag.m_128405_("AbnormalPigState", this.getEventState());
		if (this.targetUuid != null) {
			tag.m_128362_("AbnormalPigTarget", this.targetUuid);
		}
		tag.m_128405_("EyeContactTicks", this.eyeContactTicks);
		tag.m_128405_("FreezeCooldown", this.freezeCooldown);
		tag.m_128405_("AmbientFreezeTicks", this.ambientFreezeTicks);
		tag.m_128405_("AbnormalSoundCooldown", this.abnormalSoundCooldown);
		tag.m_128347_("RunTargetX", this.runTargetX);
		tag.m_128347_("RunTargetY", this.runTargetY);
		tag.m_128347_("RunTargetZ", this.runTargetZ);
		tag.m_128379_("StandSoundPlayed", this.standSoundPlayed);
		tag.m_128379_("ScatteredPigs", this.scatteredPigs);
		tag.m_128405_("MacheteCuts", this.getMacheteCuts());
		tag.m_128379_("GhostpigRitualBig", this.isRitualBig());
		tag.m_128405_("GhostpigCampfireCostume", this.getCampfireRitualCostume());
		tag.m_128379_("GhostpigCampfireFireKeeper", this.isCampfireFireKeeper());
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// One controller, main, with a 5-tick transition; its predicate chooses the clip again on
		// every evaluation.
		controllers.add(new AnimationController<>(this, "main", 5, this::animationPredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.animationCache;
	}

	/**
	 * States 2 to 10 each map to one clip. Only blend and watching fall to the motion test: WALK
	 * when the motion measure exceeds 0.003 and no ambient pause is running, else IDLE. Watching
	 * zeroes motion, so it always shows IDLE.
	 */
	private PlayState animationPredicate(AnimationState<AbnormalPigEntity> state) {
		int eventState = this.getEventState();
		if (eventState == STATE_STAND_UP) {
			state.setAndContinue(STAND_UP);
		} else if (eventState == STATE_STANDING_IDLE) {
			state.setAndContinue(STANDING_IDLE);
		} else if (eventState == STATE_RUN_AWAY) {
			state.setAndContinue(STANDING_RUN);
		} else if (eventState == STATE_DANCE_START) {
			state.setAndContinue(DANCE_START);
		} else if (eventState == STATE_DANCE) {
			state.setAndContinue(DANCE);
		} else if (eventState == STATE_DANCE_2) {
			state.setAndContinue(DANCE_2);
		} else if (eventState == STATE_CIRCLE_DANCE) {
			state.setAndContinue(CIRCLE_DANCE);
		} else if (eventState == STATE_PRAYING) {
			state.setAndContinue(PRAYING);
		} else if (eventState == STATE_CAMPFIRE_POKE) {
			state.setAndContinue(CAMPFIRE_POKE);
		} else if (this.m_20184_().m_165925_() > 0.003 && this.ambientFreezeTicks <= 0) {
			state.setAndContinue(WALK);
		} else {
			state.setAndContinue(IDLE);
		}
		return PlayState.CONTINUE;
	}

	private int getEventState() {
		return this.f_19804_.m_135370_(EVENT_STATE);
	}

	private void setEventState(int state) {
		// Writing only on a real change keeps the ritual branches, which call this every tick,
		// from resetting stateTicks.
		if (this.getEventState() != state) {
			this.f_19804_.m_135381_(EVENT_STATE, state);
			this.stateTicks = 0;
			if (state == STATE_BLEND || state == STATE_RUN_AWAY) {
				this.hasFreezeAnchor = false;
			}
		}
	}

	/**
	 * Alternates wandering at movement value 0.25 with pauses. When freezeCooldown reaches zero, a
	 * new cooldown and pause length are drawn, and during the pause the pig is stopped each tick.
	 * Eye contact switches to watching even mid-pause.
	 */
	private void handleBlendState(@Nullable ServerPlayer player) {
		this.playAbnormalPigSounds(false);
		if (this.ambientFreezeTicks > 0) {
			this.ambientFreezeTicks--;
			this.stopInPlace();
		} else {
			this.freezeCooldown--;
			if (this.freezeCooldown <= 0) {
				this.freezeCooldown = 20 * (7 + this.f_19796_.m_188503_(9));
				this.ambientFreezeTicks = 20 + this.f_19796_.m_188503_(45);
			} else {
				this.m_21051_(Attributes.f_22279_).m_22100_(0.25D);
			}
		}

		if (player != null && this.canStartEyeContact(player)) {
			this.setEventState(STATE_WATCHING);
			this.eyeContactTicks = 0;
			this.scatteredPigs = false;
		}
	}

	/**
	 * Each tick stops the pig, turns it up to 4 degrees toward the player and pins the player.
	 * Example: 60 ticks of contact then 10 without leaves 40; 100 in total stands it up.
	 */
	private void handleWatchingState(@Nullable ServerPlayer player) {
		if (player == null) {
			this.setEventState(STATE_BLEND);
			return;
		}

		this.playAbnormalPigSounds(true);
		this.stopInPlace();
		this.rotateToward(player, 4.0F);
		this.freezePlayer(player);

		if (!this.scatteredPigs) {
			this.scatteredPigs = true;
			this.scatterNormalPigs();
		}

		if (this.canStartEyeContact(player)) {
			this.eyeContactTicks++;
		} else {
			this.eyeContactTicks = Math.max(0, this.eyeContactTicks - 2);
		}

		if (this.eyeContactTicks >= 100) {
			this.setEventState(STATE_STAND_UP);
			this.standSoundPlayed = false;
		}
	}

	/**
	 * Turns up to 12 degrees per tick and moves on to standing idle after 20 ticks.
	 */
	private void handleStandUpState(@Nullable ServerPlayer player) {
		this.playAbnormalPigSounds(true);
		this.stopInPlace();
		if (player != null) {
			this.rotateToward(player, 12.0F);
			this.freezePlayer(player);
		}

		if (!this.standSoundPlayed) {
			this.standSoundPlayed = true;
			this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.STAND_UP.get(), SoundSource.HOSTILE, 0.95F, 1.0F);
		}

		if (this.stateTicks >= 20) {
			this.setEventState(STATE_STANDING_IDLE);
		}
	}

	/**
	 * After 80 ticks the destination is chosen before the state change; entering run-away drops
	 * the freeze anchor, and since run-away never calls freezePlayer, the player is released.
	 */
	private void handleStandingIdleState(@Nullable ServerPlayer player) {
		this.playAbnormalPigSounds(true);
		this.stopInPlace();
		if (player != null) {
			this.rotateToward(player, 12.0F);
			this.freezePlayer(player);
		}

		if (this.stateTicks >= 80) {
			this.chooseRunAwayTarget(player);
			this.setEventState(STATE_RUN_AWAY);
		}
	}

	/**
	 * stateTicks is 1 on the first tick after entry, so the path is reissued on ticks 1, 9, 17 and
	 * so on. The pig is removed at 100 ticks whether or not it arrived.
	 */
	private void handleRunAwayState(@Nullable ServerPlayer player) {
		this.playAbnormalPigSounds(true);
		this.m_21051_(Attributes.f_22279_).m_22100_(0.48D);
		if (this.stateTicks % 8 == 1) {
			this.m_21573_().m_26519_(this.runTargetX, this.runTargetY, this.runTargetZ, 2.05D);
		}

		this.tryClimbBlockedEdge();

		// Push directly toward the target when pathfinding gives up
		if (this.m_21573_().m_26571_()) {
			// Horizontal only; adds 0.22 per tick along the unit direction and is skipped when the
			// pig already sits on the target.
			Vec3 direction = new Vec3(this.runTargetX - this.m_20185_(), 0.0D, this.runTargetZ - this.m_20189_());
			if (direction.m_82556_() > 0.001D) {
				direction = direction.m_82541_();
				this.m_20256_(this.m_20184_().m_82520_(direction.f_82479_ * 0.22D, 0.0D, direction.f_82481_ * 0.22D));
			}
		}

		if (this.stateTicks >= 100) {
			this.m_146870_();
		}
	}

	/**
	 * Refused while m_21525_ is true and in every stationary state; otherwise allowed only in
	 * blend, in run-away, or under the ritual run-animation flag.
	 */
	private boolean canUseClimbAssist() {
		if (this.m_21525_()) {
			return false;
		}

		int state = this.getEventState();
		if (state == STATE_WATCHING
				|| state == STATE_STAND_UP
				|| state == STATE_STANDING_IDLE
				|| state == STATE_DANCE_START
				|| state == STATE_DANCE
				|| state == STATE_DANCE_2
				|| state == STATE_CIRCLE_DANCE
				|| state == STATE_PRAYING
				|| state == STATE_CAMPFIRE_POKE) {
			return false;
		}

		return state == STATE_BLEND
				|| state == STATE_RUN_AWAY
				|| this.getPersistentData().m_128471_("GhostpigRitualRunAnimation");
	}

	private void tryClimbBlockedEdge() {
		if (this.f_19862_ && this.canUseClimbAssist()) {
			Vec3 movement = this.m_20184_();
			// Raises vertical motion to at least 0.42, or 0.18 when m_20096_ is false, keeping any
			// larger upward motion already present.
			double lift = this.m_20096_() ? 0.42D : 0.18D;
			this.m_20334_(movement.f_82479_, Math.max(movement.f_82480_, lift), movement.f_82481_);
			this.f_19812_ = true;
		}
	}

	private boolean canStartEyeContact(ServerPlayer player) {
		// Both player checks must be false, squared distance must be within 25 (5 blocks), and the
		// look test must pass at 0.82.
		return !player.m_7500_()
				&& !player.m_5833_()
				&& this.m_20280_(player) <= 25.0D
				&& this.isPlayerLookingAt(player, 0.82D);
	}

	private boolean isPlayerLookingAt(Player player, double threshold) {
		// Aims at a point 55% up the pig's height. A dot product above 0.82 means the view is
		// within about 35 degrees of that point, and m_142582_ must also hold. When the eye and
		// the point nearly coincide, the test passes outright.
		Vec3 toPig = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D).m_82546_(player.m_146892_());
		if (toPig.m_82556_() < 0.001D) {
			return true;
		}
		return player.m_20154_().m_82541_().m_82526_(toPig.m_82541_()) > threshold
				&& this.m_142582_(player);
	}

	private void rotateToward(Player player, float maxDegrees) {
		double dx = player.m_20185_() - this.m_20185_();
		double dz = player.m_20189_() - this.m_20189_();
		if (dx * dx + dz * dz < 0.001D) {
			return;
		}

		// Angle from m_14136_(dz, dx), converted to degrees, minus 90; for example, a player
		// straight along +z (dx 0, dz 1) gives 90 - 90 = 0.
		float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
		// Steps at most maxDegrees toward the target and applies the same value to all three
		// rotation fields.
		float newYaw = Mth.m_14094_(this.m_146908_(), yaw, maxDegrees);
		this.m_146922_(newYaw);
		this.m_5616_(newYaw);
		this.f_20883_ = newYaw;
	}

	private void stopInPlace() {
		// Zeroes the attribute that the handlers raise to 0.25, 0.48 or 0.50, stops navigation and
		// clears motion.
		this.m_21051_(Attributes.f_22279_).m_22100_(0.0D);
		this.m_21573_().m_26573_();
		this.m_20256_(Vec3.f_82478_);
		this.m_7910_(0.0F);
	}

	// Pins the player to the position they had when the freeze began
	private void freezePlayer(ServerPlayer player) {
		// A new anchor is taken on first use or when a different player gets pinned.
		if (!this.hasFreezeAnchor || !player.m_20148_().equals(this.freezeAnchorUuid)) {
			this.hasFreezeAnchor = true;
			this.freezeAnchorUuid = player.m_20148_();
			this.freezeX = player.m_20185_();
			this.freezeY = player.m_20186_();
			this.freezeZ = player.m_20189_();
		}

		player.m_20256_(Vec3.f_82478_);
		// Teleports back only when the squared offset exceeds 0.0009, that is 0.03 blocks, so tiny
		// drift is not corrected every tick.
		if (player.m_20275_(this.freezeX, this.freezeY, this.freezeZ) > 0.0009D) {
			player.m_6021_(this.freezeX, this.freezeY, this.freezeZ);
		}
		// An 8-tick effect at amplifier 255 with display flags off; it is renewed every pinned
		// tick, so it lapses shortly after release.
		player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 255, false, false, false));
		player.f_19789_ = 0.0F;
	}

	private void scatterNormalPigs() {
		// Searches 12 blocks horizontally and 4 vertically around the bounding box. Pig.class also
		// matches other pigs of this type, so they get pushed too.
		AABB area = this.m_20191_().m_82377_(12.0D, 4.0D, 12.0D);
		List<Pig> nearbyPigs = this.m_9236_().m_6443_(
				Pig.class,
				area,
				pig -> pig != this && pig.m_6084_()
		);

		for (Pig pig : nearbyPigs) {
			Vec3 away = pig.m_20182_().m_82546_(this.m_20182_());
			if (away.m_82556_() < 0.001D) {
				// A pig at the same spot gets a random horizontal direction, so normalizing never
				// works on a zero vector.
				away = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0.0D, this.f_19796_.m_188500_() - 0.5D);
			}
			away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
			// Each pig paths 12 blocks straight outward and also gets a 0.20 outward and 0.05
			// upward push.
			double targetX = pig.m_20185_() + away.f_82479_ * 12.0D;
			double targetZ = pig.m_20189_() + away.f_82481_ * 12.0D;
			pig.m_21573_().m_26519_(targetX, pig.m_20186_(), targetZ, 1.25D);
			pig.m_20256_(pig.m_20184_().m_82520_(away.f_82479_ * 0.20D, 0.05D, away.f_82481_ * 0.20D));
		}
	}

	private void chooseRunAwayTarget(@Nullable ServerPlayer player) {
		// Away from the player, or along the pig's own facing when there is no player. Example: a
		// player 3 blocks west puts the target 34 blocks east at the pig's height.
		Vec3 away = player != null
				? this.m_20182_().m_82546_(player.m_20182_())
				: Vec3.m_82498_(0.0F, this.m_146908_());
		away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
		if (away.m_82556_() < 0.001D) {
			away = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0.0D, this.f_19796_.m_188500_() - 0.5D);
		}
		away = away.m_82541_();
		this.runTargetX = this.m_20185_() + away.f_82479_ * 34.0D;
		this.runTargetY = this.m_20186_();
		this.runTargetZ = this.m_20189_() + away.f_82481_ * 34.0D;
	}

	/**
	 * One cooldown is shared by all states. Close mode resets it to a shorter span and plays a
	 * hostile-source sound, sometimes followed by a second one; blend mode plays one quieter
	 * neutral sound.
	 */
	private void playAbnormalPigSounds(boolean close) {
		this.abnormalSoundCooldown--;
		if (this.abnormalSoundCooldown > 0) {
			return;
		}

		if (close) {
			this.abnormalSoundCooldown = 18 + this.f_19796_.m_188503_(28);
			this.m_9236_().m_5594_(
					null,
					this.m_20183_(),
					SoundEvents.f_12233_,
					SoundSource.HOSTILE,
					0.50F,
					0.35F + this.f_19796_.m_188501_() * 0.18F
			);
			if (this.f_19796_.m_188499_()) {
				this.m_9236_().m_5594_(
						null,
						this.m_20183_(),
						SoundEvents.f_12235_,
						SoundSource.HOSTILE,
						0.35F,
						0.25F + this.f_19796_.m_188501_() * 0.12F
				);
			}
		} else {
			this.abnormalSoundCooldown = 20 * (6 + this.f_19796_.m_188503_(8));
			this.m_9236_().m_5594_(
					null,
					this.m_20183_(),
					SoundEvents.f_12233_,
					SoundSource.NEUTRAL,
					0.22F,
					0.42F + this.f_19796_.m_188501_() * 0.18F
			);
		}
	}

	@Nullable
	private ServerPlayer getTargetPlayer() {
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return null;
		}

		if (this.targetUuid != null) {
			ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(this.targetUuid);
			if (player != null && player.m_6084_() && player.m_9236_() == serverLevel) {
				return player;
			}
		}

		ServerPlayer nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (ServerPlayer player : serverLevel.m_6907_()) {
			if (player.m_7500_() || player.m_5833_()) {
				continue;
			}
			double distance = this.m_20280_(player);
			if (distance < nearestDistance && distance <= 18.0D * 18.0D) {
				nearest = player;
				nearestDistance = distance;
			}
		}
		return nearest;
	}
}
