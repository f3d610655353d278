/*
 * The shutter of a raised ghost camera. The server takes the shot: it names the photo, expects its
 * upload, flashes the animals and the ritual in frame, hands the photographer the print and asks
 * the client to capture the frame, leaving out what a photo does not show.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.common.entity.BleedingPigEntity;
import com.evtenia.ghostpig.common.entity.SewnPigEntity;
import com.evtenia.ghostpig.common.event.CameraReactions;
import com.evtenia.ghostpig.common.event.PhotoStore;
import com.evtenia.ghostpig.common.event.RitualEvents;
import com.evtenia.ghostpig.common.item.GhostCameraItem;
import com.evtenia.ghostpig.common.item.GhostPhotoItem;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.Nights;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

// Client → server: the shutter was pressed with the camera raised
public record ServerboundShutterPacket() {
    /** Ticks before the camera takes the next shot (the client also waits 6 between presses). */
    private static final int COOLDOWN = 35;

    public ServerboundShutterPacket(FriendlyByteBuf buf) {
        this();
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer from = ctx.get().getSender();
        if (from != null) ctx.get().enqueueWork(() -> shoot(from));
        ctx.get().setPacketHandled(true);
    }

    private static void shoot(ServerPlayer player) {
        Item camera = player.m_21211_().m_41720_();
        if (!GhostCameraItem.raisedBy(player) || player.m_36335_().m_41519_(camera)) return;
        player.m_36335_().m_41524_(camera, COOLDOWN);
        ServerLevel level = player.m_284548_();
        // A UUID string: 36 lowercase hex digits and dashes, the form PhotoStore keeps.
        String id = UUID.randomUUID().toString();
        int day = (int) Nights.night(level);
        int time = (int) Nights.hour(level);

        level.m_6263_(null, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                ModSounds.CAMERA_SHUTTER.get(), SoundSource.PLAYERS, 0.75F, 1.0F);
        PhotoStore.expect(player, id);
        CameraReactions.flash(level, player);
        RitualEvents.photographed(level, player);

        ItemStack print = GhostPhotoItem.create(id, day, time, player.m_36316_().getName());
        if (!player.m_150109_().m_36054_(print)) player.m_36176_(print, false);

        // The sewn and the bleeding pig do not come out on film.
        int[] missing = level.m_6443_(Entity.class, player.m_20191_().m_82400_(96),
                e -> e instanceof SewnPigEntity || e instanceof BleedingPigEntity)
                .stream().mapToInt(Entity::m_19879_).limit(256).toArray();
        ModNetworking.toPlayer(player, new ClientboundShutterPacket(id, day, time, missing));
    }
}
