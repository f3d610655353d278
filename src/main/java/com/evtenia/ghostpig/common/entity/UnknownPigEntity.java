/*
 * Runs a pig that exists only for a short scripted encounter with one player, who is identified by
 * UUID. In single mode, the default value 0, the pig holds still and stares at the target, and
 * forcePlayerLook turns the target's view back toward it every tick. The pig removes itself after
 * three seconds, or as soon as getTargetPlayer stops returning a player. In swarm mode, set by
 * configureSwarm, the pig circles above the target for ten seconds and then drops and rushes them,
 * dealing repeated hits until twenty seconds have passed. The target, tick count, mode, swarm
 * index and cooldown are written to the saved tag and read back, so an encounter carries on after
 * a reload.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class UnknownPigEntity extends Pig {
    /**
     * All timings are server ticks at 20 per second, so a single encounter lasts 60 ticks.
     */
    private static final int EVENT_LIFETIME_TICKS = 20 * 3;
    /**
     * Swarm pigs orbit while eventTicks is at most 200 and attack from tick 201 onward.
     */
    private static final int SWARM_ORBIT_TICKS = 20 * 10;
    /**
     * Swarm pigs are removed when eventTicks reaches 400, which leaves 199 attack ticks (201 to
     * 399).
     */
    private static final int SWARM_LIFETIME_TICKS = 20 * 20;
    /**
     * These values are stored in eventMode and saved as an int, so a fresh or untagged pig reads 0
     * and runs single mode.
     */
    private static final int MODE_SINGLE = 0;
    private static final int MODE_SWARM = 1;

    /**
     * A null value makes getTargetPlayer return null, which removes the pig on its next server
     * tick in either mode.
     */
    @Nullable
    private UUID targetUuid;
    /**
     * Counts the encounter's ticks in both modes; configureSwarm resets it to 0.
     */
    private int eventTicks;
    private int eventMode;
    /**
     * Offsets the orbit angle, radius, bob, sound timing and first cooldown, so the swarm members
     * spread out.
     */
    private int swarmIndex;
    /**
     * Seeded from index % 12, so swarm members do not all strike on the same tick.
     */
    private int attackCooldown;

    public UnknownPigEntity(EntityType<? extends Pig> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    /**
     * Starts from the standard pig attributes and overrides two of them with 64.0 and 1.0.
     */
    public static AttributeSupplier.Builder m_29503_() {
        return Pig.m_29503_()
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Sets only the target and leaves eventMode alone, so a new pig bound this way runs the single
     * stare encounter.
     */
    public void bindTarget(Player player) {
        this.targetUuid = player.m_20148_();
    }

    /**
     * Restarts the tick count for swarm use. For example, index 13 gives attackCooldown 13 % 12 =
     * 1 and starts 13/30 of the way around the orbit.
     */
    public void configureSwarm(Player player, int index) {
        this.targetUuid = player.m_20148_();
        this.eventMode = MODE_SWARM;
        this.swarmIndex = index;
        this.eventTicks = 0;
        this.attackCooldown = index % 12;
        this.m_21557_(true);
        this.m_20242_(true);
        this.m_21530_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // When the level's f_46443_ flag is set, the method returns before any encounter logic, so
        // timing, movement and removal happen only on the server.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Swarm pigs have their own lifetime and movement and skip the freeze-and-stare steps
        // below.
        if (this.eventMode == MODE_SWARM) {
            this.tickSwarm();
            return;
        }

        ServerPlayer target = this.getTargetPlayer();
        // These calls run every tick whether or not a target exists, holding the single-mode pig
        // in place for the whole encounter.
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.m_7910_(0.0F);

        if (target != null) {
            // The pig turns toward the target and the target is turned toward the pig, so the two
            // keep facing each other.
            this.m_21391_(target, 180.0F, 90.0F);
            this.forcePlayerLook(target);
        }

        // The counter increments before the comparison, so the pig is removed on its 60th tick, or
        // at once when no valid target remains.
        if (++this.eventTicks >= EVENT_LIFETIME_TICKS || target == null) {
            this.m_146870_();
        }
    }

    /**
     * Returning false for every source and amount refuses all damage through this call.
     */
    @Override
    public boolean m_6469_(DamageSource damageSource, float amount) {
        return false;
    }

    /**
     * Answers false for any distance to the closest player.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Absent int keys read as 0, so a tag with no mode key returns the pig to single mode, and a
     * tag without the target key leaves targetUuid as it was.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("UnknownPigTarget")) {
            this.targetUuid = tag.m_128342_("UnknownPigTarget");
        }
        this.eventTicks = tag.m_128451_("UnknownPigTicks");
        this.eventMode = tag.m_128451_("UnknownPigMode");
        this.swarmIndex = tag.m_128451_("UnknownPigSwarmIndex");
        this.attackCooldown = tag.m_128451_("UnknownPigAttackCooldown");
    }

    /**
     * The target is written only when set, while all four counters are always written under the
     * keys read above.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.targetUuid != null) {
            tag.m_128362_("UnknownPigTarget", this.targetUuid);
        }
        tag.m_128405_("UnknownPigTicks", this.eventTicks);
        tag.m_128405_("UnknownPigMode", this.eventMode);
        tag.m_128405_("UnknownPigSwarmIndex", this.swarmIndex);
        tag.m_128405_("UnknownPigAttackCooldown", this.attackCooldown);
    }

    /**
     * The player is found through the server's player list and is accepted only if they pass the
     * three state checks and stand in this same level. Otherwise the result is null, which ends
     * the encounter.
     */
    @Nullable
    private ServerPlayer getTargetPlayer() {
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.targetUuid != null) {
            ServerPlayer player = serverLevel.m_7654_().m_6846_().m_11259_(this.targetUuid);
            if (player != null && player.m_6084_() && !player.m_7500_() && !player.m_5833_() && player.m_9236_() == serverLevel) {
                return player;
            }
        }
        return null;
    }

    /**
     * Resends the player's own coordinates with a new yaw and pitch that aim their eyes at a point
     * 55% of the way up the pig's height.
     */
    private void forcePlayerLook(ServerPlayer player) {
        Vec3 eyePos = player.m_146892_();
        Vec3 target = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.55D, 0.0D);
        Vec3 delta = target.m_82546_(eyePos);

        // When the eye and the target point nearly coincide, the direction is meaningless, so the
        // view is left unchanged.
        if (delta.m_82556_() < 0.001D) {
            return;
        }

        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // Multiplying by 57.2957763671875 converts radians to degrees, and subtracting 90 lines
        // the angle up with player yaw. A pig straight along +Z (dx 0, dz 1) gives 90 - 90 = 0.
        float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875D) - 90.0F;
        // Negated because a higher target needs a lower pitch value; a point as far above the eyes
        // as it is away horizontally gives -45.
        float pitch = (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * 57.2957763671875D);

        player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
    }

    /**
     * The lifetime check runs first. Surviving ticks 1 to 200 orbit and later ticks attack.
     */
    private void tickSwarm() {
        ServerPlayer target = this.getTargetPlayer();
        if (target == null || ++this.eventTicks >= SWARM_LIFETIME_TICKS) {
            this.m_146870_();
            return;
        }

        if (this.eventTicks <= SWARM_ORBIT_TICKS) {
            this.tickSwarmOrbit(target);
            return;
        }

        this.tickSwarmAttack(target);
    }

    private void tickSwarmOrbit(ServerPlayer target) {
        // Angles are spaced as if 30 pigs shared the circle, so index 15 starts half a turn (π)
        // from index 0, and indices past 30 wrap around.
        double phase = Math.PI * 2.0D * this.swarmIndex / 30.0D;
        // Index % 3 picks a radius of 7.5, 8.3 or 9.1, giving three rings.
        double radius = 7.5D + (this.swarmIndex % 3) * 0.8D;
        // The angle advances 0.085 radians per tick, about 1.7 per second, while y bobs 0.75
        // around a point four blocks above the target.
        double x = target.m_20185_() + Math.cos(phase + this.eventTicks * 0.085D) * radius;
        double y = target.m_20186_() + 4.0D + Math.sin(this.eventTicks * 0.18D + this.swarmIndex) * 0.75D;
        double z = target.m_20189_() + Math.sin(phase + this.eventTicks * 0.085D) * radius;

        // The flags are reapplied and the position is set directly each tick, so the ring follows
        // the target wherever it moves.
        this.m_21557_(true);
        this.m_20242_(true);
        this.m_6034_(x, y, z);
        this.m_20256_(Vec3.f_82478_);
        this.m_21391_(target, 180.0F, 90.0F);

        // Each pig plays a sound once every 16 ticks, staggered by index * 3; index 2 plays at
        // eventTicks 10, 26, 42 and so on.
        if (((this.eventTicks + this.swarmIndex * 3) % 16) == 0) {
            this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.randomMalformedReverse(this.m_217043_()), SoundSource.HOSTILE, 0.42F, 1.35F + this.m_217043_().m_188501_() * 0.25F);
        }
    }

    private void tickSwarmAttack(ServerPlayer target) {
        // Runs only on tick 201. It clears the two flags set for the orbit and gives a downward
        // push of 0.75 to start the drop.
        if (this.eventTicks == SWARM_ORBIT_TICKS + 1) {
            this.m_21557_(false);
            this.m_20242_(false);
            this.m_20334_(0.0D, -0.75D, 0.0D);
        }

        this.m_21391_(target, 180.0F, 90.0F);
        this.m_21573_().m_5624_(target, 1.55D);

        // Blends 55% of the current velocity with a 0.18-long step toward a point 0.25 above the
        // target, plus 0.08 up or down depending on m_20096_. The length check avoids normalising
        // a near-zero vector.
        Vec3 toTarget = target.m_20182_().m_82520_(0.0D, 0.25D, 0.0D).m_82546_(this.m_20182_());
        if (toTarget.m_82556_() > 0.001D) {
            Vec3 rush = toTarget.m_82541_().m_82490_(0.18D).m_82520_(0.0D, this.m_20096_() ? 0.08D : -0.08D, 0.0D);
            this.m_20256_(this.m_20184_().m_82490_(0.55D).m_82549_(rush));
        }

        // Sounds every 7 ticks per pig, offset by index * 2, louder and higher-pitched than during
        // the orbit.
        if (((this.eventTicks + this.swarmIndex * 2) % 7) == 0) {
            this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.randomMalformedReverse(this.m_217043_()), SoundSource.HOSTILE, 0.58F, 1.55F + this.m_217043_().m_188501_() * 0.35F);
        }

        // The cooldown only decreases while it is above zero.
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // A hit resets the cooldown to 14, which counts back to 0 fourteen ticks later, so one pig
        // deals 2.0 damage at most once every 14 ticks, and only when m_20280_ to the target is at
        // most 3.25.
        if (this.attackCooldown <= 0 && this.m_20280_(target) <= 3.25D) {
            this.attackCooldown = 14;
            target.m_6469_(this.m_269291_().m_269333_(this), 2.0F);
        }
    }
}
