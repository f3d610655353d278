// Stand-in for Minecraft's StandingSignBlock: a sign on a post, turned to one of 16 rotations, holding a SignBlockEntity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StandingSignBlock extends Block implements EntityBlock
{
    public static final IntegerProperty ROTATION = IntegerProperty.m_61631_("rotation", 0, 15);

    public StandingSignBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        // Only rotation here; Minecraft's standing sign also has a waterlogged property and breaks
        // without solid ground below.
        builder.m_61104_(ROTATION);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return new SignBlockEntity(pos, state);
    }
}
