// Stand-in for Minecraft's SkullBlock: a mob head standing on the ground, turned to one of 16 rotations.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain Block with no block entity, where Minecraft's skull is an EntityBlock holding a
 * SkullBlockEntity.
 */
public class SkullBlock extends Block
{
    public static final IntegerProperty ROTATION = IntegerProperty.m_61631_("rotation", 0, 15);
    private static final VoxelShape SHAPE = Shapes.m_83048_(0.25, 0, 0.25, 0.75, 0.5, 0.75);

    public SkullBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        builder.m_61104_(ROTATION);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return SHAPE;
    }
}
