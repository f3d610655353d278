// Stand-in for Forge's BlockSnapshot: a block state remembered at one position, so a cancelled placement can be undone.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot
{
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState state)
    {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos)
    {
        return new BlockSnapshot(level, pos, level.m_8055_(pos));
    }

    public LevelAccessor getLevel()
    {
        return level;
    }

    public BlockPos getPos()
    {
        return pos;
    }

    /** The state when the snapshot was taken. */
    public BlockState getReplacedBlock()
    {
        return state;
    }

    /** The state at the position now. */
    public BlockState getCurrentBlock()
    {
        return level.m_8055_(pos);
    }

    public void restore()
    {
        level.m_7731_(pos, state, 3);
    }
}
