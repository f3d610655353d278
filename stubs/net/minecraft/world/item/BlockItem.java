// Stand-in for Minecraft's BlockItem: an item that places its block when used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item
{
    private final Block block;

    public BlockItem(Block block, Item.Properties properties)
    {
        super(properties);
        this.block = block;
    }

    /** getBlock */
    public Block m_40614_()
    {
        return block;
    }

    /** Places the block in the clicked block (if replaceable) or against the clicked face. */
    @Override
    public InteractionResult m_6225_(UseOnContext context)
    {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!level.m_8055_(pos).m_247087_())
        {
            pos = pos.m_121945_(context.m_43719_());
        }
        if (!level.m_8055_(pos).m_247087_())
        {
            return InteractionResult.FAIL;
        }
        level.m_7731_(pos, block.m_49966_(), 11);
        Player player = context.m_43723_();
        if (player == null || !player.m_7500_())
        {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
