/*
 * Defines a stateless block that creates an AbnormalPigCrossBlockEntity at its position, returns
 * RenderShape.ENTITYBLOCK_ANIMATED for every state so the usual baked block model is not used, and
 * reports one fixed shape. Any animation lives in the block entity rather than the block.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.common.block.entity.AbnormalPigCrossBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class AbnormalPigCrossBlock extends BaseEntityBlock {
    /**
     * In block fractions: 0.125 to 0.875 on X and Z (2 to 14 of 16 pixels) and the full height
     * from 0 to 1, so the shape is narrower than a cube but just as tall.
     */
    private static final VoxelShape SHAPE = Shapes.m_83048_(0.125D, 0.0D, 0.125D, 0.875D, 1.0D, 0.875D);

    public AbnormalPigCrossBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new AbnormalPigCrossBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
