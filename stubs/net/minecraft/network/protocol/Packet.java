// Stand-in for Minecraft's Packet: a message of the game protocol for a kind of listener (the stand-in sends none across).
package net.minecraft.network.protocol;

public interface Packet<T>
{
}
