/*
 * A held player's attack: one hit on the ghost pig holding them, which counts toward
 * grab.hitsToEscape.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.common.entity.GhostPigEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.NetworkEvent;

// Client → server: the held player struggles (hits the pig that holds them)
public record ServerboundStrugglePacket() {
    public ServerboundStrugglePacket(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer from = ctx.get().getSender();
        if (from != null) ctx.get().enqueueWork(() -> {
            // Only the pig the sender rides in HOLD is hit; anything else the client thought is ignored.
            if (from.m_20202_() instanceof GhostPigEntity pig && pig.holds(from)) {
                pig.m_6469_(from.m_269291_().m_269075_(from), (float) from.m_21133_(Attributes.f_22281_));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
