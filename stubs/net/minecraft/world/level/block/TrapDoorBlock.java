// Stand-in for Minecraft's TrapDoorBlock: a trapdoor (the ghostpig mod only tells it apart from other blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TrapDoorBlock extends Block
{
    public TrapDoorBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
