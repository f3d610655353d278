/*
 * Defines a low block that creates a DeadAnimalBlockEntity and returns
 * RenderShape.ENTITYBLOCK_ANIMATED and one fixed shape for every state. Its m_5707_ override plays
 * ModSounds.DEAD_BLOCK_BREAK with a slightly varied pitch, then hands over to the base behaviour.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.common.block.entity.DeadAnimalBlockEntity;
import com.evtenia.ghostpig.common.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DeadAnimalBlock extends BaseEntityBlock {
    /**
     * In block fractions: 0.0625 to 0.9375 on X and Z (1 to 15 of 16 pixels) and 0 to 0.4375 high
     * (7 pixels).
     */
    private static final VoxelShape SHAPE = Shapes.m_83048_(0.0625D, 0.0D, 0.0625D, 0.9375D, 0.4375D, 0.9375D);

    public DeadAnimalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new DeadAnimalBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Guarded by f_46443_ so only one side issues the sound; the null player argument means no
        // player is left out of hearing it.
        if (!level.f_46443_) {
            // Pitch is 0.86 + r × 0.12, with r from m_188501_; for r in [0, 1) it lands between
            // 0.86 and 0.98, e.g. r = 0.5 gives 0.92.
            level.m_5594_(null, pos, ModSounds.DEAD_BLOCK_BREAK.get(), SoundSource.BLOCKS,
                    1.0F, 0.86F + level.f_46441_.m_188501_() * 0.12F);
        }
        // Runs after the sound so the base break handling still happens unchanged.
        super.m_5707_(level, pos, state, player);
    }
}
