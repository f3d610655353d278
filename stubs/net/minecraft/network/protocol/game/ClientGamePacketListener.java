// Stand-in for Minecraft's ClientGamePacketListener: the client side of the game protocol, named by packet types.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener
{
}
