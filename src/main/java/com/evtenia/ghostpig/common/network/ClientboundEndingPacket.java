/*
 * Tells every client in a dimension to move an ending sequence forward by sending an action code
 * and a tick count. ModNetworking.sendEnding builds it for a whole level, and handle passes both
 * values to ClientEndingState.handle on the client main thread.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.ClientEndingState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundEndingPacket {
    /**
     * Codes for the action field. Nothing in this class checks that a received action is one of
     * them, so the value reaches ClientEndingState.handle unchanged.
     */
    public static final int ACTION_SCENE = 0;
    public static final int ACTION_CREDITS = 1;
    public static final int ACTION_FINAL = 2;
    public static final int ACTION_BLACK = 3;
    public static final int ACTION_STOP = 4;

    private final int action;
    private final int ticks;

    public ClientboundEndingPacket(int action, int ticks) {
        this.action = action;
        this.ticks = ticks;
    }

    public static void encode(ClientboundEndingPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.action);
        buffer.m_130130_(packet.ticks);
    }

    /**
     * Reads both ints in write order: action first, then ticks.
     */
    public static ClientboundEndingPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundEndingPacket(buffer.m_130242_(), buffer.m_130242_());
    }

    public static void handle(ClientboundEndingPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Uses the same client-only, main-thread dispatch as the other clientbound packets.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientEndingState.handle(packet.action, packet.ticks)
        ));
        context.setPacketHandled(true);
    }
}
