// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end of a player's connection.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import standin.Out;

public class ServerGamePacketListenerImpl
{
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player)
    {
        this.player = player;
        player.f_8906_ = this;
        player.connection = this;
    }

    // send: a vanilla packet to this player's client: a sound is handled there at once (shown by its [sound] line); any other is printed (the client needs nothing else from them)
    public void m_9829_(Packet<?> packet)
    {
        if (packet instanceof ClientboundSoundPacket sound)
        {
            ClientPacketListener client = Minecraft.m_91087_().m_91403_();
            if (client != null)
            {
                client.handleSoundEvent(sound);
            }
            return;
        }
        Out.println("[packet] " + packet.getClass().getSimpleName() + " to client");
    }

    // teleport: the player is moved and turned (its client follows)
    public void m_9774_(double x, double y, double z, float yRot, float xRot)
    {
        player.m_7678_(x, y, z, yRot, xRot);
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) { m_9774_(x, y, z, yRot, xRot); }
}
