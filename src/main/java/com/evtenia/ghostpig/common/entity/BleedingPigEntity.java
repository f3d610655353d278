/*
 * Drives a pig through five postures held in one synched integer, so clients render the same state
 * and hitbox the server decides. The server ticks stateTicks from the last change. Here it only
 * turns STAND into TREMBLE after STAND_TICKS and discards a SPLIT pig after CORPSE_TICKS; every
 * other change comes from callers of setState. script() pins the pig in place facing a point until
 * release() sends it back to WANDER. All AI goals, pushing and despawning check free(), so a pig
 * that is scripted or out of WANDER stays put. Only a split pig survives a save and reload.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.anim.Animated;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.SoundGate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A pig that wanders, stares, stands, trembles, and splits open.
 *
 * The state machine lives on a synched data accessor, while packets only carry
 * short cosmetic actions.
 */
public class BleedingPigEntity extends PathfinderMob implements Animated {
    /**
     * State codes stored in STATE; mainLoop maps each one to an animation name.
     */
    public static final int WANDER = 0;
    public static final int STARE = 1;
    public static final int STAND = 2;
    public static final int TREMBLE = 3;
    public static final int SPLIT = 4;

    /**
     * Both values are synched, so the hitbox and animation on the client follow the server's
     * choices.
     */
    private static final EntityDataAccessor<Integer> STATE =
            SynchedEntityData.m_135353_(BleedingPigEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> SCRIPTED =
            SynchedEntityData.m_135353_(BleedingPigEntity.class, EntityDataSerializers.f_135035_);

    private static final DustParticleOptions DRIP = new DustParticleOptions(new Vector3f(0.40F, 0.01F, 0.02F), 0.9F);
    private static final EntityDimensions LOW = EntityDimensions.m_20395_(0.9F, 0.9F);
    private static final EntityDimensions UP = EntityDimensions.m_20395_(0.9F, 1.5F);
    private static final EntityDimensions DOWN = EntityDimensions.m_20395_(1.6F, 0.45F);
    // Ticks spent standing before trembling, and ticks a split pig lingers
    // before it is discarded.
    private static final int STAND_TICKS = 28;
    private static final int CORPSE_TICKS = 6000;

    private final AnimState anim = new AnimState();

    /**
     * Holds at most one pending action; a newer playAction call replaces an older queued name.
     */
    private @Nullable String queued;
    /**
     * Ticks since the last state change, reset in setState and counted only on the server.
     */
    private int stateTicks;
    /**
     * Yaw chosen by script(), written back every tick while the pig is not free.
     */
    private float facing;
    /**
     * Countdown to the next breath; the first one comes 30 ticks after creation.
     */
    private int breathIn = 30;

    public BleedingPigEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        f_21364_ = 1;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.16D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // New pigs start wandering and unscripted.
        f_19804_.m_135372_(STATE, WANDER);
        f_19804_.m_135372_(SCRIPTED, false);
    }

