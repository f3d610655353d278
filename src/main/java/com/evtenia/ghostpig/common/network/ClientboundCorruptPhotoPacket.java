/*
 * Carries a photo-corruption order from server to client: a scene name, an effect type, a zoom and
 * the game time it starts at. encode writes the four fields and decode rebuilds them in the same
 * order, and handle passes them to GhostCameraClientState.treatLastPhoto on the client's main
 * thread.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.GhostCameraClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundCorruptPhotoPacket {
    private final String scene;
    private final int effectType;
    private final int zoom;
    private final long startGameTime;

    public ClientboundCorruptPhotoPacket(String scene, int effectType, int zoom, long startGameTime) {
        this.scene = scene;
        this.effectType = effectType;
        this.zoom = zoom;
        this.startGameTime = startGameTime;
    }

    public static void encode(ClientboundCorruptPhotoPacket packet, FriendlyByteBuf buffer) {
        // The scene is written with a limit of 64 and read back with the same 64 in decode, so
        // changing one without the other breaks decoding.
        buffer.m_130072_(packet.scene, 64);
        buffer.m_130130_(packet.effectType);
        buffer.m_130130_(packet.zoom);
        buffer.writeLong(packet.startGameTime);
    }

    public static ClientboundCorruptPhotoPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundCorruptPhotoPacket(buffer.m_130136_(64), buffer.m_130242_(), buffer.m_130242_(), buffer.readLong());
    }

    public static void handle(ClientboundCorruptPhotoPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the call onto the main game thread, and DistExecutor runs it only on
        // the physical client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            GhostCameraClientState.treatLastPhoto(packet.scene, packet.effectType, packet.zoom, packet.startGameTime)
        ));
        context.setPacketHandled(true);
    }
}
