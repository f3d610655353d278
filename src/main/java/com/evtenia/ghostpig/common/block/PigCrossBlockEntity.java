/*
 * Holds two one-way flags for a cross block: take() and strip() each set one to true, call
 * m_6596_(), and, when f_58857_ is not null, pass the position and current state to m_7260_.
 * m_183515_ writes the flags under "Taken" and "Bare", and m_142466_ reads the same keys back.
 * m_5995_ and m_58483_ supply the data and the ClientboundBlockEntityDataPacket for clients. No
 * shown code sets either flag back to false except loading a tag.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.common.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** A cross that can be taken or stripped; both flags are saved and synced to clients. */
public class PigCrossBlockEntity extends BlockEntity {

    private boolean taken;
    private boolean bare;

    public PigCrossBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PIG_CROSS.get(), pos, state);
    }

    public boolean isTaken() {
        return taken;
    }

    public void take() {
        taken = true;
        m_6596_();
        // The null check lets take() run when f_58857_ is not set; the flag still changes, and
        // only the update call is skipped.
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    public boolean isBare() {
        return bare;
    }

    public void strip() {
        bare = true;
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // The keys written here must match the ones m_142466_ reads, or a flag would not come back
        // after a save and reload.
        super.m_183515_(tag);
        tag.m_128379_("Taken", taken);
        tag.m_128379_("Bare", bare);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        taken = tag.m_128471_("Taken");
        bare = tag.m_128471_("Bare");
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The box is built from f_58858_ with offsets 1.5, 0, 1.5 and then 0, 4.5, 0, so it covers
        // more than the block's own cube.
        return new AABB(f_58858_).m_82377_(1.5, 0, 1.5).m_82363_(0, 4.5, 0);
    }
}
