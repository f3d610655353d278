// Stand-in for Minecraft's NoteBlock: a note block (the ghostpig mod only tells it apart from other blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class NoteBlock extends Block
{
    public NoteBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
    }
}
