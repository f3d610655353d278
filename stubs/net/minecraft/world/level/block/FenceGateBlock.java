// Stand-in for Minecraft's FenceGateBlock: a fence gate (the ghostpig mod only tells it apart from other blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FenceGateBlock extends Block
{
    public FenceGateBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
