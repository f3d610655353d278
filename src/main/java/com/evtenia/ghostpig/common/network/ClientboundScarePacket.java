/*
 * Carries a scare type and a duration in ticks to one client, which applies them through
 * ClientState.scare.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.ClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → client: play a scare effect of the given type for a number of ticks
public record ClientboundScarePacket(int type, int ticks) {
    /**
     * Type codes run from 0 to 4, so unlike the cue kinds, 0 here is a real type (FLASH).
     */
    public static final int FLASH = 0, BLOOD = 1, DREAD = 2, CALM = 3, FLICKER = 4;

    public ClientboundScarePacket(FriendlyByteBuf buf) {
        // Reads type first, then ticks, matching the order in encode.
        this(buf.m_130242_(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(type);
        buf.m_130130_(ticks);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientState.scare(type, ticks)));
        ctx.get().setPacketHandled(true);
    }
}
