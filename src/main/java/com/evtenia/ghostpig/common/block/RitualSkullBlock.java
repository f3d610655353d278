/*
 * Defines a skull block with one horizontal facing, a tall outline, a thin stake for collision,
 * and a constant light of 9. It creates a RitualSkullBlockEntity for each block. Only off the
 * f_46443_ side, and only for the RITUAL_SKULL type, it returns a ticker that calls serverTick.
 * m_214162_ draws particles at four fixed flame points, first turning each one from the north
 * frame to the state's facing.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.common.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A skull on a stake with small flames on it. Its block entity, ticking on the
 * server, watches for players looking at it.
 */
public class RitualSkullBlock extends HorizontalDirectionalBlock implements EntityBlock {

    /** Skull on a post. */
    private static final VoxelShape SHAPE = Shapes.m_83110_(
            Block.m_49796_(2, 0, 1, 14, 6, 14),
            Block.m_49796_(4, 6, 4, 12, 24, 11));
    /**
     * Collision uses only this post, 2 by 4 across and 16 high, which is far smaller than SHAPE.
     */
    private static final VoxelShape STAKE = Block.m_49796_(7, 0, 7, 9, 16, 11);

    /** Flame points in the facing-north frame, rotated to the block's facing when drawn. */
    private static final double[][] FLAMES = {
            {0.250, 0.375, 0.280}, {0.725, 0.310, 0.220},
            {0.500, 0.250, 0.140}, {0.800, 0.190, 0.560},
    };

    public RitualSkullBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283761_)
                .m_60978_(0.6f)
                .m_60918_(SoundType.f_56724_)
                .m_60955_()
                .m_60953_(s -> 9)
                .m_278166_(PushReaction.DESTROY));
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return STAKE;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RitualSkullBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the f_46443_ side and for any other type, so only skulls of this type on
        // the other side tick. The type comparison is what lets the cast below succeed.
        if (level.f_46443_ || type != ModBlockEntities.RITUAL_SKULL.get()) return null;
        return (l, p, s, be) -> ((RitualSkullBlockEntity) be).serverTick(l, p);
    }

    /**
     * Small flames, and now and then a wisp, at each flame point.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        Direction facing = state.m_61143_(f_54117_);
        for (double[] flame : FLAMES) {
            // Offsets are measured from the block centre, 0.5, so the turn happens around the
            // middle of the block.
            double dx = flame[0] - 0.5;
            double dz = flame[2] - 0.5;
            double rx = dx;
            double rz = dz;
            // Each case turns the offset by a quarter step per facing. For the first point, dx is
            // -0.25 and dz is -0.22: NORTH keeps them, EAST gives rx 0.22 and rz -0.25, SOUTH
            // gives 0.25 and 0.22, and WEST gives -0.22 and 0.25.
            switch (facing) {
                case EAST -> { rx = -dz; rz = dx; }
                case SOUTH -> { rx = -dx; rz = -dz; }
                case WEST -> { rx = dz; rz = -dx; }
                default -> { }
            }
            double x = pos.m_123341_() + 0.5 + rx;
            // Height is not turned; it is the point's y plus 0.03.
            double y = pos.m_123342_() + flame[1] + 0.03;
            double z = pos.m_123343_() + 0.5 + rz;
            // Each point gets two separate draws, below 0.35f for a flame and below 0.04f for a
            // rising wisp, so a wisp can appear with or without a flame.
            if (random.m_188501_() < 0.35f) {
                level.m_7106_(ParticleTypes.f_175834_, x, y, z, 0, 0, 0);
            }
            if (random.m_188501_() < 0.04f) {
                level.m_7106_(ParticleTypes.f_123762_, x, y + 0.05, z, 0, 0.02, 0);
            }
        }
    }
}
