// Stand-in for Forge's PlayerWakeUpEvent: a sleeping player gets out of bed.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerWakeUpEvent extends PlayerEvent
{
    private final boolean wakeImmediately;
    private final boolean updateLevel;

    public PlayerWakeUpEvent(Player player, boolean wakeImmediately, boolean updateLevel)
    {
        super(player);
        this.wakeImmediately = wakeImmediately;
        this.updateLevel = updateLevel;
    }

    /** True when the player was woken at once (the bed was broken, a mob came ...), not after a night's sleep. */
    public boolean wakeImmediately()
    {
        return wakeImmediately;
    }

    public boolean updateLevel()
    {
        return updateLevel;
    }
}
