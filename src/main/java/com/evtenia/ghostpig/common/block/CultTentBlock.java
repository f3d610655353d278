/*
 * Defines a full-cube block with one horizontal facing. Placement takes the facing from m_122424_
 * of the context's direction, and the rotation and mirror overrides map the stored facing through
 * the given Rotation or Mirror. The constructor's default state faces NORTH, and the shape is the
 * same for every facing.
 */
package com.evtenia.ghostpig.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A full-block cult tent that faces whoever placed it. */
public class CultTentBlock extends HorizontalDirectionalBlock {
    /**
     * In sixteenths this covers the whole block, and it is returned for every state regardless of
     * facing.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public CultTentBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283930_)
                .m_60978_(0.8f)
                .m_60918_(SoundType.f_56745_)
                .m_60955_()
                .m_278166_(PushReaction.DESTROY)
                .m_222994_());
        // NORTH is only the default; the placement override sets the real facing.
        m_49959_((BlockState)((BlockState)this.f_49792_.m_61090_()).m_61124_(f_54117_, Direction.NORTH));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // f_54117_ is the Direction property inherited from HorizontalDirectionalBlock; it must be
        // added here before any state can carry it.
        builder.m_61104_(new Property[]{f_54117_});
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing is derived per placement, from the context's direction passed through
        // m_122424_.
        return (BlockState)m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return (BlockState)state.m_61124_(f_54117_, rotation.m_55954_((Direction)state.m_61143_(f_54117_)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring does not set the facing directly: m_54846_ turns the current facing into a
        // value that m_60717_ applies to the whole state.
        return state.m_60717_(mirror.m_54846_((Direction)state.m_61143_(f_54117_)));
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
