/*
 * Asks the server for a stored photo by id; PhotoStore.send answers with a ClientboundPhotoPacket.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.common.event.PhotoStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: send me the photo with this id
public record ServerboundPhotoRequestPacket(String id) {
    public ServerboundPhotoRequestPacket(FriendlyByteBuf buf) {
        this(buf.m_130136_(64));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer from = ctx.get().getSender();
        if (from != null) ctx.get().enqueueWork(() -> PhotoStore.send(from, id));
        ctx.get().setPacketHandled(true);
    }
}
