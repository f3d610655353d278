/*
 * Marks a dead player with a corpse entity that is eaten part by part. An owner UUID, a name and a
 * bitmask of eaten parts sit in synched data, and clients render from them. Each tear() call sets
 * one more bit, in the ORDER sequence, at the world point nextBite() computes. Remains are placed
 * on the last tear, or at timeout if parts are left. Each tick the corpse falls and slows down;
 * clients drip blood particles, while the server spreads a pool, plays drips and finally discards
 * the corpse. Remains and pool spreading depend on the GORE config flag.
 */
package com.evtenia.ghostpig.common.entity;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.RemainsBlock;
import com.evtenia.ghostpig.common.event.Gore;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

public class CorpseEntity extends Entity {
    /**
     * Each index is also the bit position of that part in the EATEN mask. PARTS is both the part
     * count and the mask size that counts as finished.
     */
    public static final int LEFT_ARM = 0;
    public static final int RIGHT_ARM = 1;
    public static final int LEFT_LEG = 2;
    public static final int RIGHT_LEG = 3;
    public static final int HEAD = 4;
    public static final int TORSO = 5;
    public static final int PARTS = 6;

    /**
     * Order in which the parts are eaten.
     */
    private static final int[] ORDER = {
            RIGHT_ARM, LEFT_LEG, LEFT_ARM, RIGHT_LEG, TORSO, HEAD
    };

    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.42F, 0.0F, 0.0F), 1.0F);

    /**
     * Synched so clients can show the owner's name and which parts are missing.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> NAME =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> EATEN =
            SynchedEntityData.m_135353_(CorpseEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks lived, saved and restored, used for every timer in the tick method.
     */
    private int age;
    /**
     * Number of pool spreads done so far; spreading stops at 10.
     */
    private int pooled;

    public CorpseEntity(EntityType<? extends CorpseEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Takes its position and yaw from the player, with pitch 0, and starts with nothing eaten.
     */
    public static CorpseEntity of(ServerPlayer player) {
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE.get(), player.m_9236_());
        corpse.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), 0.0F);
        corpse.f_19804_.m_135381_(OWNER, Optional.of(player.m_20148_()));
        corpse.f_19804_.m_135381_(NAME, player.m_36316_().getName());
        return corpse;
    }

    /**
     * A corpse left behind with all four limbs already eaten and its blood
     * pool already spread.
     */
    public static CorpseEntity left(ServerLevel level, ServerPlayer player) {
        // Sets no position or rotation.
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE.get(), level);
        corpse.f_19804_.m_135381_(OWNER, Optional.of(player.m_20148_()));
        corpse.f_19804_.m_135381_(NAME, player.m_36316_().getName());
        // Bits 0 to 3 are both arms and both legs. pooled = 10 stops any further spreading.
        corpse.f_19804_.m_135381_(EATEN, 0b1111);
        corpse.pooled = 10;
        return corpse;
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(OWNER, Optional.empty());
        f_19804_.m_135372_(NAME, "");
        f_19804_.m_135372_(EATEN, 0);
    }

    public Optional<UUID> owner() {
        return f_19804_.m_135370_(OWNER);
    }

    public String ownerName() {
        return f_19804_.m_135370_(NAME);
    }

    public int eatenMask() {
        return f_19804_.m_135370_(EATEN);
    }

    public boolean isGone(int part) {
        // For example, HEAD is 4, so it tests bit 16.
        return (eatenMask() & (1 << part)) != 0;
    }

    public int eatenCount() {
        return Integer.bitCount(eatenMask());
    }

    public boolean finished() {
        return eatenCount() >= PARTS;
    }

    /**
     * World position of the next part to be eaten; tear sounds and gore
     * start there.
     */
    public Vec3 nextBite() {
        // The point is `along` blocks forward, `side` blocks to the right and 0.15 up. At yaw 0,
        // forward is +z and right is +x, so RIGHT_ARM sits at +0.33 x and +1.1 z from the corpse.
        int part = nextPart();
        double along = switch (part) {
            case HEAD -> 1.55D;
            case LEFT_ARM, RIGHT_ARM, TORSO -> 1.1D;
            default -> 0.4D;
        };
        double side = switch (part) {
            case LEFT_ARM, LEFT_LEG -> -0.33D;
            case RIGHT_ARM, RIGHT_LEG -> 0.33D;
            default -> 0.0D;
        };
        float yaw = m_146908_() * ((float) Math.PI / 180.0F);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 right = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
        return m_20182_()
                .m_82549_(forward.m_82490_(along))
                .m_82549_(right.m_82490_(side))
                .m_82520_(0.0D, 0.15D, 0.0D);
    }

    /**
     * Returns the first uneaten part in ORDER, so the torso goes before the head; TORSO is
     * returned once every part is eaten.
     */
    private int nextPart() {
        for (int part : ORDER) {
            if (!isGone(part)) {
                return part;
            }
        }
        return TORSO;
    }

    /**
     * Eats the next part with sound and gore, and places remains once every
     * part is gone.
     */
    public void tear() {
        // Nothing left to eat
        if (!(m_9236_() instanceof ServerLevel server) || finished()) {
            return;
        }
        // The position has to be taken before the bit is set. After that, nextPart would point at
        // the following part.
        Vec3 at = nextBite();
        int part = nextPart();
        f_19804_.m_135381_(EATEN, eatenMask() | (1 << part));

        if (SoundGate.allow(this, ModSounds.CORPSE_TEAR.get())) {
            server.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    ModSounds.CORPSE_TEAR.get(), SoundSource.HOSTILE,
                    1.3F, 0.85F + f_19796_.m_188501_() * 0.25F);
        }
        // The torso passes 3 to Gore.burst, and every other part passes 2.
        Gore.burst(server, at, part == TORSO ? 3 : 2);

        // Only the tear that finishes the corpse places remains, and only when GORE is on.
        if (finished() && GhostPigConfig.GORE.get()) {
            RemainsBlock.place(server, m_20183_(), ModBlocks.REMAINS.get().m_49966_());
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        age++;

        // When off the ground it speeds downward by 0.04 per tick, moves, then keeps 60% of
        // horizontal speed and 98% of vertical speed.
        if (!m_20096_()) {
            m_20256_(m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
        }
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82542_(0.6D, 0.98D, 0.6D));

        if (m_9236_().f_46443_) {
            // Dense blood drops for the first 400 ticks, sparser afterwards.
            int rate = age < 400 ? 2 : 8;
            // Each particle lands within 0.4 of the centre on x and z, and drips stop once every
            // part is eaten.
            if (age % rate == 0 && !finished()) {
                Vec3 at = m_20182_().m_82520_(
                        (f_19796_.m_188500_() - 0.5D) * 0.8D,
                        0.12D,
                        (f_19796_.m_188500_() - 0.5D) * 0.8D);
                m_9236_().m_7106_(BLOOD, at.f_82479_, at.f_82480_, at.f_82481_, 0.0D, 0.0D, 0.0D);
            }
            return;
        }

        ServerLevel server = (ServerLevel) m_9236_();

        // Spread the blood pool, at most ten times.
        if (age % 30 == 5 && pooled < 10 && GhostPigConfig.GORE.get()) {
            pooled++;
            BloodBlock.splatter(server, m_20183_(), 2, Math.min(2, 1 + pooled / 4));
        }
        // A drip every 100 ticks, starting at age 50, until the corpse is finished.
        if (age % 100 == 50 && !finished()
                && SoundGate.allow(this, ModSounds.BLOOD_DRIP.get())) {
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    ModSounds.BLOOD_DRIP.get(), SoundSource.AMBIENT, 0.6F, 0.8F);
        }

        // Discarded after 12000 ticks, or at random once fully eaten and
        // older than 600 ticks. A corpse not fully eaten leaves remains.
        if (age > 12000 || (finished() && age > 600 && f_19796_.m_188503_(200) == 0)) {
            // A finished corpse already placed remains on its last tear, so only an unfinished one
            // places them here.
            if (!finished() && GhostPigConfig.GORE.get()) {
                RemainsBlock.place(server, m_20183_(), ModBlocks.REMAINS.get().m_49966_());
            }
            m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Render within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawn packet lets clients create this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Without an Owner tag, OWNER keeps its empty default.
        if (tag.m_128403_("Owner")) {
            f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        }
        f_19804_.m_135381_(NAME, tag.m_128461_("Name"));
        f_19804_.m_135381_(EATEN, tag.m_128451_("Eaten"));
        age = tag.m_128451_("Age");
        pooled = tag.m_128451_("Pooled");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Owner is written only when one is set, matching the check on load.
        owner().ifPresent(id -> tag.m_128362_("Owner", id));
        tag.m_128359_("Name", ownerName());
        tag.m_128405_("Eaten", eatenMask());
        tag.m_128405_("Age", age);
        tag.m_128405_("Pooled", pooled);
    }
}
