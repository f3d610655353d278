/*
 * Tells the server the player closed the night journal, so its reading window ends early.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.common.event.NightJournal;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

// Client → server: done reading the journal page
public record ServerboundJournalDonePacket() {
    public ServerboundJournalDonePacket(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer from = ctx.get().getSender();
        if (from != null) ctx.get().enqueueWork(() -> NightJournal.doneReading(from));
        ctx.get().setPacketHandled(true);
    }
}
