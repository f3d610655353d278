/*
 * Defines a thin floor block with a SPLAT variant, plus a static splatter helper that places
 * several of them around a point. splatter picks offsets within radius starting two blocks up and
 * steps down at most five times, until the position's own state check passes and the block under
 * it passes a face check; there it sets a blood state with a random variant. The survival test
 * checks the same face below, and m_7417_ keeps the state only while m_60710_ holds.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A thin blood splat that needs solid floor below and fades away at random. */
public class BloodBlock extends Block {
    /**
     * Variant of the splat with declared bounds 0 and 2; splatter chooses it with m_188503_(3).
     */
    public static final IntegerProperty SPLAT = IntegerProperty.m_61631_("splat", 0, 2);
    /**
     * Sixteenths of a block: the full footprint, half a pixel tall.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 0.5, 16.0);

    public BloodBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283820_)
                .m_60910_()
                .m_60966_()
                .m_280170_()
                .m_60977_()
                .m_222994_()
                .m_278166_(PushReaction.DESTROY)
                .m_60918_(SoundType.f_56750_));
        m_49959_(this.f_49792_.m_61090_().m_61124_(SPLAT, 0));
    }

    /** Scatters splats around a point, each dropping a few blocks at most to settle onto solid floor. */
    public static void splatter(ServerLevel level, BlockPos at, int count, int radius) {
        // Does nothing unless the GORE config is on, so callers need not check it themselves.
        if (!GhostPigConfig.GORE.get()) {
            return;
        }
        RandomSource rng = level.f_46441_;
        for (int i = 0; i < count; ++i) {
            // Each splat starts two blocks above at, with x and z offsets of m_188503_(radius * 2
            // + 1) - radius; radius 3 gives m_188503_(7) - 3.
            BlockPos pos = at.m_7918_(rng.m_188503_(radius * 2 + 1) - radius, 2, rng.m_188503_(radius * 2 + 1) - radius);
            // Five tries run from two above at down to two below; a splat that finds no spot is
            // skipped, so fewer than count may land.
            for (int fall = 0; fall < 5; ++fall) {
                BlockState below = level.m_8055_(pos.m_7495_());
                // Both checks must pass on the same step: the position itself and the upward face
                // of the block beneath it.
                if (level.m_8055_(pos).m_60795_() && below.m_60783_(level, pos.m_7495_(), Direction.UP)) {
                    // The state comes from ModBlocks.BLOOD rather than this, since splatter is
                    // static.
                    level.m_7731_(pos, ((Block)ModBlocks.BLOOD.get()).m_49966_().m_61124_(SPLAT, rng.m_188503_(3)), 3);
                    break;
                }
                pos = pos.m_7495_();
            }
        }
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // When the check fails, the default state of Blocks.f_50016_ is returned in place of the
        // splat.
        return state.m_60710_(level, pos) ? state : Blocks.f_50016_.m_49966_();
    }

    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        // Only a draw of 0 leads to level.m_7471_ here; every other draw leaves the splat in
        // place.
        if (rng.m_188503_(4) == 0) {
            level.m_7471_(pos, false);
        }
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering SPLAT here is what lets the constructor and splatter set it on states.
        builder.m_61104_(new Property[]{SPLAT});
    }
}
