/*
 * Drives a crawling monster that lunges at players, pins one in place by the leg and chews on them
 * until the hold time runs out or the player hits it enough times. All state changes happen on the
 * server: each tick first counts down cooldowns and the emerge freeze, then either runs the hold
 * or does the crawl effects and the hallucination check. The creature starts a hold from its melee
 * attack and ends it through release, which is reached from timeouts, escape hits, death and
 * removal. Two synced flags and animation names sent over the network let clients show the hold
 * and the hunting state.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.anim.Animated;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.event.Gore;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModDamage;
import com.evtenia.ghostpig.common.registry.ModEffects;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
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

import org.joml.Vector3f;

/**
 * The shapeshifter. A crawling monster that latches onto a player's leg, pins
 * them in place and bites until it is kicked loose or the hold runs out.
 */
public class ShapeshifterEntity extends Monster implements Animated {
    /**
     * Holds the entity id of the pinned player, or -1 when no one is held. This synced copy is
     * what clients read; the held field exists only on the server.
     */
    private static final EntityDataAccessor<Integer> HOLDING =
            SynchedEntityData.m_135353_(ShapeshifterEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> HUNTING =
            SynchedEntityData.m_135353_(ShapeshifterEntity.class, EntityDataSerializers.f_135035_);

    private static final DustParticleOptions DRIP = new DustParticleOptions(new Vector3f(0.38F, 0.01F, 0.02F), 1.1F);
    private static final int BITE_EVERY = 20;
    private static final int EMERGE_TICKS = 48;

    private final AnimState anim = new AnimState();
    /**
     * Counts the hallucination cues sent to each player, keyed by UUID. Nothing in this class ever
     * removes entries, so a player's count only grows for the life of this creature.
     */
    private final Map<UUID, Integer> visions = new HashMap<>();
    /**
     * Keeps only the latest animation requested before tick 2; an earlier queued name is
     * overwritten.
     */
    @Nullable private String queued;
    @Nullable private ServerPlayer held;

    private Vec3 anchor = Vec3.f_82478_;
    /**
     * Unit horizontal vector pointing from the held player toward this creature. It sets where the
     * creature sits, which way it faces and which way it is flung when kicked loose.
     */
    private Vec3 side = new Vec3(0, 0, 1);
    private int holdTicks;
    private int escapeHits;
    private int grabCooldown = 60;
    private int visionCooldown = 160;
    private int emergeTicks;

    public ShapeshifterEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 14;
        this.m_274367_(1.0F);
    }

