/*
 * Wire format for one crack update: the block position, then stage and axis as single bytes, which
 * are handed to ClientCracks on the client.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.ClientCracks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

// Server → clients: set the crack overlay at one block position; stage and axis travel as bytes
public record ClientboundCrackPacket(BlockPos pos, int stage, int axis) {
    public ClientboundCrackPacket(FriendlyByteBuf buf) {
        // readByte is signed, so only values from -128 to 127 survive the round trip. For example,
        // a stage of 200 is written as its low eight bits and read back as -56.
        this(buf.m_130135_(), buf.readByte(), buf.readByte());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeByte(stage);
        buf.writeByte(axis);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientCracks.set(pos, stage, axis)));
        ctx.get().setPacketHandled(true);
    }
}
