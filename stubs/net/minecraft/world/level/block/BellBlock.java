// Stand-in for Minecraft's BellBlock: a bell (the ghostpig mod only tells it apart from other blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BellBlock extends Block
{
    public BellBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
