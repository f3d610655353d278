/*
 * Places a radio that keeps one horizontal facing and picks one of two fixed shapes from that
 * facing's axis. On use, it passes the server-side player and the block position to
 * RadioTalks.listen. The facing is its only state property: the constructor default, placement,
 * rotation and mirroring all read or write it, so a new property would also have to be added in
 * m_7926_.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.common.event.RadioTalks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A radio. Using it on the server hands the player to {@link RadioTalks}.
 */
public class RadioBlock extends HorizontalDirectionalBlock {

    /**
     * SHAPE_NS and SHAPE_EW are the same box turned a quarter turn: 10 by 6 across and 8 high. A
     * NORTH or SOUTH facing has axis Z and gets SHAPE_NS, while EAST or WEST gets SHAPE_EW.
     */
    private static final VoxelShape SHAPE_NS = Block.m_49796_(3, 0, 5, 13, 8, 11);
    private static final VoxelShape SHAPE_EW = Block.m_49796_(5, 0, 3, 11, 8, 13);

    public RadioBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283784_)
                .m_60978_(0.8f)
                .m_60918_(SoundType.f_56743_)
                .m_60955_());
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
        return state.m_61143_(f_54117_).m_122434_() == Direction.Axis.Z ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // listen runs only when f_46443_ is false and the player is a ServerPlayer, so RadioTalks
        // never receives any other kind of player.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            RadioTalks.listen(serverPlayer, pos);
        }
        // The same f_46443_ value feeds m_19078_, so both sides return a result for the same click
        // even though only one side acted.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