    @Override
    public void m_5496_(@Nullable SoundEvent sound, float volume, float pitch) {
        // Only non-null sounds played on the server go through SoundGate, which can drop them.
        // Client-side and null calls go straight to the parent.
        if (sound != null && !this.m_9236_().f_46443_ && !SoundGate.allow(this, sound)) return;
        super.m_5496_(sound, volume, pitch);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22281_, 4.0)
                .m_22268_(Attributes.f_22277_, 40.0)
                .m_22268_(Attributes.f_22278_, 0.4);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(HOLDING, -1);
        this.f_19804_.m_135372_(HUNTING, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Both overrides add free(), so the melee goal neither starts nor keeps running while a
        // hold or an emerge is in progress.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.3, true) {
            @Override public boolean m_8036_() { return free() && super.m_8036_(); }
            @Override public boolean m_8045_() { return free() && super.m_8045_(); }
        });
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private boolean free() { return !this.isHolding() && this.emergeTicks <= 0; }

    public boolean isHolding() { return this.f_19804_.m_135370_(HOLDING) >= 0; }
    public int holdingId() { return this.f_19804_.m_135370_(HOLDING); }
    public boolean isHunting() { return this.f_19804_.m_135370_(HUNTING); }

    public void emerge() {
        // The emerge freeze lasts 48 ticks, and m_8107_ counts it down.
        this.emergeTicks = EMERGE_TICKS;
        this.playAction("emerge");
        this.m_5496_(ModSounds.SHAPESHIFTER_EMERGE.get(), 1.6F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The rest of the tick only runs on the server, where the cast to ServerLevel succeeds.
        if (this.m_9236_().f_46443_ || !(this.m_9236_() instanceof ServerLevel server)) return;
        // Replays an animation that playAction queued during the first two ticks.
        if (this.queued != null && this.f_19797_ >= 2) this.playAction(this.queued);

        if (this.grabCooldown > 0) this.grabCooldown--;
        if (this.visionCooldown > 0) this.visionCooldown--;
        if (this.emergeTicks > 0) {
            this.emergeTicks--;
            this.m_21573_().m_26573_();
            // Multiplying by (0, 1, 0) zeroes only the horizontal motion, so the creature can
            // still fall while it emerges.
            this.m_20256_(this.m_20184_().m_82542_(0, 1, 0));
        }
        this.f_19804_.m_135381_(HUNTING, this.m_5448_() != null);

        // While holding, the early return skips the blood trail, crawl sound and hallucination
        // check.
        if (this.held != null) { this.tickHold(server); return; }

        // m_165925_ gives the squared horizontal speed, so vertical motion alone does not count as
        // moving.
        boolean moving = this.m_20184_().m_165925_() > 1.0E-4;
        if (moving && GhostPigConfig.GORE.get()) {
            if (this.f_19797_ % 8 == 0) BloodBlock.splatter(server, this.m_20183_(), 1, 0);
            if (this.f_19797_ % 3 == 0) {
                server.m_8767_(DRIP, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 2,
                        0.3, 0.15, 0.4, 0.0);
            }
        }
        if (moving && this.f_19797_ % 11 == 0)
            this.m_5496_(ModSounds.SHAPESHIFTER_CRAWL.get(), 0.7F, 0.8F + this.f_19796_.m_188501_() * 0.3F);

        // Vision attempts run at most every 10 ticks, and only once the cooldown has reached zero.
        if (this.visionCooldown > 0 || this.f_19797_ % 10 != 0) return;
        if (GhostPigConfig.HALLUCINATIONS.get()) this.tryVision(server);
    }

    /** Sends a hallucination cue to one nearby player who can see it, up to the configured limit per player. */
    private void tryVision(ServerLevel server) {
        int cap = GhostPigConfig.HALLUCINATION_LIMIT.get();
        // Searches a box reaching 14 blocks out horizontally and 6 blocks vertically from the
        // creature's bounds.
        for (ServerPlayer player : server.m_45976_(ServerPlayer.class,
                this.m_20191_().m_82377_(14.0, 6.0, 14.0))) {
            if (player.m_5833_() || player.m_7500_() || !this.m_142582_(player)) continue;
            int seen = this.visions.getOrDefault(player.m_20148_(), 0);
            if (seen >= cap) continue;
            this.visions.put(player.m_20148_(), seen + 1);
            this.visionCooldown = GhostPigConfig.HALLUCINATION_GAP.get();
            // The third value grows with the player's count: 170 for the first cue, 210 for the
            // second, 250 for the third. The last is a random int from 0 to 1048575.
            ModNetworking.sendCue(player, 4, this.m_19879_(),
                    (170 + seen * 40), this.f_19796_.m_188503_(1 << 20));
            this.playAction("scream");
            this.m_5496_(ModSounds.SHAPESHIFTER_SCREECH.get(), 1.2F, 0.7F);
            GhostPigEntity.recordEvent(player, "the_others");
            // The return stops the loop, so at most one player gets a cue per attempt.
            return;
        }
    }

    // ------------------------------------------------------------------ hunting

    @Override
    public boolean m_7327_(Entity entity) {
        // A grab replaces the normal attack. It needs the cooldown at zero, leg grabs enabled in
        // config, and the player on the ground and not riding. It returns true without dealing any
        // damage.
        if (entity instanceof ServerPlayer player && this.grabCooldown <= 0
                && GhostPigConfig.LEG_GRAB.get() && !player.m_20159_() && player.m_20096_()) {
            this.startHold(player);
            return true;
        }
        boolean hit = super.m_7327_(entity);
        if (hit) {
            this.playAction("bite");
            this.m_5496_(ModSounds.SHAPESHIFTER_BITE.get(), 1.0F, 1.1F);
            // Bleeding from a normal bite lasts half the configured time; a bite during a hold
            // applies the full time.
            if (entity instanceof LivingEntity living && GhostPigConfig.BLEEDING_TICKS.get() > 0)
                living.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(),
                        GhostPigConfig.BLEEDING_TICKS.get() / 2, 0));
        }
        return hit;
    }

    private void startHold(ServerPlayer player) {
        // from points from the player to the creature, flattened to the horizontal plane. Example:
        // with the player at the origin and the creature at (3, 64, 4), from is (3, 0, 4) and side
        // becomes (0.6, 0, 0.8).
        Vec3 from = this.m_20182_().m_82546_(player.m_20182_());
        from = new Vec3(from.f_82479_, 0, from.f_82481_);
        // If the two stand in the same spot, the player's flattened look direction is used
        // instead. If that is also zero, side falls back to +Z.
        if (from.m_82556_() < 1.0E-4) from = player.m_20154_().m_82542_(1, 0, 1);
        this.side = from.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : from.m_82541_();
        // The player's position at the moment of the grab, which tickHold pulls them back to.
        this.anchor = player.m_20182_();

        this.held = player;
        this.holdTicks = 0;
        this.escapeHits = 0;
        // Setting HOLDING makes isHolding true, which pauses the melee goal and stops the creature
        // from being pushed.
        this.f_19804_.m_135381_(HOLDING, player.m_19879_());
        this.m_21573_().m_26573_();
        this.playAction("grab");
        this.m_5496_(ModSounds.SHAPESHIFTER_SCREECH.get(), 1.4F, 1.0F);
        ModNetworking.sendCue(player, 1, this.m_19879_(),
                GhostPigConfig.LEG_HOLD_TICKS.get(), GhostPigConfig.LEG_ESCAPE_HITS.get());
        GhostPigEntity.recordEvent(player, "leg_grab");
    }

    private void tickHold(ServerLevel server) {
        ServerPlayer player = this.held;
        // Ends the hold without it counting as an escape if the player is dead, spectating,
        // disconnected or in another level, or if this creature is dying.
        if (player == null || !player.m_6084_() || player.m_5833_()
                || player.m_9232_() || player.m_9236_() != this.m_9236_() || this.m_21224_()) {
            this.release(false);
            return;
        }
        this.holdTicks++;

        // Stays pinned to the victim's leg, gnawing.
        Vec3 at = player.m_20182_().m_82549_(this.side.m_82490_(0.78));
        this.m_6034_(at.f_82479_, player.m_20186_(), at.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        // Converts side to a yaw that faces back toward the player. For side (0, 0, 1), atan2(-1,
        // -0) is -π/2, which gives -90 - 90 = -180 degrees, facing -Z.
        float dragYaw = (float) (Mth.m_14136_(-this.side.f_82481_, -this.side.f_82479_) * 57.2957763671875) - 90.0F;
        this.m_146922_(dragYaw);
        this.f_20883_ = dragYaw;
        this.f_20885_ = dragYaw;

        // 0.36 is the squared distance, so a player who has drifted more than 0.6 blocks from the
        // anchor is teleported back to it, keeping their own look angles.
        if (player.m_20182_().m_82557_(this.anchor) > 0.36)
            player.f_8906_.m_9774_(this.anchor.f_82479_, this.anchor.f_82480_, this.anchor.f_82481_,
                    player.m_146908_(), player.m_146909_());

        // Bites land on hold ticks 10, 30, 50 and so on. With a hold length of 100, that is five
        // bites before the timeout release.
        if (this.holdTicks % BITE_EVERY == 10) this.bite(server, player);
        if (this.holdTicks >= GhostPigConfig.LEG_HOLD_TICKS.get()) this.release(false);
    }

    private void bite(ServerLevel server, ServerPlayer player) {
        player.m_6469_(ModDamage.source(this.m_9236_(), ModDamage.CHEW, this),
                GhostPigConfig.LEG_BITE_DAMAGE.get().floatValue());
        // Clears the player's motion and sets f_19864_ so that the stop is sent to the client.
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        if (GhostPigConfig.BLEEDING_TICKS.get() > 0)
            player.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(),
                    GhostPigConfig.BLEEDING_TICKS.get(), 0));
        // Slowness amplifier 2 (level III) for 60 ticks, with no ambient flag and no particles.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, false));

        // Played through the level rather than m_5496_, so SoundGate never filters this sound.
        this.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_() + 0.3, player.m_20189_(),
                ModSounds.SHAPESHIFTER_BITE.get(), SoundSource.HOSTILE,
                1.2F, 0.85F + this.f_19796_.m_188501_() * 0.25F);
        // Blood appears 0.3 blocks from the player toward the creature and 0.35 up, around leg
        // height.
        Vec3 leg = player.m_20182_().m_82549_(this.side.m_82490_(0.3)).m_82520_(0, 0.35, 0);
        if (GhostPigConfig.GORE.get()) {
            server.m_8767_(DRIP, leg.f_82479_, leg.f_82480_, leg.f_82481_, 14, 0.15, 0.2, 0.15, 0.02);
            BloodBlock.splatter(server, player.m_20183_(), 1, 1);
        }
        ModNetworking.sendCue(player, 2, this.m_19879_(), 12, 0);
    }

    private void release(boolean forced) {
        ServerPlayer player = this.held;
        // Clearing held and HOLDING first means release can be called from any path, and a second
        // call finds no player to notify.
        this.held = null;
        this.f_19804_.m_135381_(HOLDING, -1);
        // Being kicked loose sets a longer re-grab delay (220 ticks) than a timeout or cancelled
        // hold (120 ticks).
        this.grabCooldown = forced ? 220 : 120;
        this.playAction("let_go");
        if (player != null) {
            ModNetworking.sendCue(player, 3, this.m_19879_(), 0, forced ? 1 : 0);
            if (forced) GhostPigEntity.recordEvent(player, "kicked_loose");
        }
        if (forced) {
            // Flings the creature away from the player along side at 0.7 horizontal speed with a
            // small upward push. The marker on the next line makes the new motion reach clients.
            this.m_20334_(this.side.f_82479_ * 0.7, 0.25, this.side.f_82481_ * 0.7);
            this.f_19812_ = true;
            this.m_5496_(ModSounds.SHAPESHIFTER_SQUEAL.get(), 1.3F, 1.1F);
        }
    }

    // ------------------------------------------------------------------ reactions

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        if (hit && !this.m_9236_().f_46443_) {
            this.playAction("hurt");
            // Only hits from the held player count toward escape. Reaching the configured count
            // forces a release, and a count of 1 or less frees the player on the first hit.
            if (this.held != null && source.m_7639_() == this.held) {
                this.escapeHits++;
                if (this.escapeHits >= GhostPigConfig.LEG_ESCAPE_HITS.get()) this.release(true);
            }
        }
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Releases before the parent's death handling so the player gets the end-of-hold cue while
        // this creature still exists.
        if (this.held != null) this.release(false);
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel server)
            Gore.burst(server, this.m_20182_().m_82520_(0, 0.4, 0), 2);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Removal can bypass death, so the held player is released here too; on the client side,
        // held is never set.
        if (this.held != null && !this.m_9236_().f_46443_) this.release(false);
        super.m_142687_(reason);
    }

    /**
     * A held creature cannot be pushed off the player's leg.
     */
    @Override public boolean m_6094_() { return !this.isHolding() && super.m_6094_(); }
    /**
     * Footstep sounds are silenced; movement sound comes only from the crawl sound played every 11
     * ticks.
     */
    @Override protected void m_7355_(BlockPos pos, BlockState state) { }
    @Nullable @Override protected SoundEvent m_7515_() {
        // No ambient breathing plays while gnawing.
        return this.isHolding() ? null : ModSounds.SHAPESHIFTER_BREATH.get();
    }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.SHAPESHIFTER_SQUEAL.get(); }
    @Override protected SoundEvent m_5592_() { return ModSounds.SHAPESHIFTER_DEATH.get(); }
    @Override public float m_6100_() { return 0.8F + this.f_19796_.m_188501_() * 0.25F; }

    @Override
    protected void m_6153_() {
        // Counts death ticks. At 40, the server sends entity event 60 and removes the creature as
        // killed; the m_213877_ check stops it from being removed twice.
        this.f_20919_++;
        if (this.f_20919_ >= 40 && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // ------------------------------------------------------------------ animation

    public void playAction(String name) {
        if (this.m_9236_().f_46443_) return;
        // Animations requested in the first two ticks are queued rather than sent. m_8107_ sends
        // them once the tick count reaches 2.
        if (this.f_19797_ < 2) { this.queued = name; return; }
        this.queued = null;
        ModNetworking.sendAnim(this, 1, name);
    }

    @Override public AnimState animState() { return this.anim; }

    @Override
    public String mainLoop() {
        // Picks the body loop in priority order: death, then gnaw while holding, then a crawl
        // variant when the walk animation speed is above 0.05, otherwise stare or idle.
        if (this.m_21224_()) return "death";
        if (this.isHolding()) return "gnaw";
        if (this.f_267362_.m_267731_() > 0.05F) {
            // Below 30% of max health the crawl turns into drag_off, whether or not the creature
            // is hunting. Example: at 30 max health, that means under 9 health.
            if (this.m_21223_() < this.m_21233_() * 0.3F) return "drag_off";
            return this.isHunting() ? "crawl_fast" : "crawl";
        }
        return this.isHunting() ? "stare" : "idle";
    }

    public String eyeLoop() {
        if (this.isHolding()) return "pupils_pulse";
        // Returns null while hunting but not holding, which leaves no eye loop in that state.
        return this.isHunting() ? null : "eyes_dart";
    }
}
