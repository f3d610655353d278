/*
 * Carries an entity id, a layer and an animation name to clients. The decoding constructor reads
 * the fields in exactly the order that encode writes them.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → clients: play a named animation on one layer of an entity
public record ClientboundAnimPacket(int entity, int layer, String name) {
    public ClientboundAnimPacket(FriendlyByteBuf buf) {
        // The limit of 64 on the name must stay equal to the one passed in encode.
        this(buf.m_130242_(), buf.m_130242_(), buf.m_130136_(64));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        buf.m_130130_(layer);
        buf.m_130072_(name, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.animate(entity, layer, name)));
        // The packet is marked handled on both sides, even when the client branch does not run.
        ctx.get().setPacketHandled(true);
    }
}
