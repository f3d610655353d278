// Stand-in for Minecraft's CampfireBlock: a low fire block that gives full light while lit.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds only the lit property, whereas Minecraft's campfire also has facing, signal-fire and
 * waterlogged states and a block entity.
 */
public class CampfireBlock extends Block
{
    /** LIT */
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;
    private static final VoxelShape SHAPE = Shapes.m_83048_(0, 0, 0, 1, 7.0 / 16, 1);

    public CampfireBlock(BlockBehaviour.Properties properties)
    {
        super(properties.m_60953_(state -> state.m_61143_(f_51227_) ? 15 : 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.m_61104_(f_51227_);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return SHAPE;
    }
}
