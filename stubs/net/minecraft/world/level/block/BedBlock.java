// Stand-in for Minecraft's BedBlock: a bed (the ghostpig mod only tells it apart from other blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BedBlock extends Block
{
    public BedBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
