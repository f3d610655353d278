/*
 * Carries the player's noise level to their client, where the noise meter shows it.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → client: how much noise the player is making (0 to 100)
public record ClientboundNoisePacket(float noise) {
    public ClientboundNoisePacket(FriendlyByteBuf buf) {
        this(buf.readFloat());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(noise);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.setNoise(noise)));
        ctx.get().setPacketHandled(true);
    }
}
