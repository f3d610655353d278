/*
 * A signal with no payload that makes the client leave the secret world for the menu through
 * GhostPigSecretMenuClient.returnToMenuFromSecretWorld. Because it has no fields, encode writes
 * nothing and decode just returns a new instance, so only the packet's arrival matters.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.GhostPigSecretMenuClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundSecretWorldExitPacket {
    public ClientboundSecretWorldExitPacket() {
    }

    public static void encode(ClientboundSecretWorldExitPacket packet, FriendlyByteBuf buffer) {
    }

    public static ClientboundSecretWorldExitPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundSecretWorldExitPacket();
    }

    public static void handle(ClientboundSecretWorldExitPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            GhostPigSecretMenuClient.returnToMenuFromSecretWorld()
        ));
        // Marked handled right away; the queued work runs later on the main thread.
        context.setPacketHandled(true);
    }
}
