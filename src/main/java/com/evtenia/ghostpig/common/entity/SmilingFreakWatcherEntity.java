/*
 * Runs a GeckoLib-animated mob in one of two modes chosen by the synced PET flag. Outside pet
 * mode, m_8119_ keeps re-applying three flags and calls m_146870_ where f_46443_ is false, unless
 * markOwnerPanelSpawn or setPetOwner set ownerPanelSpawn; marked instances get the same call once
 * f_19797_ reaches LIFETIME_TICKS. setPetOwner switches to pet mode. From then m_8119_ hands off
 * to tickPet, which counts down the voice and advancement timers, follows the owner's latest
 * attack target, and follows or teleports to the owner unless the owner toggled PET_STAYING
 * through m_6071_. Most overrides refuse or do nothing unless isPet() holds, and ATTACK_TICKS
 * picks the attack animation.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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

public class SmilingFreakWatcherEntity extends PathfinderMob implements GeoEntity {
    /**
     * Compared with f_19797_ in m_8119_, so marked non-pet instances get m_146870_ once that count
     * reaches 60.
     */
    private static final int LIFETIME_TICKS = 60;
    /**
     * Value ATTACK_TICKS receives in m_7327_; tickPet lowers it by one per call, so the attack
     * animation is chosen for the next 14 tickPet calls.
     */
    private static final int PET_ATTACK_ANIMATION_TICKS = 14;
    /**
     * Both this initializer and setPetOwner start the countdown here, and tickPetLivingSound
     * pre-decrements, so a voice plays on every 500th call.
     */
    private static final int PET_LIVING_SOUND_INTERVAL_TICKS = 500;
    /**
     * Armed by setPetOwner; with the pre-decrement, the award check runs on the 400th
     * tickCreatorAdvancement call, which needs the owner to be found.
     */
    private static final int PET_CREATOR_ADVANCEMENT_TICKS = 400;
    private static final String MEET_CREATOR_ADVANCEMENT = "easter_egg/meet_creator";
    /**
     * Registered in m_8097_ with defaults false, false and 0, and read on both sides through
     * f_19804_.
     */
    private static final EntityDataAccessor<Boolean> PET = SynchedEntityData.m_135353_(SmilingFreakWatcherEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> PET_STAYING = SynchedEntityData.m_135353_(SmilingFreakWatcherEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.m_135353_(SmilingFreakWatcherEntity.class, EntityDataSerializers.f_135028_);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");

    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * m_7380_ does not save this, so a non-pet instance read back in starts with it false and is
     * removed on its first m_8119_ where f_46443_ is false.
     */
    private boolean ownerPanelSpawn;
    private UUID petOwner;
    /**
     * Last owner.m_21215_() value seen; it starts at 0 and lets updateOwnerAttackTarget act only
     * when that value changes.
     */
    private int lastOwnerAttackTimestamp;
    private int petLivingSoundTicks = PET_LIVING_SOUND_INTERVAL_TICKS;
    /**
     * -1 keeps the advancement timer off until setPetOwner arms it; creatorAdvancementChecked then
     * limits the check to one per setPetOwner.
     */
    private int creatorAdvancementTicks = -1;
    private boolean creatorAdvancementChecked;

    /**
     * Starts with the same three flags that m_8119_ re-applies in non-pet mode and that
     * setPetOwner and tickPet clear.
     */
    public SmilingFreakWatcherEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        m_21557_(true);
        m_20242_(true);
        f_19794_ = true;
        m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 400.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.85D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(PET, false);
        f_19804_.m_135372_(PET_STAYING, false);
        f_19804_.m_135372_(ATTACK_TICKS, 0);
    }

    @Override
    protected void m_8099_() {
        // FloatGoal at priority 0 comes ahead of the melee goal at 2; in this class a target is
        // set only through updateOwnerAttackTarget.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.25D, true));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Returning here keeps pets out of the lifetime removal below.
        if (isPet()) {
            tickPet();
            return;
        }

        // Re-applied on every non-pet call, so a change made elsewhere lasts at most one call.
        f_19794_ = true;
        m_21557_(true);
        m_20242_(true);
        if (!m_9236_().f_46443_ && !ownerPanelSpawn) {
            m_146870_();
            return;
        }

        if (!m_9236_().f_46443_ && f_19797_ >= LIFETIME_TICKS) {
            m_146870_();
        }
    }

    public void markOwnerPanelSpawn() {
        ownerPanelSpawn = true;
    }

    /**
     * A null owner still makes a pet, but getPetOwnerPlayer then returns null and tickPet only
     * stops navigation. The persistent-data keys match the ones m_7380_ writes, and both timers
     * restart on each call.
     */
    public void setPetOwner(UUID owner) {
        ownerPanelSpawn = true;
        petOwner = owner;
        f_19804_.m_135381_(PET, true);
        m_21557_(false);
        m_20242_(false);
        f_19794_ = false;
        m_21153_(m_21233_());
        m_21530_();
        petLivingSoundTicks = PET_LIVING_SOUND_INTERVAL_TICKS;
        creatorAdvancementTicks = PET_CREATOR_ADVANCEMENT_TICKS;
        creatorAdvancementChecked = false;
        if (owner != null) {
            getPersistentData().m_128362_("GhostpigPetOwner", owner);
        }
        getPersistentData().m_128379_("GhostpigPet", true);
    }

    public boolean isPet() {
        return f_19804_.m_135370_(PET);
    }

    /**
     * False for a null owner or a non-pet, even if petOwner matches.
     */
    public boolean isPetOwnedBy(UUID owner) {
        return owner != null && isPet() && owner.equals(petOwner);
    }

    public UUID getPetOwnerUuid() {
        return petOwner;
    }

    public boolean isPetStaying() {
        return f_19804_.m_135370_(PET_STAYING);
    }

    private void tickPet() {
        ownerPanelSpawn = true;
        f_19794_ = false;
        m_21557_(false);
        m_20242_(false);
        // The flags above are cleared on both sides; everything after runs only where f_46443_ is
        // false.
        if (m_9236_().f_46443_) {
            return;
        }

        // Runs before the owner lookup, so voices continue while the owner is absent.
        tickPetLivingSound();

        int attackTicks = f_19804_.m_135370_(ATTACK_TICKS);
        if (attackTicks > 0) {
            f_19804_.m_135381_(ATTACK_TICKS, attackTicks - 1);
        }

        // Drops any player target on every call, whatever set it.
        if (m_5448_() instanceof Player) {
            m_6710_(null);
        }

        ServerPlayer owner = getPetOwnerPlayer();
        // An owner who is offline or in another level stops navigation and skips the advancement
        // and following steps.
        if (owner == null) {
            m_21573_().m_26573_();
            return;
        }
        // Counts down even while staying.
        tickCreatorAdvancement(owner);

        if (isPetStaying()) {
            m_6710_(null);
            m_21573_().m_26573_();
            return;
        }

        updateOwnerAttackTarget(owner);
        // Re-checks the current target every call, so one that died or left the level is dropped.
        if (m_5448_() != null && !isValidPetTarget(owner, m_5448_())) {
            m_6710_(null);
        }

        // squared distance to the owner
        double distance = m_20280_(owner);
        // 256 is 16 squared, so the pet teleports when more than 16 blocks away; above 10 (about
        // 3.16 blocks) with no target it paths to the owner at speed 1.2. Example: an owner 5
        // blocks off gives 25, so it walks.
        if (distance > 256.0D) {
            teleportNearOwner(owner);
        } else if (distance > 10.0D && m_5448_() == null) {
            m_21573_().m_5624_(owner, 1.2D);
        }
    }

    private ServerPlayer getPetOwnerPlayer() {
        // The owner is looked up by petOwner through the server, and anyone in a different level
        // from this entity counts as absent.
        if (m_9236_() instanceof ServerLevel serverLevel && petOwner != null) {
            ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(petOwner);
            return owner != null && owner.m_9236_() == serverLevel ? owner : null;
        }
        return null;
    }

    private void updateOwnerAttackTarget(ServerPlayer owner) {
        int timestamp = owner.m_21215_();
        // An unchanged timestamp leaves the current target alone; an invalid new target is ignored
        // rather than clearing it.
        if (timestamp == lastOwnerAttackTimestamp) {
            return;
        }

        lastOwnerAttackTimestamp = timestamp;
        LivingEntity target = owner.m_21214_();
        if (isValidPetTarget(owner, target)) {
            m_6710_(target);
        }
    }

    /**
     * Excludes every player, not only the owner; m_6779_ repeats the pet and player checks and
     * adds the inherited ones.
     */
    private boolean isValidPetTarget(ServerPlayer owner, LivingEntity target) {
        return target != null
                && target != this
                && target != owner
                && !(target instanceof Player)
                && target.m_6084_()
                && target.m_9236_() == m_9236_()
                && m_6779_(target);
    }

    /**
     * Flattens the owner's m_20154_ to the XZ plane; when it is nearly vertical (squared length
     * under 0.001) it falls back to Vec3.m_82498_ with pitch 0 and the owner's m_146908_. The side
     * vector (-z, 0, x) turns the flattened look a quarter turn, so the pet lands 1.8 blocks to
     * one side at the owner's Y. Example: look (0, 0, 1) gives side (-1, 0, 0), so x becomes owner
     * x minus 1.8.
     */
    private void teleportNearOwner(ServerPlayer owner) {
        Vec3 look = owner.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontal.m_82556_() < 0.001D) {
            horizontal = Vec3.m_82498_(0.0F, owner.m_146908_());
        }
        horizontal = horizontal.m_82541_();
        Vec3 side = new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_).m_82541_();
        Vec3 position = owner.m_20182_().m_82549_(side.m_82490_(1.8D));
        m_6021_(position.f_82479_, owner.m_20186_(), position.f_82481_);
        m_21573_().m_26573_();
    }

    private void tickPetLivingSound() {
        if (--petLivingSoundTicks > 0) {
            return;
        }

        petLivingSoundTicks = PET_LIVING_SOUND_INTERVAL_TICKS;
        // Pitch is 0.88 plus 0.18 times the random float.
        playPetVoice(randomPetVoice(), 0.68F, 0.88F + f_19796_.m_188501_() * 0.18F);
    }

    /**
     * A random boolean picks one of the two voices.
     */
    private SoundEvent randomPetVoice() {
        return f_19796_.m_188499_()
                ? ModSounds.I_VE_BEEN_WATCHING_YOU.get()
                : ModSounds.YOUR_NOT_ALONE.get();
    }

    private void playPetVoice(SoundEvent sound, float volume, float pitch) {
        m_9236_().m_6263_(null, m_20185_(), m_20186_() + 0.65D, m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private void tickCreatorAdvancement(ServerPlayer owner) {
        if (creatorAdvancementChecked || creatorAdvancementTicks < 0) {
            return;
        }

        if (--creatorAdvancementTicks > 0) {
            return;
        }

        // Set even when the award is skipped, so a dead or removed pet does not retry.
        creatorAdvancementChecked = true;
        if (m_6084_() && !m_213877_()) {
            award(owner, MEET_CREATOR_ADVANCEMENT);
        }
    }

    private void award(ServerPlayer player, String path) {
        // An id that resolves to no advancement is skipped silently; otherwise the criterion named
        // "unlocked" is granted.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(GhostPigMod.id(path));
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "unlocked");
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Only main-hand interactions with a pet are handled here; all others go to super.
        if (!isPet() || hand != InteractionHand.MAIN_HAND) {
            return super.m_6071_(player, hand);
        }

        if (!(player instanceof ServerPlayer serverPlayer) || !isPetOwnedBy(serverPlayer.m_20148_())) {
            // Non-owners are answered without changing anything.
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        // Each owner interaction flips PET_STAYING and drops target and path, so the pet stops at
        // once; the voice pitch is 0.9 when staying and 1.0 when following.
        boolean staying = !isPetStaying();
        f_19804_.m_135381_(PET_STAYING, staying);
        m_6710_(null);
        m_21573_().m_26573_();
        playPetVoice(staying ? ModSounds.I_VE_BEEN_WATCHING_YOU.get() : ModSounds.YOUR_NOT_ALONE.get(), 0.86F, staying ? 0.9F : 1.0F);
        serverPlayer.m_5661_(Component.m_237113_(staying ? "Smiling Freak is watching here." : "Smiling Freak follows you again."), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Non-pets and players fail here, which isValidPetTarget relies on.
        return isPet() && !(target instanceof Player) && super.m_6779_(target);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // A player target is refused and dropped before ATTACK_TICKS is set, so no attack
        // animation plays.
        if (target instanceof Player) {
            m_6710_(null);
            return false;
        }

        f_19804_.m_135381_(ATTACK_TICKS, PET_ATTACK_ANIMATION_TICKS);
        m_6674_(InteractionHand.MAIN_HAND);
        return super.m_7327_(target);
    }

    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        // Non-pets return false without reaching super.
        return isPet() && super.m_6469_(damageSource, amount);
    }

    @Override
    public boolean m_6094_() {
        return isPet() && super.m_6094_();
    }

    @Override
    public boolean m_6087_() {
        return isPet();
    }

    @Override
    public boolean m_5829_() {
        return isPet();
    }

    @Override
    public void m_7334_(Entity entity) {
        if (isPet()) {
            super.m_7334_(entity);
        }
    }

    @Override
    public void m_5997_(double x, double y, double z) {
        if (isPet()) {
            super.m_5997_(x, y, z);
        }
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false for every distance.
        return false;
    }

    @Override
    public boolean m_20223_(CompoundTag tag) {
        // shouldSavePet returns false here, so this returns false unless a subclass overrides it.
        return isPet() && shouldSavePet() && super.m_20223_(tag);
    }

    protected boolean shouldSavePet() {
        return false;
    }

    protected boolean shouldRestoreSavedPet() {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Same keys setPetOwner mirrors into getPersistentData(), read back by m_7378_.
        tag.m_128379_("GhostpigPet", isPet());
        if (petOwner != null) {
            tag.m_128362_("GhostpigPetOwner", petOwner);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Needs both the saved flag and shouldRestoreSavedPet, which is false here; setPetOwner
        // then restarts the timers rather than restoring them, and a missing owner key gives a
        // null owner.
        if (tag.m_128471_("GhostpigPet") && shouldRestoreSavedPet()) {
            UUID owner = tag.m_128403_("GhostpigPetOwner") ? tag.m_128342_("GhostpigPetOwner") : null;
            setPetOwner(owner);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 3 is GeckoLib's transition length between animations.
        controllers.add(new AnimationController<>(this, "controller", 3, this::animationPredicate));
    }

    private PlayState animationPredicate(AnimationState<SmilingFreakWatcherEntity> state) {
        // Attack wins over walking and walking over idle; ATTACK_TICKS is synced data, so the
        // animation side sees the counter set in m_7327_.
        if (f_19804_.m_135370_(ATTACK_TICKS) > 0) {
            state.setAnimation(ATTACK);
            return PlayState.CONTINUE;
        }

        if (state.isMoving()) {
            state.setAnimation(WALK);
            return PlayState.CONTINUE;
        }

        state.setAnimation(IDLE);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }
}
