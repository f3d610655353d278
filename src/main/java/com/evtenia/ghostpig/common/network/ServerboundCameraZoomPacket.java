/*
 * Carries a zoom level from the client and writes it onto every ghost camera the sending player
 * holds. The server clamps the value to 1..4, then saves it under the item tag key "GhostpigZoom"
 * on each matching stack in either hand.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.common.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public final class ServerboundCameraZoomPacket {
    private final int zoom;

    public ServerboundCameraZoomPacket(int zoom) {
        this.zoom = zoom;
    }

    public static void encode(ServerboundCameraZoomPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.zoom);
    }

    public static ServerboundCameraZoomPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundCameraZoomPacket(buffer.m_130242_());
    }

    public static void handle(ServerboundCameraZoomPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sending player there is nothing to update.
            if (player == null) {
                return;
            }

            // Clamping keeps whatever the client sent inside 1..4: 0 becomes 1, 7 becomes 4, and 3
            // stays 3.
            int zoom = Math.max(1, Math.min(4, packet.zoom));
            // Both hands are checked, so a camera in each hand gets the same zoom.
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = player.m_21120_(hand);
                if (stack.m_150930_(ModItems.GHOST_CAMERA.get())) {
                    // Writes the clamped value under "GhostpigZoom" in the tag returned by
                    // m_41784_ on that stack.
                    stack.m_41784_().m_128405_("GhostpigZoom", zoom);
                }
            }
        });
        context.setPacketHandled(true);
    }
}
