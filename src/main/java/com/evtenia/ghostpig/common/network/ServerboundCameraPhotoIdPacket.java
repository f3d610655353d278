/*
 * Carries a photo id string from the client to the server, where it becomes the sending player's
 * pending photo id in GhostCameraPhotoStore. The string is limited to 64 characters both when
 * written and when read.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.common.event.GhostCameraPhotoStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class ServerboundCameraPhotoIdPacket {
    private final String photoId;

    public ServerboundCameraPhotoIdPacket(String photoId) {
        this.photoId = photoId;
    }

    public static void encode(ServerboundCameraPhotoIdPacket packet, FriendlyByteBuf buffer) {
        // The 64 here and the 64 in decode must stay equal, so any string this side writes can be
        // read back on the other.
        buffer.m_130072_(packet.photoId, 64);
    }

    public static ServerboundCameraPhotoIdPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundCameraPhotoIdPacket(buffer.m_130136_(64));
    }

    public static void handle(ServerboundCameraPhotoIdPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            // getSender is null unless a player connection on the server sent the packet, and in
            // that case no id is stored.
            ServerPlayer player = context.getSender();
            if (player != null) {
                GhostCameraPhotoStore.setPendingPhotoId(player, packet.photoId);
            }
        });
        context.setPacketHandled(true);
    }
}
