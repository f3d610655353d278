// Stand-in for Minecraft's Heightmap: the kinds of column top a level can be asked for.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap
{
    public enum Types
    {
        MOTION_BLOCKING_NO_LEAVES(state -> (state.blocksMotion() || !state.m_60819_().m_76178_()) && !state.m_60713_(Blocks.f_50050_));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque)
        {
            this.isOpaque = isOpaque;
        }

        /** Whether a block counts as the top of its column for this kind. */
        public Predicate<BlockState> isOpaque()
        {
            return isOpaque;
        }
    }
}
