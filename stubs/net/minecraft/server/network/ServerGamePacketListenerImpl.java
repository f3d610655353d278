// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl
{
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player)
    {
        this.player = player;
        player.f_8906_ = this;
    }

    // teleport: the player is moved and turned (its client follows)
    public void m_9774_(double x, double y, double z, float yRot, float xRot)
    {
        player.m_7678_(x, y, z, yRot, xRot);
    }
}
