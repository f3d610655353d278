// Stand-in for Forge's ExplosionEvent: an explosion in a level.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event
{
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion)
    {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel()
    {
        return level;
    }

    public Explosion getExplosion()
    {
        return explosion;
    }

    /** The blast worked out which blocks and entities it hits; both lists can be changed. */
    public static class Detonate extends ExplosionEvent
    {
        private final List<BlockPos> affectedBlocks;
        private final List<Entity> entityList;

        public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks, List<Entity> entityList)
        {
            super(level, explosion);
            this.affectedBlocks = affectedBlocks;
            this.entityList = entityList;
        }
    }
}
