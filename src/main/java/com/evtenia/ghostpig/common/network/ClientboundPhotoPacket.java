/*
 * Moves a whole photo's bytes to the client cache in one message, keyed by an id that both sides
 * cap at 64.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.PhotoCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → clients: hand a photo's bytes to the client cache
public record ClientboundPhotoPacket(String id, byte[] data) {
    /**
     * Bound given to the byte-array read when decoding, equal to 30 times
     * ServerboundPhotoPartPacket.PART.
     */
    public static final int MAX = 900_000;

    public ClientboundPhotoPacket(FriendlyByteBuf buf) {
        this(buf.m_130136_(64), buf.m_130101_(MAX));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.m_130087_(data);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PhotoCache.received(id, data)));
        ctx.get().setPacketHandled(true);
    }
}
