// Stand-in for Minecraft's SignBlockEntity: the text on the front and back of a sign, and whether it is waxed.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity
{
    private static final BlockEntityType<SignBlockEntity> TYPE = new BlockEntityType<>(SignBlockEntity::new, Set.of(Blocks.OAK_SIGN));
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state)
    {
        super(TYPE, pos, state);
    }

    public boolean setText(SignText text, boolean front)
    {
        if (front)
        {
            frontText = text;
        }
        else
        {
            backText = text;
        }
        // Always true, while Minecraft gives false when the same text object is set again and
        // otherwise marks the sign for an update.
        return true;
    }

    public SignText getText(boolean front)
    {
        return front ? frontText : backText;
    }

    public boolean setWaxed(boolean waxed)
    {
        boolean changed = this.waxed != waxed;
        this.waxed = waxed;
        return changed;
    }
}