    @Override
    protected void m_8099_() {
        // Every goal except floating is wrapped in a free() check, so a scripted or busy pig keeps
        // nothing but staying afloat.
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new PanicGoal(this, 1.3D) {
            @Override
            public boolean m_8036_() {
                // Scripted or busy pigs don't panic.
                return free() && super.m_8036_();
            }
        });
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D) {
            @Override
            public boolean m_8036_() {
                // Only the wandering state lets the pig roam at all.
                return free() && super.m_8036_();
            }
        });
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 12.0F, 0.6F) {
            @Override
            public boolean m_8036_() {
                return free() && super.m_8036_();
            }
        });
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this) {
            @Override
            public boolean m_8036_() {
                return free() && super.m_8036_();
            }
        });
    }

    /**
     * Free to move about on its own: wandering and not scripted into place.
     */
    private boolean free() {
        return !isScripted() && getState() == WANDER;
    }

    public int getState() {
        return f_19804_.m_135370_(STATE);
    }

    /**
     * Setting the current state again does nothing, so a repeated setState(STAND) does not push
     * back the switch to TREMBLE.
     */
    public void setState(int state) {
        if (getState() != state) {
            f_19804_.m_135381_(STATE, state);
            stateTicks = 0;
            // Dimensions depend on the state, so refresh them.
            m_6210_();
        }
    }

    public boolean isScripted() {
        return f_19804_.m_135370_(SCRIPTED);
    }

    /**
     * Take over movement until released, body turned to face the given point.
     */
    public void script(Vec3 lookAt) {
        f_19804_.m_135381_(SCRIPTED, true);
        m_21573_().m_26573_();
        // atan2 of the z and x offsets, turned to degrees, minus 90. A point straight along +z
        // gives atan2(1, 0) = 90°, which becomes yaw 0.
        facing = (float) (Mth.m_14136_(lookAt.f_82481_ - m_20189_(), lookAt.f_82479_ - m_20185_())
                * 57.2957763671875) - 90.0F;
        turn(facing);
        m_21530_();
    }

    public void release() {
        f_19804_.m_135381_(SCRIPTED, false);
        setState(WANDER);
    }

    public float facing() {
        return facing;
    }

    /**
     * Writes the same yaw into every rotation field below, so no part of the body turns back
     * toward an older angle.
     */
    private void turn(float yaw) {
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20884_ = yaw;
        f_20885_ = yaw;
        f_19859_ = yaw;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The hitbox follows the posture coming up, but once the wounds open
        // it goes flat.
        return switch (getState()) {
            // For example, a standing pig gets a 0.9 by 1.5 box and a split one a 1.6 by 0.45 box.
            case STAND, TREMBLE -> UP;
            case SPLIT -> DOWN;
            default -> LOW;
        };
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // setState refreshes dimensions only on the side that calls it. This refresh covers a
        // state that arrives through sync.
        if (STATE.equals(key)) {
            m_6210_();
        }
        super.m_7350_(key);
    }

    @Override
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // On the server, SoundGate decides whether the sound plays.
        if (sound == null || m_9236_().f_46443_ || SoundGate.allow(this, sound)) {
            super.m_5496_(sound, volume, pitch);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only with a ServerLevel.
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // Send an action that was queued while the entity was too young
        if (queued != null && f_19797_ >= 2) {
            playAction(queued);
        }
        stateTicks++;
        int state = getState();

        // Stops pathing and horizontal motion, keeping vertical speed only when it is negative, so
        // the pig can still fall but not rise. Then it faces the stored yaw again.
        if (isScripted() || state != WANDER) {
            m_21573_().m_26573_();
            m_20334_(0.0D, Math.min(0.0D, m_20184_().f_82480_), 0.0D);
            turn(facing);
        }

        // state was read before this change, so the rest of this tick still treats the pig as
        // standing. The switch happens on the 28th tick after entering STAND.
        if (state == STAND && stateTicks >= STAND_TICKS) {
            setState(TREMBLE);
        }

        // A split pig skips drips and breathing. It only counts ticks until it is discarded.
        if (state == SPLIT) {
            if (stateTicks >= CORPSE_TICKS) {
                m_146870_();
            }
            return;
        }

        // One drip every 7 ticks.
        if (f_19797_ % 7 == 0) {
            // Drip from higher up while the pig is standing.
            double height = state == STAND || state == TREMBLE ? 1.0 : 0.5;
            server.m_8767_(DRIP, m_20185_(), m_20186_() + height, m_20189_(),
                    1, 0.2D, 0.2D, 0.2D, 0.0D);
        }

        // Breathing, faster and louder when scared.
        if (--breathIn <= 0) {
            // Scared pigs breathe again after 34 to 43 ticks, at volume 0.9 and pitch 1.05 to
            // 1.15. Calm ones wait 70 to 129 ticks, at volume 0.5 and pitch 0.95.
            boolean scared = state == STARE || state == TREMBLE || state == STAND;
            breathIn = scared ? 34 + f_19796_.m_188503_(10) : 70 + f_19796_.m_188503_(60);
            m_5496_(ModSounds.PIG_BREATH.get(),
                    scared ? 0.9F : 0.5F,
                    scared ? 1.05F + f_19796_.m_188501_() * 0.1F : 0.95F);
            // Each trembling breath has a 1 in 3 chance of an extra whimper.
            if (state == TREMBLE && f_19796_.m_188503_(3) == 0) {
                m_5496_(ModSounds.PIG_WHIMPER.get(), 0.8F, 0.9F + f_19796_.m_188501_() * 0.15F);
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While scripted, only damage that bypasses invulnerability gets through.
        if (isScripted() && !source.m_269533_(DamageTypeTags.f_268738_)) {
            // The attack is refused outright, so no hurt action is sent either.
            return false;
        }
        boolean hit = super.m_6469_(source, amount);
        // The hurt animation is sent only for a hit that landed, and only from the server.
        if (hit && !m_9236_().f_46443_) {
            playAction("hurt");
        }
        return hit;
    }

    @Override
    public boolean m_6087_() {
        // A split pig can't be picked.
        return getState() != SPLIT && super.m_6087_();
    }

    @Override
    public boolean m_6094_() {
        // Only a free pig can be pushed.
        return free() && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Only a free pig pushes other entities.
        if (free()) {
            super.m_7324_(entity);
        }
    }

    @Override
    public boolean m_6785_(double distance) {
        // Only a free pig may despawn.
        if (isScripted()) {
            return false;
        }
        // An unscripted pig in any state but WANDER is also kept.
        return getState() == WANDER && super.m_6785_(distance);
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Hooves on quiet ground.
        m_5496_(SoundEvents.f_12237_, 0.12F, 0.85F);
    }

    @Override
    protected @Nullable SoundEvent m_7515_() {
        // No idle noises. Breathing comes from the pig itself, not from
        // the entity sound pool.
        return null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.PIG_WHIMPER.get();
    }

    @Override
    protected SoundEvent m_5592_() {
        return ModSounds.PIG_SCREAM.get();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // All four values are written, but the load below keeps scripting and the tick count only
        // for split pigs.
        tag.m_128405_("State", getState());
        tag.m_128405_("StateTicks", stateTicks);
        tag.m_128379_("Scripted", isScripted());
        tag.m_128350_("Facing", facing);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        facing = tag.m_128457_("Facing");
        // A pig opened last session stays opened; everything else starts over.
        int state = tag.m_128451_("State");
        boolean split = state == SPLIT;
        f_19804_.m_135381_(SCRIPTED, split && tag.m_128471_("Scripted"));
        // Set directly rather than through setState, with stateTicks then read from the tag, so a
        // split pig keeps its progress toward discard.
        f_19804_.m_135381_(STATE, split ? SPLIT : WANDER);
        stateTicks = split ? tag.m_128451_("StateTicks") : 0;
    }

    /**
     * Sends a one-off cosmetic animation to clients. The state itself lives
     * in synched data, so a lost action doesn't affect it.
     */
    public void playAction(String name) {
        if (m_9236_().f_46443_) {
            return;
        }
        if (f_19797_ < 2) {
            // Too early to send; queue it for a later tick.
            queued = name;
            return;
        }
        // The queue is cleared before sending, so a queued action is sent once.
        queued = null;
        ModNetworking.sendAnim(this, 1, name);
    }

    @Override
    public AnimState animState() {
        return anim;
    }

    @Override
    public String mainLoop() {
        return switch (getState()) {
            case STARE -> "stare";
            case STAND -> "stand";
            case TREMBLE -> "tremble";
            case SPLIT -> "split";
            // While wandering, walk is chosen when the value read here is above 0.05. Otherwise
            // the pig stares when the lookup within 7.0 finds something, and stays idle when it
            // finds nothing.
            default -> f_267362_.m_267731_() > 0.05F ? "walk"
                    : (m_9236_().m_45930_(this, 7.0D) != null ? "stare" : "idle");
        };
    }

    public boolean looksAround() {
        int state = getState();
        // True only for WANDER and STARE.
        return state == WANDER || state == STARE;
    }
}
