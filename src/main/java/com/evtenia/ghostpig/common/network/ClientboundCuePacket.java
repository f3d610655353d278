/*
 * Four-int message in which kind selects one of the constants below. The packet only moves the
 * numbers, and ClientCues.handle receives all four unchanged.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.ClientCues;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → clients: a cue of the given kind for one entity
public record ClientboundCuePacket(int kind, int entity, int ticks, int extra) {
    /**
     * Kind codes run from 1 to 12 without gaps, and no constant uses 0.
     */
    public static final int LEG_GRAB = 1;
    public static final int LEG_BITE = 2;
    public static final int LEG_RELEASE = 3;
    public static final int HALLUCINATE = 4;
    public static final int DREAM_START = 5;
    public static final int DREAM_END = 6;
    public static final int SHAKE = 7;
    public static final int SKULL_SEEN = 8;
    public static final int SELF_TEST = 9;
    public static final int HOLD_START = 10;
    public static final int HOLD_END = 11;
    public static final int RADIO = 12;

    public ClientboundCuePacket(FriendlyByteBuf buf) {
        // Reads kind, entity, ticks and extra in the same order that encode writes them. Swapping
        // the order on either side scrambles all four values.
        this(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(kind);
        buf.m_130130_(entity);
        buf.m_130130_(ticks);
        buf.m_130130_(extra);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // On a dedicated server nothing runs here, but the packet is still marked handled.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCues.handle(kind, entity, ticks, extra)));
        ctx.get().setPacketHandled(true);
    }
}
