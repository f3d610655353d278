// Stand-in for Minecraft's ClientboundStopSoundPacket: tells a client to stop a sound (every category when the source is null).
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener>
{
    /** The stand-in's client only prints it (sounds the server sent are not stopped there), so the packet carries nothing further. */
    public ClientboundStopSoundPacket(@Nullable ResourceLocation name, @Nullable SoundSource source)
    {
    }
}
