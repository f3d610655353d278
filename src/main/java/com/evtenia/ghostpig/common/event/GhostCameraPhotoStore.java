/*
 * Turns camera shots into photo items after a short delay and later marks them developed. Callers
 * add shots with queuePhoto or queueFailedPhoto. Each entry waits 12 server ticks, then givePhoto
 * builds an undeveloped photo carrying the scene, zoom, treatment, reveal time and any id
 * registered by setPendingPhotoId. It sends the treatment to the client and gives the item. Each
 * tick revealPhotos renames photos whose reveal time has passed in two of every online player's
 * stack lists. missingEndingPhotos checks the same lists against six required scenes. The pending
 * ids and the queue are static and shared across players, and both are cleared when the server
 * stops.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.item.GhostCameraItem;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostCameraPhotoStore {
    /**
     * Insertion order is kept, so missing scenes are reported in this order.
     */
    public static final Set<String> REQUIRED_ENDING_PHOTOS = new LinkedHashSet<>(List.of(
            "Campfire Ritual",
            "Pig Cross",
            "Ghostpig Sighting",
            "Abnormal Pig",
            "Praying Circle",
            "Moss Cross"
    ));

    /**
     * Holds at most one id per player, so a newer id replaces an older one; givePhoto removes it
     * when used.
     */
    private static final Map<java.util.UUID, String> PENDING_IDS = new HashMap<>();
    private static final List<QueuedPhoto> QUEUED_PHOTOS = new ArrayList<>();
    /**
     * Treatment codes are stored on the photo and sent to the client; here only TREATMENT_FAILED
     * changes how a photo reveals.
     */
    private static final int TREATMENT_EVIDENCE = 1;
    private static final int TREATMENT_GLITCHED = 2;
    private static final int TREATMENT_CORRUPTED = 3;
    private static final int TREATMENT_FAILED = 4;

    private GhostCameraPhotoStore() {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PENDING_IDS.clear();
        QUEUED_PHOTOS.clear();
    }

    public static void setPendingPhotoId(ServerPlayer player, String photoId) {
        // Accepts 32 to 64 hex digits and hyphens, so a 36-character UUID string passes; null or
        // any other text is ignored.
        if (photoId != null && photoId.matches("[0-9a-fA-F\\-]{32,64}")) {
            PENDING_IDS.put(player.m_20148_(), photoId);
        }
    }

    public static void queuePhoto(ServerPlayer player, String scene) {
        // Zoom is read at queue time from the camera held then, not when the photo is delivered.
        QUEUED_PHOTOS.add(new QueuedPhoto(player.m_20148_(), scene, currentCameraZoom(player), false, 12));
    }

    public static void queueFailedPhoto(ServerPlayer player) {
        QUEUED_PHOTOS.add(new QueuedPhoto(player.m_20148_(), "Failed Exposure", currentCameraZoom(player), true, 12));
    }

    public static boolean hasCompleteEndingAlbum(ServerPlayer player) {
        return missingEndingPhotos(player).isEmpty();
    }

    /**
     * Starts with all six scenes and removes each one found on a photo. Photos count whatever
     * their status, including ones still developing.
     */
    public static Set<String> missingEndingPhotos(ServerPlayer player) {
        Set<String> missing = new LinkedHashSet<>(REQUIRED_ENDING_PHOTOS);
        for (ItemStack stack : player.m_150109_().f_35974_) {
            collectPhotoScene(stack, missing);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            collectPhotoScene(stack, missing);
        }
        return missing;
    }

    private static void collectPhotoScene(ItemStack stack, Set<String> missing) {
        if (!stack.m_150930_(ModItems.GHOST_PHOTO.get()) || !stack.m_41782_() || !stack.m_41783_().m_128441_("GhostpigPhotoScene")) {
            return;
        }
        // Only an exact scene-string match removes an entry; other scene names leave the set
        // unchanged.
        missing.remove(stack.m_41783_().m_128461_("GhostpigPhotoScene"));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Iterator<QueuedPhoto> iterator = QUEUED_PHOTOS.iterator();
        while (iterator.hasNext()) {
            QueuedPhoto queued = iterator.next();
            // The decrement comes first, so an entry with delay 12 is delivered on its 12th tick.
            // If the player is offline then, the entry is still removed and the photo is lost.
            if (--queued.delay > 0) {
                continue;
            }

            ServerPlayer player = event.getServer().m_6846_().m_11259_(queued.playerId);
            if (player != null) {
                givePhoto(player, queued.scene, queued.zoom, queued.failed);
            }
            iterator.remove();
        }

        // Development is checked for every online player on every tick.
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            revealPhotos(player);
        }
    }

    private static void givePhoto(ServerPlayer player, String scene, int zoom, boolean failed) {
        // Removing the id here means one registered id is attached to just the next photo
        // delivered.
        String photoId = PENDING_IDS.remove(player.m_20148_());
        ItemStack photo = new ItemStack(ModItems.GHOST_PHOTO.get());
        long gameTime = player.m_284548_().m_46467_();
        int treatment = failed ? TREATMENT_FAILED : treatmentForScene(scene);
        photo.m_41714_(Component.m_237113_("Undeveloped Photo").m_130940_(failed ? ChatFormatting.DARK_GRAY : ChatFormatting.DARK_PURPLE));
        photo.m_41784_().m_128359_("GhostpigPhotoScene", scene);
        photo.m_41784_().m_128359_("GhostpigPhotoStatus", "developing");
        photo.m_41784_().m_128405_("GhostpigPhotoZoom", zoom);
        photo.m_41784_().m_128405_("GhostpigPhotoTreatment", treatment);
        if (photoId != null) {
            photo.m_41784_().m_128359_("GhostpigPhotoId", photoId);
        }
        photo.m_41784_().m_128356_("GhostpigPhotoGameTime", gameTime);
        // The reveal comes 160 ticks after creation, or 80 ticks for a failed exposure; a normal
        // photo made at game time 1000 reveals at 1160.
        photo.m_41784_().m_128356_("GhostpigPhotoRevealTick", gameTime + 20L * (failed ? 4L : 8L));
        ModNetworking.sendPhotoTreatment(player, scene, treatment, zoom, gameTime);

        // If the inventory has no room, the photo is dropped for the player instead.
        if (!player.m_150109_().m_36054_(photo)) {
            player.m_36176_(photo, false);
        }
    }

    private static void revealPhotos(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            revealPhoto(stack, now);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            revealPhoto(stack, now);
        }
    }

    /**
     * A stack changes only while its status is developing and its reveal tick has arrived. Because
     * the status then becomes failed or developed, each photo is revealed once.
     */
    private static void revealPhoto(ItemStack stack, long now) {
        if (!stack.m_150930_(ModItems.GHOST_PHOTO.get()) || !stack.m_41782_() || !"developing".equals(stack.m_41783_().m_128461_("GhostpigPhotoStatus"))) {
            return;
        }
        if (now < stack.m_41783_().m_128454_("GhostpigPhotoRevealTick")) {
            return;
        }
        String scene = stack.m_41783_().m_128461_("GhostpigPhotoScene");
        boolean failed = stack.m_41783_().m_128451_("GhostpigPhotoTreatment") == TREATMENT_FAILED;
        stack.m_41783_().m_128359_("GhostpigPhotoStatus", failed ? "failed" : "developed");
        // For example, the name becomes "Evidence - Moss Cross", or "Failed Exposure - Failed
        // Exposure" for a failed shot.
        stack.m_41714_(Component.m_237113_((failed ? "Failed Exposure - " : "Evidence - ") + scene).m_130940_(failed ? ChatFormatting.DARK_GRAY : ChatFormatting.DARK_PURPLE));
    }

    private static int currentCameraZoom(ServerPlayer player) {
        // Checks the main hand and then the off hand, and falls back to zoom 1 when neither holds
        // a camera.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_150930_(ModItems.GHOST_CAMERA.get())) {
                return GhostCameraItem.getZoom(stack);
            }
        }

        return 1;
    }

    /**
     * Ghostpig Sighting is corrupted, Abnormal Pig and the two cross scenes are glitched, and any
     * other name, including names outside the album, is plain evidence.
     */
    private static int treatmentForScene(String scene) {
        if ("Ghostpig Sighting".equals(scene)) {
            return TREATMENT_CORRUPTED;
        }
        if ("Abnormal Pig".equals(scene) || "Pig Cross".equals(scene) || "Moss Cross".equals(scene)) {
            return TREATMENT_GLITCHED;
        }
        return TREATMENT_EVIDENCE;
    }

    /**
     * A shot waiting for delivery; only delay changes, dropping by one each server tick.
     */
    private static final class QueuedPhoto {
        private final UUID playerId;
        private final String scene;
        private final int zoom;
        private final boolean failed;
        private int delay;

        private QueuedPhoto(UUID playerId, String scene, int zoom, boolean failed, int delay) {
            this.playerId = playerId;
            this.scene = scene;
            this.zoom = zoom;
            this.failed = failed;
            this.delay = delay;
        }
    }
}
