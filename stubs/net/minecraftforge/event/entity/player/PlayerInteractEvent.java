// Stand-in for Forge's PlayerInteractEvent and its right-click on a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent
{
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos)
    {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos()
    {
        return pos;
    }

    public Level getLevel()
    {
        return getEntity().m_9236_();
    }

    /** A player right-clicks a block (before the block's use and the item's useOn); cancelling stops both. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent
    {
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec)
        {
            super(player, pos);
        }
    }
}
