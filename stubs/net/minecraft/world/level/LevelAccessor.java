// Stand-in for Minecraft's LevelAccessor: a world that can be read and changed, with its difficulty.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader
{
    // getDifficulty
    Difficulty m_46791_();

    // getCurrentDifficultyAt
    DifficultyInstance m_6436_(BlockPos pos);

    // setBlock (flags: 1 update neighbours, 2 send to clients, 64 moved by a piston)
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
