/*
 * Runs a larger GeckoLib-animated mob through timed eating, chasing or staring events aimed at one
 * player. Once f_19797_ reaches the stored lifetime it sends a stop-sound message and then removes
 * itself. configure* methods set the mode, target UUID and lifetime; then each server tick m_8119_
 * counts down the synced attack timer and hands off to the matching tick* method. Three synced
 * values (mode, attack timer and render scale) drive animationPredicate. The save methods write
 * and read those values together with the age and whether the chase sound has fired.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class TwistedMalformedPigEntity extends PathfinderMob implements GeoEntity {
    /**
     * The attack timer and render scale are synced alongside the mode so that animationPredicate
     * and callers of getRenderScale see the server's values.
     */
    private static final EntityDataAccessor<Integer> EVENT_MODE = SynchedEntityData.m_135353_(TwistedMalformedPigEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.m_135353_(TwistedMalformedPigEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> RENDER_SCALE = SynchedEntityData.m_135353_(TwistedMalformedPigEntity.class, EntityDataSerializers.f_135029_);
    /**
     * These are the mode codes. MODE_IDLE is the default and has no tick branch, so an
     * unconfigured pig only waits out its lifetime.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_EATING = 1;
    private static final int MODE_CHASE = 2;
    private static final int MODE_STARE = 3;
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation EATING = RawAnimation.begin().thenLoop("eating");
    /**
     * Unlike the looping animations, ATTACK plays once, and it is chosen only while ATTACK_TICKS
     * is positive.
     */
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    @Nullable private UUID targetUuid;
    /**
     * This is compared directly with f_19797_ rather than offset from it, so it acts as an age
     * limit.
     */
    private int eventLifetime = 400;
    /**
     * This makes the chase sound start once per chase. It is saved so a reload does not replay the
     * sound.
     */
    private boolean chaseSoundPlayed;

    public TwistedMalformedPigEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 48.0D)
                .m_22268_(Attributes.f_22279_, 0.31D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22278_, 0.85D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(EVENT_MODE, MODE_IDLE);
        this.f_19804_.m_135372_(ATTACK_TICKS, 0);
        this.f_19804_.m_135372_(RENDER_SCALE, 1.0F);
    }

    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // MeleeAttackGoal at priority 1 is what leads to m_7327_, which starts the attack
        // animation.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.25D, true));
    }

    /**
     * The lifetime is stored as given. Because f_19797_ is not reset here, the lifetime is
     * measured against the pig's existing age; configureIdleStare behaves the same way.
     */
    public void configureFeeding(ServerPlayer target, int lifetimeTicks) {
        this.targetUuid = target.m_20148_();
        this.eventLifetime = lifetimeTicks;
        this.f_19804_.m_135381_(EVENT_MODE, MODE_EATING);
        m_21557_(true);
        m_21530_();
    }

    public void setRenderScale(float scale) {
        // Small values are clamped, so 0.1 becomes 0.25, while anything at or above 0.25 passes
        // through unchanged.
        this.f_19804_.m_135381_(RENDER_SCALE, Math.max(0.25F, scale));
    }

    public float getRenderScale() {
        return this.f_19804_.m_135370_(RENDER_SCALE);
    }

    /**
     * The attribute base and the current health are set to the same value, so the pig starts the
     * event at full health for that value.
     */
    public void setEventHealth(double health) {
        m_21051_(Attributes.f_22276_).m_22100_(health);
        m_21153_((float)health);
    }

    /**
     * f_19797_ is zeroed last, so the lifetime counts from this call: a lifetime of 300 means
     * removal 300 ticks later. The target also goes to m_6710_ for the melee goal, and clearing
     * chaseSoundPlayed lets the sound fire on the first chase tick.
     */
    public void configureChase(ServerPlayer target, int lifetimeTicks) {
        this.targetUuid = target.m_20148_();
        this.eventLifetime = lifetimeTicks;
        this.f_19804_.m_135381_(EVENT_MODE, MODE_CHASE);
        m_21557_(false);
        m_21530_();
        m_21051_(Attributes.f_22279_).m_22100_(0.36D);
        m_6710_(target);
        this.chaseSoundPlayed = false;
        this.f_19797_ = 0;
    }

    public void configureIdleStare(ServerPlayer target, int lifetimeTicks) {
        this.targetUuid = target.m_20148_();
        this.eventLifetime = lifetimeTicks;
        this.f_19804_.m_135381_(EVENT_MODE, MODE_STARE);
        m_21557_(true);
        m_21530_();
    }

    /**
     * This runs on the server only. Expiry comes first and sends the stop-sound message before
     * removal. The attack timer then drops by one per tick until it reaches 0.
     */
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;

        if (this.f_19797_ >= this.eventLifetime) {
            ModNetworking.sendStopEntitySound(this);
            m_146870_();
            return;
        }

        int attackTicks = this.f_19804_.m_135370_(ATTACK_TICKS);
        if (attackTicks > 0) this.f_19804_.m_135381_(ATTACK_TICKS, attackTicks - 1);

        ServerPlayer target = getTargetPlayer();
        int mode = this.f_19804_.m_135370_(EVENT_MODE);
        if (mode == MODE_EATING) tickEating(target);
        else if (mode == MODE_CHASE) tickChase(target);
        else if (mode == MODE_STARE) tickStare(target);
    }

    /**
     * Each tick the pig holds still and turns slowly (3.5) toward the player. The EATING loop is
     * chosen by animationPredicate from the mode, not here.
     */
    private void tickEating(@Nullable ServerPlayer target) {
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        if (target != null) lookAtTarget(target, 3.5F);
    }

    /**
     * Losing the player ends the event the same way expiry does, stop-sound message included. On
     * the first chase tick only, the sound goes out through ModNetworking along with eventLifetime
     * and is also played through the level. After that, the target and the path at 1.35 are
     * refreshed every tick.
     */
    private void tickChase(@Nullable ServerPlayer target) {
        if (target == null) {
            ModNetworking.sendStopEntitySound(this);
            m_146870_();
            return;
        }
        if (!this.chaseSoundPlayed) {
            this.chaseSoundPlayed = true;
            SoundEvent sound = ModSounds.TWISTED_MALFORMED_PIG_CHASE_1.get();
            if (m_9236_() instanceof ServerLevel) {
                ModNetworking.sendEntitySound(this, sound, 1.35F, 1.0F, this.eventLifetime);
            }
            m_9236_().m_5594_(null, m_20183_(), sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        m_6710_(target);
        lookAtTarget(target, 10.0F);
        m_21573_().m_5624_(target, 1.35D);
    }

    /**
     * This matches tickEating except for the faster turn (12.0), so the stare settles on the
     * player sooner.
     */
    private void tickStare(@Nullable ServerPlayer target) {
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        if (target != null) lookAtTarget(target, 12.0F);
    }

    /**
     * This opens a 12-tick window before the hit resolves. With the per-tick decrement in m_8119_,
     * the ATTACK animation stays selected for about 12 ticks after each attack.
     */
    public boolean m_7327_(Entity target) {
        this.f_19804_.m_135381_(ATTACK_TICKS, 12);
        return super.m_7327_(target);
    }

    // Only vulnerable while chasing
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage reaches super only in chase mode; in the eating, staring and idle modes the call
        // returns false.
        return this.f_19804_.m_135370_(EVENT_MODE) == MODE_CHASE && super.m_6469_(source, amount);
    }

    /**
     * This returns false for every distance, leaving removal to the lifetime and target checks.
     */
    public boolean m_6785_(double distance) {
        return false;
    }

    /**
     * The yaw is computed as in MalformedPigEntity.lookAtTarget, but the turn step is passed in by
     * each mode: 3.5 when eating, 10.0 when chasing and 12.0 when staring.
     */
    private void lookAtTarget(Player player, float turnSpeed) {
        double dx = player.m_20185_() - m_20185_();
        double dz = player.m_20189_() - m_20189_();
        float targetYaw = (float)(Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
        m_146922_(Mth.m_14148_(m_146908_(), targetYaw, turnSpeed));
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
        m_21563_().m_24960_(player, 30.0F, 30.0F);
    }

    /**
     * The UUID lookup applies the same player-list and same-level checks as MalformedPigEntity.
     * When the level is not a ServerLevel or no UUID is stored, it falls back to m_5448_(), but
     * only if that is a ServerPlayer.
     */
    @Nullable
    private ServerPlayer getTargetPlayer() {
        if (m_9236_() instanceof ServerLevel level && this.targetUuid != null) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(this.targetUuid);
            return player != null && player.m_9236_() == level ? player : null;
        }
        return m_5448_() instanceof ServerPlayer player ? player : null;
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(EVENT_MODE, tag.m_128451_("TwistedMode"));
        this.f_19804_.m_135381_(ATTACK_TICKS, tag.m_128451_("TwistedAttackTicks"));
        this.eventLifetime = tag.m_128451_("TwistedLifetime");
        // The age itself is restored because eventLifetime is compared with it directly. Example:
        // a saved lifetime of 600 and age of 450 leave 150 ticks after loading.
        this.f_19797_ = tag.m_128451_("TwistedAge");
        this.chaseSoundPlayed = tag.m_128471_("TwistedChaseSoundPlayed");
        // A missing key falls back to 1.0, the same default that m_8097_ defines.
        this.f_19804_.m_135381_(RENDER_SCALE, tag.m_128441_("TwistedRenderScale") ? tag.m_128457_("TwistedRenderScale") : 1.0F);
        if (tag.m_128403_("TwistedTarget")) this.targetUuid = tag.m_128342_("TwistedTarget");
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("TwistedMode", this.f_19804_.m_135370_(EVENT_MODE));
        tag.m_128405_("TwistedAttackTicks", this.f_19804_.m_135370_(ATTACK_TICKS));
        tag.m_128405_("TwistedLifetime", this.eventLifetime);
        tag.m_128405_("TwistedAge", this.f_19797_);
        tag.m_128379_("TwistedChaseSoundPlayed", this.chaseSoundPlayed);
        tag.m_128350_("TwistedRenderScale", getRenderScale());
        if (this.targetUuid != null) tag.m_128362_("TwistedTarget", this.targetUuid);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller uses a 3-tick transition between animations, shorter than the 5 used by
        // MalformedPigEntity.
        controllers.add(new AnimationController(this, "main", 3, this::animationPredicate));
    }

    /**
     * The checks run in order: attack timer, then eating mode, then horizontal motion over 0.003,
     * then IDLE. So an attack shows even while the pig is eating or moving.
     */
    private PlayState animationPredicate(AnimationState<TwistedMalformedPigEntity> state) {
        if (this.f_19804_.m_135370_(ATTACK_TICKS) > 0) state.setAndContinue(ATTACK);
        else if (this.f_19804_.m_135370_(EVENT_MODE) == MODE_EATING) state.setAndContinue(EATING);
        else if (m_20184_().m_165925_() > 0.003D) state.setAndContinue(WALK);
        else state.setAndContinue(IDLE);
        return PlayState.CONTINUE;
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
