/*
 * Runs a GeckoLib-animated pathfinding mob that is put into one of four timed event modes aimed at
 * one player, and removes itself once that mode's deadline passes. A configure* call records the
 * player's UUID, turns the lifetime into a deadline on f_19797_, writes the mode into synced
 * entity data and sets the m_21557_ and m_20242_ flags. After that, each server tick m_8119_ looks
 * the player up again and hands off to the matching tick* method. The same synced mode decides in
 * m_6469_ whether damage is accepted and in animationPredicate whether the walk or idle loop
 * plays. m_7380_ and m_7378_ carry the mode, remaining lifetime, cooldown and target across saves.
 */
package com.evtenia.ghostpig.common.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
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

public class MalformedPigEntity extends PathfinderMob implements GeoEntity {
    /**
     * The mode lives in synced entity data rather than in a plain field, so animationPredicate
     * reads the same value that the server-side tick logic wrote.
     */
    private static final EntityDataAccessor<Integer> EVENT_MODE = SynchedEntityData.m_135353_(MalformedPigEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * These are the mode codes stored in EVENT_MODE. MODE_AMBIENT is the default set in m_8097_
     * and has no tick branch, so an unconfigured pig only counts toward its deadline.
     */
    private static final int MODE_AMBIENT = 0;
    private static final int MODE_WATCHING = 1;
    private static final int MODE_RUNNING = 2;
    private static final int MODE_FLOATING = 3;
    private static final int MODE_STILL = 4;
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private UUID targetUuid;
    /**
     * This is a deadline compared against f_19797_. The configure methods replace the default 400
     * with f_19797_ plus the requested ticks.
     */
    private int eventLifetime = 400;
    /**
     * This counts the ticks left before tickRunning may deal another hit, and only that method
     * counts it down.
     */
    private int attackCooldown;

    public MalformedPigEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        m_21530_();
    }

    /**
     * These are the base attribute values. configureRunning later raises the f_22279_ base from
     * 0.27 to 0.42, and only for the running mode.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.55D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(EVENT_MODE, MODE_AMBIENT);
    }

    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new RandomStrollGoal(this, 0.75D));
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
    }

    /**
     * Each configure method sets the same three fields and differs only in the mode, the two
     * boolean flags and, for running, the attribute change. Example: called when f_19797_ is 100
     * with lifetimeTicks 200, the pig is removed on the first tick where f_19797_ reaches 300.
     */
    public void configureWatching(ServerPlayer target, int lifetimeTicks) {
        this.targetUuid = target.m_20148_();
        this.eventLifetime = this.f_19797_ + lifetimeTicks;
        this.f_19804_.m_135381_(EVENT_MODE, MODE_WATCHING);
        m_21557_(true);
        m_20242_(false);
        m_21530_();
    }

    public void configureRunning(ServerPlayer target, int lifetimeTicks) {
        this.targetUuid = target.m_20148_();
        this.eventLifetime = this.f_19797_ + lifetimeTicks;
        this.f_19804_.m_135381_(EVENT_MODE, MODE_RUNNING);
        m_21557_(false);
        m_20242_(false);
        m_21530_();
        // This sets the base value, so the change lasts for the rest of this entity's life and is
        // not undone when the mode ends.
        m_21051_(Attributes.f_22279_).m_22100_(0.42D);
    }

    public void configureFloating(ServerPlayer target, int lifetimeTicks) {
        this.targetUuid = target.m_20148_();
        this.eventLifetime = this.f_19797_ + lifetimeTicks;
        this.f_19804_.m_135381_(EVENT_MODE, MODE_FLOATING);
        m_21557_(true);
        m_20242_(true);
        m_21530_();
    }

    public void configureStill(ServerPlayer target, int lifetimeTicks) {
        this.targetUuid = target.m_20148_();
        this.eventLifetime = this.f_19797_ + lifetimeTicks;
        this.f_19804_.m_135381_(EVENT_MODE, MODE_STILL);
        m_21557_(true);
        m_20242_(false);
        m_21530_();
    }

