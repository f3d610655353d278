// Stand-in for Minecraft's BlockPlaceContext: placing a block with an item (a right-click on a block's face).
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext
{
    public BlockPlaceContext(Player player, InteractionHand hand, BlockHitResult hitResult)
    {
        super(player, hand, hitResult);
    }

    /** getHorizontalDirection: the way the placing player faces (north without a player) */
    public Direction m_8125_()
    {
        return this.m_43723_() == null ? Direction.NORTH : this.m_43723_().m_6350_();
    }
}
