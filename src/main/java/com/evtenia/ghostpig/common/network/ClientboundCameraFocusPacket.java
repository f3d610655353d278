/*
 * Carries a camera-focus request from the server to one client: a tick count, a strength and a
 * flash flag. ModNetworking.sendCameraFocus builds it, and the channel runs encode on the server,
 * then decode and handle on the client. handle passes the three values to
 * GhostCameraClientState.startFocus on the client main thread.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.GhostCameraClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundCameraFocusPacket {
    private final int ticks;
    private final float strength;
    private final boolean flash;

    public ClientboundCameraFocusPacket(int ticks, float strength, boolean flash) {
        this.ticks = ticks;
        this.strength = strength;
        this.flash = flash;
    }

    /**
     * Writes ticks, then strength, then flash; decode reads its constructor arguments in that same
     * order, so reordering one side would put values into the wrong fields.
     */
    public static void encode(ClientboundCameraFocusPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.ticks);
        buffer.writeFloat(packet.strength);
        buffer.writeBoolean(packet.flash);
    }

    public static ClientboundCameraFocusPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundCameraFocusPacket(buffer.m_130242_(), buffer.readFloat(), buffer.readBoolean());
    }

    public static void handle(ClientboundCameraFocusPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the call off the network thread onto the game thread. unsafeRunWhenOn
        // runs the inner supplier only on the client dist, so a dedicated server never reaches the
        // client state class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            GhostCameraClientState.startFocus(packet.ticks, packet.strength, packet.flash)
        ));
        // Marked handled straight away, before the queued work has run.
        context.setPacketHandled(true);
    }
}
