// Stand-in for Forge's NetworkHooks: the spawn packet of a modded entity (clients see the server's entity objects, so none is sent).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public final class NetworkHooks
{
    private NetworkHooks()
    {
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity)
    {
        return new Packet<>()
        {
        };
    }
}