    /**
     * Everything after super runs on the server only. Expiry is checked before the mode dispatch,
     * so a pig past its deadline does no mode work on its last tick. The target is looked up fresh
     * every tick, so a player who leaves or changes level yields null.
     */
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            return;
        }
        if (this.f_19797_ >= this.eventLifetime) {
            m_146870_();
            return;
        }
        int mode = this.f_19804_.m_135370_(EVENT_MODE);
        ServerPlayer target = getTargetPlayer();
        if (mode == MODE_WATCHING) {
            tickWatching(target);
        } else if (mode == MODE_RUNNING) {
            tickRunning(target);
        } else if (mode == MODE_FLOATING) {
            tickFloating(target);
        } else if (mode == MODE_STILL) {
            tickStill(target);
        }
    }

    /**
     * Each tick this cancels movement, turns toward the player and, while in range, reapplies two
     * effects with all display flags off. Their 25- and 45-tick durations outlast one tick, so the
     * effects linger briefly after the player steps out of range.
     */
    private void tickWatching(@Nullable ServerPlayer target) {
        stopInPlace();
        if (target == null)
            return;
        lookAtTarget(target);
        // Effects only apply within 16 blocks (squared distance)
        if (m_20280_(target) > 256.0D)
            return;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 9, false, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 45, 0, false, false, false));
    }

    /**
     * A missing target ends the pig the same way expiry does. Otherwise it paths toward the player
     * at 1.35 and, when under 3.0 on the same distance measure as the watching range, reapplies an
     * effect and hits once the cooldown is spent. Example: a hit sets the cooldown to 20 and the
     * next 20 ticks bring it back to 0, so contact gives at most one hit per 20 ticks, each worth
     * the f_22281_ value (3.0 from createAttributes).
     */
    private void tickRunning(@Nullable ServerPlayer target) {
        if (target == null) {
            m_146870_();
            return;
        }
        if (this.attackCooldown > 0)
            this.attackCooldown--;
        lookAtTarget(target);
        m_21573_().m_5624_(target, 1.35D);
        if (m_20280_(target) >= 3.0D)
            return;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 25, 0, false, false, false));
        if (this.attackCooldown <= 0) {
            this.attackCooldown = 20;
            target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
        }
    }

    /**
     * This reapplies m_20242_(true) on every tick instead of relying only on the call made in
     * configureFloating.
     */
    private void tickFloating(@Nullable ServerPlayer target) {
        stopInPlace();
        m_20242_(true);
        if (target != null)
            lookAtTarget(target);
    }

    private void tickStill(@Nullable ServerPlayer target) {
        stopInPlace();
        if (target != null)
            lookAtTarget(target);
    }

    /**
     * Used by all three stationary modes, it stops the path, zeroes the motion vector and sets
     * f_19812_. Running it every tick cancels any push received since the previous tick.
     */
    private void stopInPlace() {
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
    }

    /**
     * The yaw comes from the horizontal offset only: atan2 of dz and dx, scaled by
     * 57.2957763671875 (degrees per radian) and shifted by 90. The new yaw is approached from the
     * current one through m_14148_ with 8.0F, so a large turn spreads over several ticks. The body
     * and head fields are then copied from it so all three stay aligned.
     */
    public void lookAtTarget(Player player) {
        double dx = player.m_20185_() - m_20185_();
        double dz = player.m_20189_() - m_20189_();
        float targetYaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
        m_146922_(Mth.m_14148_(m_146908_(), targetYaw, 8.0F));
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
        m_21563_().m_24960_(player, 30.0F, 30.0F);
    }

    /**
     * This turns the same way as lookAtTarget but toward a fixed point, uses 12.0F instead of
     * 8.0F, and gives the look control the full x, y and z.
     */
    public void lookAtPosition(Vec3 pos) {
        double dx = pos.f_82479_ - m_20185_();
        double dz = pos.f_82481_ - m_20189_();
        float targetYaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
        m_146922_(Mth.m_14148_(m_146908_(), targetYaw, 12.0F));
        this.f_20883_ = m_146908_();
        this.f_20885_ = m_146908_();
        m_21563_().m_24950_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 30.0F, 30.0F);
    }

    /**
     * This returns null when no UUID is stored, the player list has no such player, or the player
     * is in another level. Each mode handles null in its own way: running removes the pig, while
     * the other modes just skip turning.
     */
    @Nullable
    private ServerPlayer getTargetPlayer() {
        if (m_9236_() instanceof ServerLevel level && this.targetUuid != null) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(this.targetUuid);
            return player != null && player.m_9236_() == level ? player : null;
        }
        return null;
    }

    // Only vulnerable while in the ambient mode
    public boolean m_6469_(DamageSource source, float amount) {
        // The && short-circuits, so in any mode other than ambient the damage never reaches super
        // and the call returns false.
        return (this.f_19804_.m_135370_(EVENT_MODE).intValue() == MODE_AMBIENT
                && super.m_6469_(source, amount));
    }

    /**
     * This returns false for every distance, so distance alone never removes the pig; only the
     * deadline or a lost running target does.
     */
    public boolean m_6785_(double distance) {
        return false;
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(EVENT_MODE, tag.m_128451_("MalformedMode"));
        // The saved deadline is rebased on the current counter. Example: a saved lifetime of 400
        // and age of 150 leave 250 ticks, so with f_19797_ at 0 after loading the new deadline is
        // 250.
        this.eventLifetime = this.f_19797_ + tag.m_128451_("MalformedLifetime") - tag.m_128451_("MalformedAge");
        this.attackCooldown = tag.m_128451_("MalformedAttackCooldown");
        if (tag.m_128403_("MalformedTarget"))
            this.targetUuid = tag.m_128342_("MalformedTarget");
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("MalformedMode",
                this.f_19804_.m_135370_(EVENT_MODE).intValue());
        tag.m_128405_("MalformedLifetime", this.eventLifetime);
        tag.m_128405_("MalformedAge", this.f_19797_);
        tag.m_128405_("MalformedAttackCooldown", this.attackCooldown);
        // The target is written only when set, which matches the m_128403_ check on load.
        if (this.targetUuid != null)
            tag.m_128362_("MalformedTarget", this.targetUuid);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the transition length in ticks when the controller switches animations.
        controllers.add(new AnimationController[] { new AnimationController(this, "main", 5, this::animationPredicate) });
    }

    /**
     * WALK plays only when horizontal motion exceeds 0.002 and the mode is ambient, running or an
     * unknown code. The watching, floating and still modes always show IDLE.
     */
    private PlayState animationPredicate(AnimationState<MalformedPigEntity> state) {
        int mode = this.f_19804_.m_135370_(EVENT_MODE).intValue();
        if (m_20184_().m_165925_() > 0.002D && mode != MODE_WATCHING && mode != MODE_FLOATING && mode != MODE_STILL) {
            state.setAndContinue(WALK);
        } else {
            state.setAndContinue(IDLE);
        }
        return PlayState.CONTINUE;
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }
}
