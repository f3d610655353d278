// Stand-in for Minecraft's AbstractCandleBlock: a candle-like block that can be lit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractCandleBlock extends Block
{
    /** LIT */
    public static final BooleanProperty f_151895_ = BlockStateProperties.f_61443_;

    protected AbstractCandleBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
