// Stand-in for Forge's ServerStoppingEvent: the integrated server is stopping, its players and levels not yet saved.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent
{
    public ServerStoppingEvent(MinecraftServer server)
    {
        super(server);
    }
}
