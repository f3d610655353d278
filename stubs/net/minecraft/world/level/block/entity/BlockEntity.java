// Stand-in for Minecraft's BlockEntity: the extra object some blocks keep at their position.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class BlockEntity
{
    private final BlockEntityType<?> type;
    /** worldPosition */
    protected final BlockPos f_58858_;
    /** level */
    @Nullable
    protected Level f_58857_;
    private final BlockState blockState;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state)
    {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    // getLevel
    @Nullable
    public Level m_58904_()
    {
        return f_58857_;
    }

    // setLevel
    public void m_142339_(Level level)
    {
        this.f_58857_ = level;
    }

    // getBlockPos
    public BlockPos m_58899_()
    {
        return f_58858_;
    }

    // getBlockState
    public BlockState m_58900_()
    {
        return blockState;
    }

    // getType
    public BlockEntityType<?> m_58903_()
    {
        return type;
    }

    // setChanged: the stand-in keeps no chunks to mark for saving
    public void m_6596_()
    {
    }

    // saveAdditional
    protected void m_183515_(CompoundTag tag)
    {
    }

    // load
    public void m_142466_(CompoundTag tag)
    {
    }

    // saveWithoutMetadata
    public CompoundTag m_187482_()
    {
        CompoundTag tag = new CompoundTag();
        this.m_183515_(tag);
        return tag;
    }

    // getUpdateTag: what clients get when the block entity is sent whole
    public CompoundTag m_5995_()
    {
        return new CompoundTag();
    }

    // getUpdatePacket
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_()
    {
        return null;
    }

    /** Forge: the box a renderer must see for the block entity to be drawn. */
    public AABB getRenderBoundingBox()
    {
        return new AABB(this.f_58858_);
    }

    // setRemoved
    public void m_7651_()
    {
        this.remove = true;
    }
}
