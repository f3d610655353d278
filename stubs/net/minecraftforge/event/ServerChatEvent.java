// Stand-in for Forge's ServerChatEvent: a player sent a chat message; cancelling keeps it from being broadcast.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's event, this stub offers no getUsername, so a handler gets the name through
 * getPlayer.
 */
@Cancelable
public class ServerChatEvent extends Event
{
    private final ServerPlayer player;
    private final String rawText;
    private Component message;

    public ServerChatEvent(ServerPlayer player, String rawText, Component message)
    {
        this.player = player;
        this.rawText = rawText;
        this.message = message;
    }

    public ServerPlayer getPlayer()
    {
        return player;
    }

    public String getRawText()
    {
        return rawText;
    }

    public Component getMessage()
    {
        return message;
    }

    public void setMessage(Component message)
    {
        this.message = message;
    }
}
