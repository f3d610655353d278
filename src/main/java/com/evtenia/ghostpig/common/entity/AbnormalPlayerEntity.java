/*
 * Mob that fixes on one player by UUID and runs a small state machine in m_8107_, only where
 * f_46443_ is false. bindTarget records the player, builds a Component from their profile name and
 * puts AbnormalPigHeadItem.createVisual() in the head slot. If the target is missing, in another
 * level or not alive, the mob vanishes. Normally it turns toward the target, twitches randomly and
 * vanishes after being stared at; startHeadEasterEgg instead makes it approach, drop a head, enter
 * clone mode, then walk away and vanish. Counters and synced flags are saved to and loaded from
 * NBT.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.common.item.AbnormalPigHeadItem;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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

public class AbnormalPlayerEntity extends PathfinderMob implements GeoEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    /**
     * Synced copy of the target UUID, read through getSyncedTargetUuid; stays empty until
     * bindTarget or a load supplies one.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID =
            SynchedEntityData.m_135353_(AbnormalPlayerEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Set once the head has been dropped; while it is true startHeadEasterEgg refuses to start.
     */
    private static final EntityDataAccessor<Boolean> CLONE_MODE =
            SynchedEntityData.m_135353_(AbnormalPlayerEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Target UUID used by getTargetPlayer; while null the next server m_8107_ makes the mob
     * vanish.
     */
    @Nullable
    private UUID targetUuid;
    /**
     * Rises by 1 on each tick the target looks and falls by 2 on other ticks, floored at 0;
     * reaching 100 makes the mob vanish.
     */
    private int lookedTicks;
    /**
     * Counts down each normal tick; after a twitch it is reset to 12 plus m_188503_(34).
     */
    private int twitchCooldown = 20;
    /**
     * 0 means normal behaviour, 1 means approaching to hand over the head, and 2 means walking
     * away before vanishing; easterEggTicks counts ticks within the current state and restarts at
     * 0 on each change.
     */
    private int easterEggState;
    private int easterEggTicks;

    public AbnormalPlayerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.22D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    /**
     * The UUID goes into both the field and TARGET_UUID, because getTargetPlayer reads the field
     * while getSyncedTargetUuid reads the synced entry.
     */
    public void bindTarget(Player player) {
        this.targetUuid = player.m_20148_();
        this.f_19804_.m_135381_(TARGET_UUID, Optional.of(player.m_20148_()));
        this.m_6593_(Component.m_237113_(player.m_36316_().getName()));
        this.m_20340_(true);
        this.m_8061_(EquipmentSlot.HEAD, AbnormalPigHeadItem.createVisual());
        this.m_21409_(EquipmentSlot.HEAD, 0.0F);
    }

    /**
     * Starts only when f_46443_ is false, no sequence is running and clone mode is off, and
     * reports whether it started; it rebinds to this player so the approach targets them.
     */
    public boolean startHeadEasterEgg(ServerPlayer player) {
        if (this.m_9236_().f_46443_ || this.easterEggState != 0 || this.isCloneMode()) {
            return false;
        }
        bindTarget(player);
        this.lookedTicks = 0;
        this.easterEggState = 1;
        this.easterEggTicks = 0;
        return true;
    }

    public boolean isCloneMode() {
        return this.f_19804_.m_135370_(CLONE_MODE);
    }

    @Nullable
    public UUID getSyncedTargetUuid() {
        return this.f_19804_.m_135370_(TARGET_UUID).orElse(null);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below needs the server's player list, which getTargetPlayer reaches only
        // through a ServerLevel.
        if (this.m_9236_().f_46443_) {
            return;
        }

        ServerPlayer player = getTargetPlayer();
        if (player == null || !player.m_6084_()) {
            this.m_146870_();
            return;
        }

        this.m_21563_().m_148051_(player);
        // Turns at most 18 degrees per tick toward the player, on top of the look control above.
        rotateToward(player, 18.0F);
        // While the head sequence runs, staring and twitching are skipped.
        if (this.easterEggState > 0) {
            tickHeadEasterEgg(player);
            return;
        }

        // Vanishes once the target has stared at it long enough
        boolean looking = isPlayerLookingAt(player, 0.82D);
        if (looking) {
            this.lookedTicks++;
            if (this.lookedTicks >= 100) {
                this.m_146870_();
                return;
            }
        } else {
            // Decay is twice the growth: 60 looking ticks then 20 ticks away leave 60 − 40 = 20,
            // so 80 more looking ticks are needed to reach 100.
            this.lookedTicks = Math.max(0, this.lookedTicks - 2);
        }

        // The cooldown is reset before the direction check, so a skipped twitch still waits a full
        // new cooldown.
        if (--this.twitchCooldown <= 0) {
            this.twitchCooldown = 12 + this.f_19796_.m_188503_(34);
            Vec3 side = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0.0D, this.f_19796_.m_188500_() - 0.5D);
            // Skips the push when both random offsets are near 0.5, since normalizing a near-zero
            // vector gives no usable direction; otherwise it scales to 0.12 plus up to 0.16 and
            // sometimes adds 0.08 upward.
            if (side.m_82556_() > 0.001D) {
                side = side.m_82541_().m_82490_(0.12D + this.f_19796_.m_188500_() * 0.16D);
                this.m_20334_(side.f_82479_, this.f_19796_.m_188499_() ? 0.08D : 0.0D, side.f_82481_);
                this.f_19812_ = true;
            }
        }
    }

    private void tickHeadEasterEgg(ServerPlayer player) {
        this.easterEggTicks++;
        // State 1: walk up to the player and drop the head; state 2: walk away and vanish
        if (this.easterEggState == 1) {
            this.m_21573_().m_5624_(player, 1.05D);
            // The head is dropped once m_20280_ to the player is at most 6.25 (2.5 × 2.5) or after
            // 100 ticks of approach, whichever comes first.
            if (this.m_20280_(player) <= 6.25D || this.easterEggTicks >= 100) {
                ItemStack gift = AbnormalPigHeadItem.createFor(player);
                // Order matters: the gift is made for this player before the head slot is emptied
                // and CLONE_MODE is set, which blocks any later startHeadEasterEgg call.
                this.m_19983_(gift);
                this.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                this.f_19804_.m_135381_(CLONE_MODE, true);
                this.easterEggState = 2;
                this.easterEggTicks = 0;
                this.m_21573_().m_26573_();
            }
            return;
        }

        if (this.easterEggState == 2) {
            Vec3 away = this.m_20182_().m_82546_(player.m_20182_());
            // When mob and player almost share a spot there is no direction away from them, so a
            // vector built from the mob's own yaw, reversed, is used instead.
            if (away.m_165925_() < 0.001D) {
                away = Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(-1.0D);
            }
            // Flattened to the horizontal plane and pushed 12 blocks out. The path target is
            // rebuilt every tick from the current position, so the mob keeps moving away until it
            // vanishes at 80 ticks.
            away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
            Vec3 target = this.m_20182_().m_82549_(away.m_82490_(12.0D));
            this.m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.25D);
            if (this.easterEggTicks >= 80) {
                this.m_146870_();
            }
        }
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only Target is checked for presence; a mob loaded without it has no targetUuid and
        // vanishes on its first server tick, while a saved easter-egg state resumes where it
        // stopped.
        if (tag.m_128403_("Target")) {
            this.targetUuid = tag.m_128342_("Target");
            this.f_19804_.m_135381_(TARGET_UUID, Optional.of(this.targetUuid));
        }
        this.lookedTicks = tag.m_128451_("LookedTicks");
        this.twitchCooldown = tag.m_128451_("TwitchCooldown");
        this.easterEggState = tag.m_128451_("EasterEggState");
        this.easterEggTicks = tag.m_128451_("EasterEggTicks");
        this.f_19804_.m_135381_(CLONE_MODE, tag.m_128471_("CloneMode"));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only when bound, which matches the presence check on load.
        if (this.targetUuid != null) {
            tag.m_128362_("Target", this.targetUuid);
        }
        tag.m_128405_("LookedTicks", this.lookedTicks);
        tag.m_128405_("TwitchCooldown", this.twitchCooldown);
        tag.m_128405_("EasterEggState", this.easterEggState);
        tag.m_128405_("EasterEggTicks", this.easterEggTicks);
        tag.m_128379_("CloneMode", this.isCloneMode());
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are no target and clone mode off until bindTarget or a load changes them.
        this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
        this.f_19804_.m_135372_(CLONE_MODE, false);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 5 is the transition time in ticks when the predicate switches between WALK and IDLE.
        controllers.add(new AnimationController<>(this, "main", 5, this::animationPredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    private PlayState animationPredicate(AnimationState<AbnormalPlayerEntity> state) {
        // Picks WALK when the m_165925_ value of m_20184_ is above 0.002, otherwise IDLE.
        state.setAndContinue(this.m_20184_().m_165925_() > 0.002D ? WALK : IDLE);
        return PlayState.CONTINUE;
    }

    @Nullable
    private ServerPlayer getTargetPlayer() {
        if (this.m_9236_() instanceof ServerLevel level) {
            ServerPlayer player = this.targetUuid == null ? null : level.m_7654_().m_6846_().m_11259_(this.targetUuid);
            // A player found on the server but in a different level counts as missing, so the mob
            // vanishes.
            return player != null && player.m_9236_() == level ? player : null;
        }
        return null;
    }

    private boolean isPlayerLookingAt(Player player, double dot) {
        // Aims at a point 0.62 of the mob's m_20206_ height above its position and measures to it
        // from player.m_146892_().
        Vec3 toEntity = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.62D, 0.0D).m_82546_(player.m_146892_());
        if (toEntity.m_82556_() <= 0.001D) {
            return false;
        }
        // For two unit vectors the dot product is the cosine of the angle between them, so 0.82
        // means within about 35 degrees; m_142582_ must also pass.
        return player.m_20154_().m_82541_().m_82526_(toEntity.m_82541_()) > dot && player.m_142582_(this);
    }

    private void rotateToward(Player player, float maxTurn) {
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // With the player almost straight above or below there is no horizontal angle to turn
        // toward.
        if (dx * dx + dz * dz < 0.001D) {
            return;
        }
        // atan2(dz, dx) is converted to degrees, then 90 is subtracted; a player due +Z (dx 0, dz
        // 1) gives 90 − 90 = 0.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F;
        // The limited result is written to all three rotation values so they stay equal.
        float rotated = Mth.m_14094_(this.m_146908_(), yaw, maxTurn);
        this.m_146922_(rotated);
        this.m_5616_(rotated);
        this.f_20883_ = rotated;
    }
}
