// Stand-in for Forge's BlockEvent and its break and place events.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event
{
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(LevelAccessor level, BlockPos pos, BlockState state)
    {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public LevelAccessor getLevel()
    {
        return level;
    }

    public BlockPos getPos()
    {
        return pos;
    }

    public BlockState getState()
    {
        return state;
    }

    /** A player is about to break a block; cancelling keeps it. */
    @Cancelable
    public static class BreakEvent extends BlockEvent
    {
        /**
         * Forge's BreakEvent also carries the experience to drop, with a getter and setter; this
         * stub has none.
         */
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player)
        {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer()
        {
            return player;
        }
    }

    /** An entity placed a block (already set in the level); cancelling restores the snapshot. */
    @Cancelable
    public static class EntityPlaceEvent extends BlockEvent
    {
        private final Entity entity;
        /**
         * Forge exposes the snapshot, placed block and placed-against state through getters; here
         * they stay private.
         */
        private final BlockSnapshot blockSnapshot;
        private final BlockState placedAgainst;

        public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, Entity entity)
        {
            super(blockSnapshot.getLevel(), blockSnapshot.getPos(),
                entity instanceof Player ? blockSnapshot.getCurrentBlock() : blockSnapshot.getReplacedBlock());
            this.entity = entity;
            this.blockSnapshot = blockSnapshot;
            this.placedAgainst = placedAgainst;
        }

        public Entity getEntity()
        {
            return entity;
        }
    }
}
