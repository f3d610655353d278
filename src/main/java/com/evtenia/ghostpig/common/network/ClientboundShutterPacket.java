/*
 * Asks the client to capture a photo under the given id, passing day, time and the missing array
 * on to PhotoCapture.request.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.PhotoCapture;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundShutterPacket(String id, int day, int time, int[] missing) {
    public ClientboundShutterPacket(FriendlyByteBuf buf) {
        // The missing array is read with a limit of 256, the only bound decoding puts on it. The
        // id keeps the same limit of 64 as in encode.
        this(buf.m_130136_(64), buf.m_130242_(), buf.m_130242_(), buf.m_130116_(256));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.m_130130_(day);
        buf.m_130130_(time);
        buf.m_130089_(missing);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> PhotoCapture.request(id, day, time, missing)));
        ctx.get().setPacketHandled(true);
    }
}
