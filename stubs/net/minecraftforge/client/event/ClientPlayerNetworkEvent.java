// Stand-in for Forge's ClientPlayerNetworkEvent: the client's player leaving its world (LoggingOut); the stand-in has no network connection to pass.
package net.minecraftforge.client.event;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event
{
    protected ClientPlayerNetworkEvent(@Nullable MultiPlayerGameMode multiPlayerGameMode, @Nullable LocalPlayer player)
    {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent
    {
        public LoggingOut(@Nullable MultiPlayerGameMode multiPlayerGameMode, @Nullable LocalPlayer player)
        {
            super(multiPlayerGameMode, player);
        }
    }
}
