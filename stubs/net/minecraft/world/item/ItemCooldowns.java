// Stand-in for Minecraft's ItemCooldowns: a player's per-item use cooldowns, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns
{
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    /** isOnCooldown */
    public boolean m_41519_(Item item)
    {
        return endTicks.containsKey(item);
    }

    /** addCooldown */
    public void m_41524_(Item item, int ticks)
    {
        endTicks.put(item, tickCount + ticks);
    }

    /** tick: called once per player tick */
    public void m_41518_()
    {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
