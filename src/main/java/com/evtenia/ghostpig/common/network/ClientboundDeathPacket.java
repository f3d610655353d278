/*
 * Sends two entity ids, corpse first and killer second, and on the client passes them in that
 * order to DeathScene.start.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.DeathScene;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → clients: start the death scene for a corpse and its killer
public record ClientboundDeathPacket(int corpse, int killer) {
    public ClientboundDeathPacket(FriendlyByteBuf buf) {
        // The argument order mirrors encode, corpse then killer. Reversing it on either side swaps
        // the two roles in the scene.
        this(buf.m_130242_(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(corpse);
        buf.m_130130_(killer);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeathScene.start(corpse, killer)));
        ctx.get().setPacketHandled(true);
    }
}
