// Stand-in for Minecraft's ClientLevel: the client's view of the integrated server's level (same blocks, same entity objects), client side.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level
{
    public ClientLevel(ServerLevel serverLevel)
    {
        super(serverLevel, true);
    }
}
