// Stand-in for Minecraft's BlockEntity: the extra object some blocks keep at their position.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity
{
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    @Nullable
    protected Level level;
    private final BlockState blockState;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state)
    {
        this.type = type;
        this.worldPosition = pos.m_7949_();
        this.blockState = state;
    }

    // getLevel
    @Nullable
    public Level m_58904_()
    {
        return level;
    }

    // setLevel
    public void m_142339_(Level level)
    {
        this.level = level;
    }

    // getBlockPos
    public BlockPos m_58899_()
    {
        return worldPosition;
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

    // isRemoved
    public boolean m_58901_()
    {
        return remove;
    }

    // setRemoved
    public void m_7651_()
    {
        this.remove = true;
    }
}
