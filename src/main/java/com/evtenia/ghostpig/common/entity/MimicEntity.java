/*
 * A lifeless entity that shows one player's face and name to a single other player. Each server
 * tick it finds its watcher by UUID and turns toward their eyes. It counts ticks in which the
 * watcher looks straight at it with no block in between. It removes itself when the watcher is
 * within 16 blocks, has looked for more than 50 ticks, or after 900 ticks. The face UUID and name
 * are synched for the client to draw; the watcher stays on the server, and nothing is ever saved.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.common.registry.ModEntities;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Wears a player's face and is shown to a single watcher only. It keeps
 * facing the watcher and vanishes once the watcher is close, has stared at
 * it long enough, or it has grown old.
 */
public class MimicEntity extends Entity {

    /**
     * Synched so clients know whose skin and name to draw; of() sets both.
     */
    private static final EntityDataAccessor<Optional<UUID>> FACE =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> NAME =
            SynchedEntityData.m_135353_(MimicEntity.class, EntityDataSerializers.f_135030_);

    /**
     * A mimic built through the plain constructor has no watcher and is discarded on its first
     * server tick.
     */
    @Nullable private UUID watcher;
    private int age;      // ticks since it appeared
    private int looked;   // ticks the watcher has been staring at it

    public MimicEntity(EntityType<? extends MimicEntity> type, Level level) {
        super(type, level);
    }

    /** Create a mimic wearing the face player's face, seen by the watcher only. */
    public static MimicEntity of(ServerLevel level, ServerPlayer face, ServerPlayer watcher) {
        // The entity is only created here; the caller has to add it to the level.
        MimicEntity mimic = new MimicEntity(ModEntities.MIMIC.get(), level);
        mimic.f_19804_.m_135381_(FACE, Optional.of(face.m_20148_()));
        mimic.f_19804_.m_135381_(NAME, face.m_36316_().getName());
        mimic.watcher = watcher.m_20148_();
        return mimic;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(FACE, Optional.empty());
        this.f_19804_.m_135372_(NAME, "");
    }

    public Optional<UUID> face() {
        return this.f_19804_.m_135370_(FACE);
    }

    public String faceName() {
        return this.f_19804_.m_135370_(NAME);
    }

    /** Sent only to its watcher. */
    public boolean m_6459_(ServerPlayer player) {
        // Without a watcher nothing is filtered, but such a mimic removes itself on its first
        // server tick.
        return watcher == null || watcher.equals(player.m_20148_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        this.age++;
        // The watcher is looked up in the server's player list each tick; it must be online, alive
        // and in the same level.
        ServerPlayer watcher = this.watcher == null || this.m_20194_() == null
                ? null : this.m_20194_().m_6846_().m_11259_(this.watcher);
        if (watcher == null || !watcher.m_6084_() || watcher.m_9236_() != this.m_9236_()) {
            this.m_146870_();
            return;
        }
        // face the watcher's eyes
        Vec3 eye = this.m_20182_().m_82520_(0, 1.6, 0);
        Vec3 to = watcher.m_146892_().m_82546_(eye);
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * (180f / (float) Math.PI)) - 90f;
        // Pitch is the negated atan2 of height over horizontal distance, so a watcher above gives
        // a negative, upward pitch.
        float pitch = (float) (-Mth.m_14136_(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180f / (float) Math.PI));
        this.m_146922_(yaw);
        this.m_146926_(pitch);

        // count ticks the watcher looks straight at it with a clear line of sight
        double distance = to.m_82553_();
        Vec3 back = eye.m_82546_(watcher.m_146892_());
        // back points from the watcher to the mimic, and dividing by distance makes it a unit
        // vector. A dot product above 0.985 with the view vector means within about 10 degrees.
        // The distance > 0.1 test avoids dividing by nearly zero, and the ray must miss every
        // block collider, with fluids ignored.
        boolean seen = distance > 0.1
                && back.m_82490_(1.0 / distance).m_82526_(watcher.m_20252_(1f)) > 0.985
                && this.m_9236_().m_45547_(new ClipContext(
                        watcher.m_146892_(), eye,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, watcher))
                        .m_6662_() == HitResult.Type.MISS;
        // looked never resets, so separate glances add up: 51 looking ticks end it just like one
        // long stare. 50 ticks is 2.5 s and 900 is 45 s.
        if (seen) this.looked++;

        // it vanishes once the watcher is close, has stared long enough, or it is old
        if (distance < 16.0 || this.looked > 50 || this.age > 900) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                // This overload sends the puff to the watcher alone, forced so it shows at long
                // range.
                sl.m_8624_(watcher, ParticleTypes.f_123755_, true,
                        this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 16, 0.25, 0.5, 0.25, 0.01D);
            }
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6094_() {
        // Cannot be pushed, and the next override keeps it from being picked, so the crosshair
        // passes through it.
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    /** Never written to disk. */
    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Rendered up to 128 blocks away, compared as squared distance 16384.
        return distance < 128.0 * 128.0;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawn packet for the modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Nothing to read or write, matching a mimic never being saved.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
