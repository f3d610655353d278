// Stand-in for Forge's ServerStartingEvent: the integrated server is starting, its levels loaded.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent
{
    public ServerStartingEvent(MinecraftServer server)
    {
        super(server);
    }
}
