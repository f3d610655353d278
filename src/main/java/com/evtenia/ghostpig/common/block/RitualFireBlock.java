/*
 * Defines a fire block whose single LIT property drives everything: a light of 15 or 0, whether
 * living entities in it are hurt, and which client effects m_214162_ draws. It starts lit by
 * default. The outline SHAPE is taller than the two-high FLOOR used for collision.
 */
package com.evtenia.ghostpig.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A ritual fire. While lit it gives full light and burns living things standing in it;
 * unlit it only smokes.
 */
public class RitualFireBlock extends Block {

    /**
     * This is the shared lit property from BlockStateProperties. It is registered in m_7926_,
     * which the light function and default state both depend on.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 7, 15);
    /** Low collision shape, so entities can step into the fire. */
    private static final VoxelShape FLOOR = Block.m_49796_(0, 0, 0, 16, 2, 16);

    public RitualFireBlock() {
        // The light function reads LIT from each state, so switching the fire off drops its light
        // from 15 to 0 with no other code.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283819_)
                .m_60978_(2f)
                .m_60918_(SoundType.f_56736_)
                .m_60955_()
                .m_60953_(s -> s.m_61143_(LIT) ? 15 : 0)
                .m_222994_());
        m_49959_(f_49792_.m_61090_().m_61124_(LIT, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return FLOOR;
    }

    /** A lit ritual fire burns living things standing in it, unless they are fire immune. */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Fire-immune living entities and all non-living ones are left alone; any other entity
        // takes 1 damage per call, and 3 is passed to m_20254_.
        if (state.m_61143_(LIT) && entity instanceof LivingEntity living && !living.m_5825_()) {
            entity.m_6469_(level.m_269111_().m_269387_(), 1f);
            entity.m_20254_(3);
        }
        // super still runs after the damage, so the base block's own handling of the entity is
        // kept.
        super.m_7892_(state, level, pos, entity);
    }

    /**
     * Client-side effects: crackling, flames, souls and smoke while lit; a thin smoke
     * when unlit.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (!state.m_61143_(LIT)) {
            // Smoke still rising from the unlit fire.
            if (random.m_188503_(4) == 0) {
                // When unlit, this is the only effect: one particle near the centre, offset by
                // m_188583_() times 0.12. The return below keeps the lit effects from running.
                level.m_7106_(ParticleTypes.f_123762_,
                        pos.m_123341_() + 0.5 + random.m_188583_() * 0.12,
                        pos.m_123342_() + 0.3,
                        pos.m_123343_() + 0.5 + random.m_188583_() * 0.12,
                        0, 0.03, 0);
            }
            return;
        }

        double x = pos.m_123341_();
        double y = pos.m_123342_();
        double z = pos.m_123343_();

        // A low crackling.
        if (random.m_188503_(6) == 0) {
            level.m_7785_(x + 0.5, y + 0.5, z + 0.5,
                    SoundEvents.f_11784_, SoundSource.BLOCKS,
                    1.0F + random.m_188501_(), random.m_188501_() * 0.7F + 0.6F, false);
        }

        // A wide curtain of flames, not a single torch.
        for (int i = 0; i < 4; i++) {
            // The spread term turns a draw into an x position: 0 gives x - 0.8, 0.5 gives x + 0.5,
            // and 1 gives x + 1.8. The flames can therefore reach past the block's width along x,
            // while z moves only by m_188583_() times 0.15.
            double px = x + 0.5 + (random.m_188500_() - 0.5) * 2.6;
            level.m_7106_(ParticleTypes.f_123744_,
                    px, y + 0.45 + random.m_188500_() * 0.5, z + 0.5 + random.m_188583_() * 0.15, 0, 0.03, 0);
        }

        // Rising souls.
        if (random.m_188503_(2) == 0) {
            // Souls use a 2.4 spread, slightly narrower than the flames. They start at y + 1.0
            // with an upward speed of 0.07 plus up to 0.05 times a draw.
            double px = x + 0.5 + (random.m_188500_() - 0.5) * 2.4;
            level.m_7106_(ParticleTypes.f_175834_,
                    px, y + 1.0, z + 0.5 + random.m_188583_() * 0.1,
                    random.m_188583_() * 0.01, 0.07 + random.m_188500_() * 0.05,
                    random.m_188583_() * 0.01);
        }

        // Embers, and smoke rising high above the fire.
        if (random.m_188503_(4) == 0) {
            level.m_7106_(ParticleTypes.f_123756_,
                    x + 0.5 + (random.m_188500_() - 0.5) * 2.0,
                    y + 0.6, z + 0.5, 0, 0, 0);
        }
        if (random.m_188503_(2) == 0) {
            // Smoke goes through m_6485_ with true instead of m_7106_. It is spread 2.2 wide,
            // starts at y + 1.1 and rises at 0.06.
            level.m_6485_(ParticleTypes.f_123777_, true,
                    x + 0.5 + (random.m_188500_() - 0.5) * 2.2,
                    y + 1.1, z + 0.5 + random.m_188583_() * 0.1,
                    0, 0.06, 0);
        }
    }
}
