// Stand-in for Minecraft's BarrelBlock: a barrel (the ghostpig mod only tells it apart from other blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BarrelBlock extends Block
{
    public BarrelBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
