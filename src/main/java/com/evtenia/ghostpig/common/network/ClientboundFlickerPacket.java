/*
 * Starts a screen flicker on a single client, given an intensity and a duration in ticks.
 * ModNetworking.sendFlicker targets one player, and handle passes both values to
 * ClientFlickerState.start on the client main thread.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.ClientFlickerState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundFlickerPacket {
    private final float intensity;
    private final int ticks;

    public ClientboundFlickerPacket(float intensity, int ticks) {
        this.intensity = intensity;
        this.ticks = ticks;
    }

    /**
     * Writes the float before the int, and decode reads them in the same order, so changing one
     * side means changing the other.
     */
    public static void encode(ClientboundFlickerPacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.intensity);
        buffer.m_130130_(packet.ticks);
    }

    public static ClientboundFlickerPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundFlickerPacket(buffer.readFloat(), buffer.m_130242_());
    }

    public static void handle(ClientboundFlickerPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs only on the client dist, on the game thread, once enqueueWork has scheduled it.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ClientFlickerState.start(packet.intensity, packet.ticks)
        ));
        context.setPacketHandled(true);
    }
}
