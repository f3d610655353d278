/*
 * Starts or stops a sound tied to one entity on the clients that receive it. The play factory
 * carries the sound id, volume, pitch and a tick limit; the stop factory sets the stop flag and
 * fills the other fields with fixed values. Every field is written and read in the same order
 * whether or not stop is set, and handle forwards them all to GhostPigSoundController.handlePacket
 * on the client main thread.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.client.GhostPigSoundController;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundGhostPigSoundPacket {
    private final int entityId;
    private final ResourceLocation soundId;
    private final float volume;
    private final float pitch;
    private final int maxTicks;
    private final boolean stop;

    /**
     * Private, so callers go through play or stop, which decide the stop flag.
     */
    private ClientboundGhostPigSoundPacket(int entityId, ResourceLocation soundId, float volume, float pitch,
                                           int maxTicks, boolean stop) {
        this.entityId = entityId;
        this.soundId = soundId;
        this.volume = volume;
        this.pitch = pitch;
        this.maxTicks = maxTicks;
        this.stop = stop;
    }

    public static ClientboundGhostPigSoundPacket play(int entityId, ResourceLocation soundId, float volume, float pitch,
                                                      int maxTicks) {
        return new ClientboundGhostPigSoundPacket(entityId, soundId, volume, pitch, maxTicks, false);
    }

    public static ClientboundGhostPigSoundPacket stop(int entityId) {
        // encode writes soundId every time, so a stop packet carries a fixed non-null id together
        // with volume 0, pitch 1 and 0 ticks.
        return new ClientboundGhostPigSoundPacket(entityId, new ResourceLocation("minecraft", "empty"), 0.0F, 1.0F, 0, true);
    }

    public static void encode(ClientboundGhostPigSoundPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        // The stop flag goes second, right after the entity id, and decode reads it from that
        // position.
        buffer.writeBoolean(packet.stop);
        buffer.m_130085_(packet.soundId);
        buffer.writeFloat(packet.volume);
        buffer.writeFloat(packet.pitch);
        buffer.m_130130_(packet.maxTicks);
    }

    public static ClientboundGhostPigSoundPacket decode(FriendlyByteBuf buffer) {
        // The entity id and stop flag are read into locals first because the wire puts stop second
        // while the constructor takes it last. The remaining arguments then read the rest in wire
        // order, since Java evaluates arguments from left to right.
        int entityId = buffer.m_130242_();
        boolean stop = buffer.readBoolean();
        return new ClientboundGhostPigSoundPacket(
            entityId,
            buffer.m_130281_(),
            buffer.readFloat(),
            buffer.readFloat(),
            buffer.m_130242_(),
            stop
        );
    }

    public static void handle(ClientboundGhostPigSoundPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            GhostPigSoundController.handlePacket(
                packet.entityId,
                packet.soundId,
                packet.volume,
                packet.pitch,
                packet.maxTicks,
                packet.stop
            )
        ));
        context.setPacketHandled(true);
    }
}
