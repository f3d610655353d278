/*
 * Defines a narrow post block with a horizontal facing and a PigCrossBlockEntity that reports
 * whether its note was taken and whether the cross is bare. On the server, the first use marks the
 * entity taken, builds an OLD_NOTE stack written with the note value, gives it to the player or
 * drops it, and plays a sound; later uses pass. m_214162_ sends blood drips from anchors turned to
 * the facing by place, with fewer and sparser drips once the entity is bare, and now and then
 * plays drip and rope-creak sounds.
 */
package com.evtenia.ghostpig.common.block;

import com.evtenia.ghostpig.common.item.OldNoteItem;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.registry.ModParticles;
import com.evtenia.ghostpig.common.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A dripping pig cross that hands out an old note once when used. */
public class PigCrossBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Value written into the note on use; m_6227_ passes the same number as a literal.
     */
    public static final int NOTE = 32;
    /**
     * Centred and square, so this one shape serves every facing.
     */
    private static final VoxelShape POST = Block.m_49796_(5.5, 0.0, 5.5, 10.5, 16.0, 10.5);

    public PigCrossBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60978_(3.0f)
                .m_222994_()
                .m_60918_(SoundType.f_56736_)
                .m_60955_());
        m_49959_((BlockState)((BlockState)this.f_49792_.m_61090_()).m_61124_(f_54117_, Direction.NORTH));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{f_54117_});
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        return (BlockState)m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return (BlockState)state.m_61124_(f_54117_, rotation.m_55954_((Direction)state.m_61143_(f_54117_)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_((Direction)state.m_61143_(f_54117_)));
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return POST;
    }

    public RenderShape m_7514_(BlockState state) {
        // ENTITYBLOCK_ANIMATED leaves drawing to the block entity's renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each cross gets its own entity, which m_6227_ and m_214162_ query through isTaken and
        // isBare.
        return new PigCrossBlockEntity(pos, state);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // With no entity or with isTaken already true, both sides return PASS, so the cross gives
        // nothing more once taken.
        if (!(level.m_7702_(pos) instanceof PigCrossBlockEntity cross) || cross.isTaken()) {
            return InteractionResult.PASS;
        }
        // The branch runs when level.f_46443_ is false, and the result below is built from the
        // same flag, so both sides agree on the outcome.
        if (!level.f_46443_) {
            cross.take();
            ItemStack page = new ItemStack((ItemLike)ModItems.OLD_NOTE.get());
            OldNoteItem.write(page, 32);
            // When m_36054_ reports the stack was not added, it goes to m_36176_ instead.
            if (!player.m_150109_().m_36054_(page)) {
                player.m_36176_(page, false);
            }
            level.m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, 1.0f, 0.8f);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    // Drip anchors as (across, up, out) offsets, turned to the block's facing by place().
    private static final double[][] DRIPS = {
            {0.0, 1.95, 0.62},
            {0.04, 1.4, 0.5},
            {-0.13, 1.3, 0.47},
            {0.0, 2.62, 1.0},
            {0.6, 3.05, 0.36},
            {-0.6, 3.05, 0.36}};

    /** Drips blood from the anchors and now and then plays drip and rope creak sounds. */
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The facing is read once and reused for every anchor in this call.
        Direction facing = state.m_61143_(f_54117_);
        // A bare cross drips only from the last two anchors, and seldom.
        boolean taken = level.m_7702_(pos) instanceof PigCrossBlockEntity cross && cross.isBare();
        // A bare cross runs one pass against two otherwise, so it makes at most one drip per call.
        for (int i = 0; i < (taken ? 1 : 2); ++i) {
            // Mostly the first three anchors; one pick in four draws from all of them.
            double[] anchor = taken ? DRIPS[4 + random.m_188503_(2)]
                    : DRIPS[random.m_188503_(random.m_188503_(4) == 0 ? DRIPS.length : 3)];
            // On a bare cross the drip continues on unless m_188503_(3) gives 0, thinning it
            // further; its anchors are only the side pair at 0.6 either way across and 3.05 up.
            if (taken && random.m_188503_(3) != 0) {
                continue;
            }
            // Jitter goes only across, scaled by 0.06 around the midpoint 0.5; height and outward
            // offset stay exact.
            Vec3 origin = place(pos, facing, anchor[0] + (random.m_188500_() - 0.5) * 0.06, anchor[1], anchor[2]);
            level.m_7106_((ParticleOptions)ModParticles.BLOOD_DRIP.get(), origin.f_82479_, origin.f_82480_, origin.f_82481_, 0.0, 0.0, 0.0);
        }
        // The drip sound sits 0.2 above the block's base, while the creak below sits 3.2 above,
        // near the top anchors at 3.05.
        if (random.m_188503_(12) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5,
                    (SoundEvent)ModSounds.BLOOD_DRIP.get(), SoundSource.BLOCKS,
                    0.5f, 0.8f + random.m_188501_() * 0.3f, false);
        }
        if (random.m_188503_(60) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5, pos.m_123342_() + 3.2, pos.m_123343_() + 0.5,
                    (SoundEvent)ModSounds.ROPE_CREAK.get(), SoundSource.BLOCKS,
                    0.7f, 0.85f + random.m_188501_() * 0.2f, false);
        }
    }

    /** Turns an offset across, up and out along the facing into a world position above the block. */
    public static Vec3 place(BlockPos pos, Direction facing, double x, double y, double z) {
        // fx and fz are the facing's x and z parts; (rx, rz) = (-fz, fx) turns that by a quarter
        // to give the across axis. Example: fx 0, fz -1 gives rx 1, rz 0, so anchor (0.6, 3.05,
        // 0.36) lands at x + 1.1, y + 3.05, z + 0.14.
        double fx = facing.m_122429_();
        double fz = facing.m_122431_();
        double rx = -fz;
        double rz = fx;
        // Out is measured from the block centre, so the anchor with out 1.0 sits half a block
        // beyond the face.
        return new Vec3(pos.m_123341_() + 0.5 + fx * z + rx * x, pos.m_123342_() + y, pos.m_123343_() + 0.5 + fz * z + rz * x);
    }
}
