// Stand-in for Minecraft's ClientPacketListener: the client's connection to its world (here the integrated server's players).
package net.minecraft.client.multiplayer;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.world.entity.player.Player;

public class ClientPacketListener
{
    // getPlayerInfo: the player of that id in the client's level, or null
    @Nullable
    public PlayerInfo m_104949_(UUID id)
    {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null)
        {
            for (Player player : level.m_6907_())
            {
                if (player.m_20148_().equals(id))
                {
                    return new PlayerInfo(player.m_36316_());
                }
            }
        }
        return null;
    }

    /** handleSoundEvent: the sound the server played starts at its place in the client's level. */
    public void handleSoundEvent(ClientboundSoundPacket packet)
    {
        Minecraft.m_91087_().f_91073_.playSentSound(packet.x(), packet.y(), packet.z(), packet.sound(), packet.source(), packet.volume(), packet.pitch());
    }
}
