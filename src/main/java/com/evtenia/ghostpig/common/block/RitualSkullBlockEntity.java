/*
 * Scans players whenever m_46467_ is a multiple of 5. For each player not yet in seen, it checks
 * distance, aim and a visual ray to a point 0.95 above the block. A player who passes is added to
 * seen and gets ModNetworking.sendCue and NightJournal.note. seen is saved as a list of UUIDs
 * under "Seen" and rebuilt on load, so a player who was noticed stays noticed after a reload of
 * this block entity.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.common.event.NightJournal;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlockEntities;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Notices each player once, when they look straight at the skull with a clear line
 * of sight, and sends them a cue and a journal note.
 */
public class RitualSkullBlockEntity extends BlockEntity {

    /**
     * No shown code removes an entry, so each player triggers the cue at most once per block
     * entity.
     */
    private final Set<UUID> seen = new HashSet<>();

    public RitualSkullBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RITUAL_SKULL.get(), pos, state);
    }

    void serverTick(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel) || serverLevel.m_46467_() % 5L != 0L) return;
        Vec3 head = Vec3.m_82539_(pos).m_82520_(0.0, 0.95, 0.0);
        for (ServerPlayer player : serverLevel.m_6907_()) {
            if (player.m_5833_() || seen.contains(player.m_20148_())) continue;
            Vec3 eye = player.m_146892_();
            Vec3 to = head.m_82546_(eye);
            double dist = to.m_82553_();
            // The 0.01 floor keeps dist away from zero before it is used as a divisor below.
            if (dist > 28.0 || dist < 0.01) continue;
            // Scaling by 1/dist gives the vector length 1; a head 4 away, for example, is scaled
            // by 0.25. Its dot product with m_20252_(1f) must reach 0.90.
            if (to.m_82490_(1.0 / dist).m_82526_(player.m_20252_(1f)) < 0.90) continue;

            // Line of sight: any other block in the way hides the skull.
            BlockHitResult hit = serverLevel.m_45547_(new ClipContext(
                    eye, head, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            // A ray that hits nothing, or stops at the skull's own block, counts as clear. A hit
            // on any other block leaves the player unseen, so they are tested again on a later
            // scan.
            if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82425_().equals(pos)) {
                seen.add(player.m_20148_());
                // m_6596_ follows each change to seen, the same call PigCrossBlockEntity makes
                // after a flag changes.
                m_6596_();
                ModNetworking.sendCue(player, 8, 0, 0, 0);
                NightJournal.note(player, 14);
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (UUID id : seen) list.add(NbtUtils.m_129226_(id));
        tag.m_128365_("Seen", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Clearing first makes a load replace the set instead of merging with what it already
        // held.
        seen.clear();
        // 11 is the int-array tag type that UUIDs are stored as.
        for (Tag raw : tag.m_128437_("Seen", 11)) {
            seen.add(NbtUtils.m_129233_(raw));
        }
    }
}
