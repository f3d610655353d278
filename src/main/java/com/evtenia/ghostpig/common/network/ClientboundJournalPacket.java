/*
 * Carries four journal values to one client, which opens NightJournalScreen with them.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.NightJournalScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → client: open the night journal screen
public record ClientboundJournalPacket(int night, int seen, int seed, int clock) {
    public ClientboundJournalPacket(FriendlyByteBuf buf) {
        // seed alone uses readInt and writeInt, a fixed four bytes, while the other fields use
        // m_130242_ and m_130130_. The third read must stay readInt to match encode.
        this(buf.m_130242_(), buf.m_130242_(), buf.readInt(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(night);
        buf.m_130130_(seen);
        buf.writeInt(seed);
        buf.m_130130_(clock);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The screen only opens on the physical client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NightJournalScreen.open(night, seen, seed, clock)));
        ctx.get().setPacketHandled(true);
    }
}
