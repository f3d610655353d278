/*
 * Defines a low remains block that stands only on a block whose top face passes m_60783_. If the
 * block beneath changes so that this check fails, m_7417_ swaps the remains for the default state
 * of Blocks.f_50016_. The static place helper lets other code drop a given state near a position
 * by searching a short column for a spot where it can go.
 */
package com.evtenia.ghostpig.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Low, walk-through remains that need a sturdy block beneath them.
 */
public class RemainsBlock extends Block {

    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 5, 15);

    public RemainsBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283820_)
                .m_60910_()
                .m_60955_()
                .m_60966_()
                .m_278166_(PushReaction.DESTROY)
                .m_60918_(SoundType.f_56724_));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Both the position and the face belong to the block below; UP is the face of that block
        // that touches the remains.
        return level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only changes coming from below are acted on; a change on any other side keeps the state
        // even if support is gone.
        return dir == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_() : state;
    }

    /**
     * Places the state at the first spot, from one above pos down to two below, that is
     * replaceable, free of fluid and able to hold it.
     */
    public static boolean place(LevelAccessor level, BlockPos pos, BlockState state) {
        // Tries y offsets 1, 0, -1 and -2 in that order, so a spot above wins over the given one:
        // for pos at y 64 the checks are 65, 64, 63, 62.
        for (int y = 1; y >= -2; y--) {
            BlockPos at = pos.m_6630_(y);
            if (level.m_8055_(at).m_247087_() && level.m_6425_(at).m_76178_()
                    && state.m_60710_(level, at)) {
                level.m_7731_(at, state, 3);
                return true;
            }
        }
        // False means none of the four spots passed all three checks, and the level was left
        // unchanged.
        return false;
    }
}
