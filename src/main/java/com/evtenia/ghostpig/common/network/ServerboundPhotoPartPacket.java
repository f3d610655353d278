/*
 * Carries one piece of a photo from a client to the server, tagged with the photo id, its index
 * and the total, for PhotoStore to collect.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.common.event.PhotoStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundPhotoPartPacket(String id, int index, int total, byte[] data) {
    /**
     * Per-piece byte bound used when decoding. A photo as large as ClientboundPhotoPacket.MAX,
     * 900_000 bytes, spans 30 pieces.
     */
    public static final int PART = 30_000;

    public ServerboundPhotoPartPacket(FriendlyByteBuf buf) {
        this(buf.m_130136_(64), buf.m_130242_(), buf.m_130242_(), buf.m_130101_(PART));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.m_130130_(index);
        buf.m_130130_(total);
        buf.m_130087_(data);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // the sender comes from the connection, not the packet
        ServerPlayer from = ctx.get().getSender();
        // When the sender is null, nothing is stored, but the packet is still marked handled.
        if (from != null) ctx.get().enqueueWork(() -> PhotoStore.receive(from, id, index, total, data));
        ctx.get().setPacketHandled(true);
    }
}
