/*
 * A server-driven stalker mob that locks onto one player, chases them, performs a three-hit attack
 * up close and then either disappears or returns behind them. The tick method switches on a synced
 * phase value: distance chase and behind chase use tickChase, front attack uses
 * tickThreeHitAttack, and the waiting phase keeps the mob hidden until appearBehind runs. Target,
 * mode, phase, presence and a chase-sound block tick are synced entity data, so clients can read
 * them through the public query methods. phaseTicks is reset by every setPhase call and drives all
 * timing. The mob is removed through vanish when the chase times out, the attack ends or the
 * target is lost.
 */
package com.evtenia.ghostpig.v14.entity;

import com.evtenia.ghostpig.v14.V14Content;

import java.util.Optional;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CartoonCatEntity extends PathfinderMob {
    public static final int MODE_DISTANCE_CHASE = 0;
    public static final int MODE_FRONT_AND_BEHIND = 1;
    public static final int MODE_FRONT_ONLY = 2;
    private static final int PHASE_DISTANCE_CHASE = 0;
    private static final int PHASE_FRONT_ATTACK = 1;
    private static final int PHASE_WAITING_BEHIND = 2;
    private static final int PHASE_BEHIND_CHASE = 3;
    /**
     * 1200 ticks is 60 seconds at the standard 20 ticks per second. A chase phase that lasts that
     * long ends in vanish.
     */
    private static final int CHASE_DURATION_TICKS = 1200;

    /**
     * Each accessor is registered with a default in the synced-data setup below, so the getters
     * never miss a key.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET = SynchedEntityData.m_135353_(
            CartoonCatEntity.class,
            EntityDataSerializers.f_135041_
    );
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.m_135353_(
            CartoonCatEntity.class,
            EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(
            CartoonCatEntity.class,
            EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Boolean> PRESENT = SynchedEntityData.m_135353_(
            CartoonCatEntity.class,
            EntityDataSerializers.f_135035_
    );
    /**
     * Server tick count until which the chase sound is muted, so it does not overlap a laugh or
     * noise sound.
     */
    private static final EntityDataAccessor<Integer> CHASE_SOUND_BLOCKED_UNTIL = SynchedEntityData.m_135353_(
            CartoonCatEntity.class,
            EntityDataSerializers.f_135028_
    );

    private int phaseTicks;
    /**
     * Countdown timers are not saved, so after a reload they restart from these initial values.
     */
    private int laughSoundTicks = 600;
    private int noiseSoundTicks = 960;
    private int longSoundCooldown;
    private boolean disappearancePlayed;

    public CartoonCatEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // No experience reward, and the mob is marked persistent, so the normal despawn rules do
        // not remove it mid-encounter.
        this.f_21364_ = 0;
        this.m_21530_();
    }

    /**
     * Health 650, speed 0.192, attack damage 6 per hit, follow range 96 and knockback resistance
     * 0.85.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 650.0D)
                .m_22268_(Attributes.f_22279_, 0.192D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22278_, 0.85D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(TARGET, Optional.empty());
        this.f_19804_.m_135372_(MODE, MODE_DISTANCE_CHASE);
        this.f_19804_.m_135372_(PHASE, PHASE_DISTANCE_CHASE);
        this.f_19804_.m_135372_(PRESENT, Boolean.TRUE);
        this.f_19804_.m_135372_(CHASE_SOUND_BLOCKED_UNTIL, 0);
    }

    // No goals: movement and attacks are driven directly from the tick method.
    @Override
    protected void m_8099_() {
    }

    /**
     * Must run after spawning, or the first tick falls back to the nearest player. Mode is clamped
     * to 0..2, but the phase is chosen from the raw value, so any requestedMode other than 0 (even
     * -1) starts with the attack. Health is refilled to the maximum.
     */
    public void configure(ServerPlayer target, int requestedMode) {
        this.f_19804_.m_135381_(TARGET, Optional.of(target.m_20148_()));
        this.f_19804_.m_135381_(MODE, Mth.m_14045_(requestedMode, MODE_DISTANCE_CHASE, MODE_FRONT_ONLY));
        this.setPhase(requestedMode == MODE_DISTANCE_CHASE ? PHASE_DISTANCE_CHASE : PHASE_FRONT_ATTACK);
        this.laughSoundTicks = 600;
        // nextInt(241) returns 0..240, so the first noise comes 960 to 1200 ticks in.
        this.noiseSoundTicks = 960 + this.f_19796_.m_188503_(241);
        this.m_21153_(this.m_21233_());
    }

    public boolean targets(Player player) {
        // Returns false when no target UUID is stored.
        return this.f_19804_.m_135370_(TARGET).map(player.m_20148_()::equals).orElse(false);
    }

    public boolean isPresent() {
        return this.f_19804_.m_135370_(PRESENT);
    }

    public boolean isAttackSequence() {
        return this.f_19804_.m_135370_(PHASE) == PHASE_FRONT_ATTACK;
    }

    /**
     * Read on both sides through synced data. It is true only while visible, in a chase phase, and
     * after the block tick set by blockChaseSound has passed.
     */
    public boolean shouldPlayChaseSound() {
        int phase = this.f_19804_.m_135370_(PHASE);
        return this.isPresent()
                && (phase == PHASE_DISTANCE_CHASE || phase == PHASE_BEHIND_CHASE)
                && this.f_19797_ >= this.f_19804_.m_135370_(CHASE_SOUND_BLOCKED_UNTIL);
    }

    public String nativeAnimation() {
        if (this.isAttackSequence()) return "attack";
        Vec3 movement = this.m_20184_();
        // Horizontal speed squared above 0.0025, which is 0.05 blocks per tick, counts as running.
        // Chase phases report run even while standing still.
        if (movement.m_165925_() > 0.0025D
                || this.f_19804_.m_135370_(PHASE) == PHASE_DISTANCE_CHASE
                || this.f_19804_.m_135370_(PHASE) == PHASE_BEHIND_CHASE) {
            return "run";
        }
        return "idle";
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // While absent, the mob floats without gravity or collision, so it cannot be pushed or
        // fall while invisible.
        this.m_20242_(!isPresent());
        this.f_19794_ = !isPresent();
        if (this.m_9236_().f_46443_) return;

        ServerPlayer target = targetPlayer();
        if (target == null || target.m_5833_() || !target.m_6084_()) {
            vanish();
            return;
        }

        // Counts up even while absent, which is what lets the 100-tick wait behind the player
        // elapse.
        phaseTicks++;
        if (!this.isPresent()) {
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            // After 100 ticks (5 seconds) of waiting, the mob reappears 8 blocks behind the
            // target.
            if (this.f_19804_.m_135370_(PHASE) == PHASE_WAITING_BEHIND && phaseTicks >= 100) {
                appearBehind(target);
            }
            return;
        }

        faceTarget(target);
        tickAmbientSounds();
        int phase = this.f_19804_.m_135370_(PHASE);
        if (phase == PHASE_FRONT_ATTACK) {
            tickThreeHitAttack(target);
        } else {
            tickChase(target);
        }
    }

    /**
     * Hits land on phase ticks 7, 20 and 33, each dealing the attack-damage attribute (6 by
     * default) as a mob attack. At tick 40 the sequence ends.
     */
    private void tickThreeHitAttack(ServerPlayer target) {
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        if (phaseTicks == 7 || phaseTicks == 20 || phaseTicks == 33) {
            m_9236_().m_5594_(null, m_20183_(), V14Content.CARTOON_CAT_SLASH, SoundSource.HOSTILE,
                    1.0F, 0.94F + this.f_19796_.m_188501_() * 0.12F);
            boolean damaged = target.m_6469_(this.m_269291_().m_269333_(this),
                    (float) this.m_21133_(Attributes.f_22281_));
            if (damaged && !target.m_6084_()) {
                m_9236_().m_5594_(null, m_20183_(), V14Content.CARTOON_CAT_KILL_PLAYER,
                        SoundSource.HOSTILE, 1.15F, 1.0F);
            }
        }
        if (phaseTicks >= 40) {
            // Only front-and-behind mode turns invisible and waits. Front-only mode and any attack
            // started from tickChase, which forces that mode, end with vanish.
            if (this.f_19804_.m_135370_(MODE) == MODE_FRONT_AND_BEHIND) {
                m_9236_().m_5594_(null, m_20183_(), V14Content.DISAPPEAR_CARTOON_CAT,
                        SoundSource.HOSTILE, 1.0F, 1.0F);
                this.f_19804_.m_135381_(PRESENT, false);
                this.m_6842_(true);
                setPhase(PHASE_WAITING_BEHIND);
            } else {
                vanish();
            }
        }
    }

    private void tickChase(ServerPlayer target) {
        double distance = this.m_20280_(target);
        // Uses squared distance: 6.25 means within 2.5 blocks, and line of sight is also required
        // to switch into the attack.
        if (distance <= 6.25D && this.m_142582_(target)) {
            this.f_19804_.m_135381_(MODE, MODE_FRONT_ONLY);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            setPhase(PHASE_FRONT_ATTACK);
            return;
        }

        // Beyond a squared distance of 5 (about 2.24 blocks) it paths at 1.8× speed. Closer than
        // that it stops and waits for the line-of-sight check above.
        if (distance > 5.0D) {
            this.m_21573_().m_5624_(target, 1.8D);
        } else {
            this.m_21573_().m_26573_();
        }

        // A step sound plays every 7th phase tick while grounded and moving faster than a squared
        // speed of 0.003.
        if (this.m_20096_() && this.m_20184_().m_165925_() > 0.003D && phaseTicks % 7 == 0) {
            m_9236_().m_5594_(null, m_20183_(), V14Content.CARTOON_CAT_STEPS, SoundSource.HOSTILE,
                    0.62F, 0.88F + this.f_19796_.m_188501_() * 0.2F);
        }
        if (phaseTicks >= CHASE_DURATION_TICKS) {
            vanish();
        }
    }

    /**
     * Called only while present. A long sound suppresses all others until longSoundCooldown runs
     * out, and the laugh takes priority over noise on the same tick.
     */
    private void tickAmbientSounds() {
        if (longSoundCooldown > 0) longSoundCooldown--;
        laughSoundTicks--;
        noiseSoundTicks--;

        if (longSoundCooldown > 0) return;
        if (laughSoundTicks <= 0) {
            m_9236_().m_5594_(null, m_20183_(), V14Content.CARTOON_CAT_LAUGH,
                    SoundSource.HOSTILE, 0.95F, 1.0F);
            laughSoundTicks = 600;
            blockChaseSound(228);
            return;
        }
        if (noiseSoundTicks <= 0) {
            boolean firstNoise = this.f_19796_.m_188499_();
            SoundEvent sound = firstNoise ? V14Content.CARTOON_NOISE_1 : V14Content.CARTOON_NOISE_2;
            m_9236_().m_5594_(null, m_20183_(), sound, SoundSource.HOSTILE,
                    0.55F, 0.9F + this.f_19796_.m_188501_() * 0.18F);
            noiseSoundTicks = 960 + this.f_19796_.m_188503_(241);
            // Each pick blocks the chase sound for the length of that sound: 185 ticks for the
            // first noise, 88 for the second.
            blockChaseSound(firstNoise ? 185 : 88);
        }
    }

    /**
     * Example: at tick 1000, blockChaseSound(228) mutes the chase sound until tick 1228 and blocks
     * ambient sounds for 288 ticks.
     */
    private void blockChaseSound(int soundTicks) {
        this.f_19804_.m_135381_(CHASE_SOUND_BLOCKED_UNTIL, this.f_19797_ + soundTicks);
        longSoundCooldown = soundTicks + 60;
    }

    private void appearBehind(ServerPlayer target) {
        Vec3 look = target.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // A player looking straight up or down has almost no horizontal look component, so the
        // direction is rebuilt from their yaw instead.
        if (horizontal.m_82556_() < 0.0001D) {
            horizontal = Vec3.m_82498_(0.0F, target.m_146908_());
        }
        horizontal = horizontal.m_82541_();
        Vec3 position = target.m_20182_().m_82546_(horizontal.m_82490_(8.0D));
        // Uses the target's Y, not the computed position's Y, so the mob lands at the player's
        // height.
        this.m_6021_(position.f_82479_, target.m_20186_(), position.f_82481_);
        this.f_19804_.m_135381_(PRESENT, true);
        this.m_6842_(false);
        setPhase(PHASE_BEHIND_CHASE);
    }

    private void faceTarget(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // atan2 is converted from radians to degrees, and the 90 is subtracted to match the game's
        // yaw convention. Body and head yaw are set directly so the turn is instant.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(target.m_20188_() - this.m_20188_(), horizontal) * 57.2957763671875D);
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
        // Pitch is clamped to ±55 degrees.
        this.m_146926_(Mth.m_14036_(pitch, -55.0F, 55.0F));
        this.m_21563_().m_24960_(target, 180.0F, 180.0F);
    }

    @Nullable
    private ServerPlayer targetPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return null;
        Optional<UUID> targetId = this.f_19804_.m_135370_(TARGET);
        if (targetId.isPresent()) {
            Entity entity = serverLevel.m_8791_(targetId.get());
            if (entity instanceof ServerPlayer player) return player;
        }
        Player nearest = serverLevel.m_45930_(this, 96.0D);
        if (nearest instanceof ServerPlayer serverPlayer) {
            this.f_19804_.m_135381_(TARGET, Optional.of(serverPlayer.m_20148_()));
            return serverPlayer;
        }
        return null;
    }

    private void setPhase(int phase) {
        this.f_19804_.m_135381_(PHASE, phase);
        this.phaseTicks = 0;
    }

    /**
     * The disappearance sound plays at most once and only while the mob is alive. Removal always
     * happens.
     */
    private void vanish() {
        if (!disappearancePlayed && this.m_6084_()) {
            disappearancePlayed = true;
            m_9236_().m_5594_(null, m_20183_(), V14Content.DISAPPEAR_CARTOON_CAT,
                    SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        this.m_146870_();
    }

    public void forceVanish() {
        vanish();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
        return V14Content.CARTOON_CAT_HURT;
    }

    @Override
    protected SoundEvent m_5592_() {
        return V14Content.CARTOON_CAT_DEATH;
    }

    /**
     * Never despawns because of distance from players.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The chase-sound block tick and the ambient timers are not written.
        this.f_19804_.m_135370_(TARGET).ifPresent(uuid -> tag.m_128362_("Target", uuid));
        tag.m_128405_("EncounterMode", this.f_19804_.m_135370_(MODE));
        tag.m_128405_("EncounterPhase", this.f_19804_.m_135370_(PHASE));
        tag.m_128379_("Present", this.f_19804_.m_135370_(PRESENT));
        tag.m_128405_("PhaseTicks", phaseTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Target")) this.f_19804_.m_135381_(TARGET, Optional.of(tag.m_128342_("Target")));
        this.f_19804_.m_135381_(MODE, tag.m_128451_("EncounterMode"));
        this.f_19804_.m_135381_(PHASE, tag.m_128451_("EncounterPhase"));
        // A missing Present key loads as true. Missing mode and phase keys load as 0, which is
        // distance chase.
        this.f_19804_.m_135381_(PRESENT, !tag.m_128441_("Present") || tag.m_128471_("Present"));
        this.phaseTicks = tag.m_128451_("PhaseTicks");
        this.m_6842_(!isPresent());
    }
}
