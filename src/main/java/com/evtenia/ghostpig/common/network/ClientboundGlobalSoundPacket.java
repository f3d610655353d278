/*
 * Tells a client to play a sound, given by its resource id, at a given volume and pitch through
 * GhostPigSoundController.playGlobal. encode writes id, volume and pitch and decode reads them
 * back in that order, so the two must stay aligned.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.GhostPigSoundController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundGlobalSoundPacket {
    private final ResourceLocation sound;
    private final float volume;
    private final float pitch;

    public ClientboundGlobalSoundPacket(ResourceLocation sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static void encode(ClientboundGlobalSoundPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130085_(packet.sound);
        buffer.writeFloat(packet.volume);
        buffer.writeFloat(packet.pitch);
    }

    public static ClientboundGlobalSoundPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundGlobalSoundPacket(buffer.m_130281_(), buffer.readFloat(), buffer.readFloat());
    }

    public static void handle(ClientboundGlobalSoundPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the call onto the main game thread, and DistExecutor runs it only on
        // the physical client, so the client-only sound controller is not touched on a dedicated
        // server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            GhostPigSoundController.playGlobal(packet.sound, packet.volume, packet.pitch)
        ));
        // The packet is marked handled at once; the queued work runs later.
        context.setPacketHandled(true);
    }
}
