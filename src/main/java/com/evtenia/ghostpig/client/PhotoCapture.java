/*
 * Client-side photo capture. press() limits how often the shutter can fire and tells the server
 * through ModNetworking.shutter(). request() later stores the photo id, day, time and entity ids
 * to leave out, and arms the next frame. While a frame is armed, hides() and hidesVisions() tell
 * rendering what to skip. stage() grabs the frame at AFTER_WEATHER, disarms, develops it through
 * VhsFilter, caches it and sends the PNG in parts. All state is static and shared, so a new
 * request overwrites one that is still pending, and reset() drops it.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.network.ServerboundPhotoPartPacket;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.RenderLevelStageEvent;

/**
 * Client side of the camera. When the server asks for a photo, the listed
 * entities are left out of the next frame, which is grabbed after the weather
 * stage, developed and sent to the server in parts.
 */
public final class PhotoCapture {

    /**
     * Counted in the same units as lastPress. For example, a press at 100 blocks further presses
     * until 106.
     */
    private static final int CAPTURE_COOLDOWN = 6;

    private static final IntSet MISSING = new IntOpenHashSet();
    private static boolean armed;
    /** Whether visions are left out of the pending photo. Rolled once per request. */
    private static boolean visionsMissing;
    private static String id = "";
    private static int day;
    private static int time;
    /**
     * Starts far below zero, so a counter of 0 or more passes the first cooldown check.
     */
    private static int lastPress = -100;

    private PhotoCapture() {}

    /** The shutter was pressed on the client. */
    public static void press(Minecraft mc) {
        if (mc.f_91074_ == null) return;
        int now = mc.f_91074_.f_19797_;
        // A new player (respawned, or in another world) counts from 0 again: an older press does not hold it back.
        if (now >= lastPress && now - lastPress < CAPTURE_COOLDOWN) return;
        if (mc.f_91074_.m_36335_().m_41519_(mc.f_91074_.m_21205_().m_41720_())) return;

        // Only updated once every check has passed, so refused presses do not extend the wait.
        lastPress = now;
        ModNetworking.shutter();
    }

    /** Arms the capture of the next rendered frame. */
    public static void request(String photo, int photoDay, int photoTime, int[] missing) {
        id = photo;
        day = photoDay;
        time = photoTime;
        // Cleared first, so a new request replaces the previous set instead of adding to it.
        MISSING.clear();
        for (int entity : missing) MISSING.add(entity);
        // Rolled once per request, about 40 percent of the time, so every hidesVisions() call
        // while the frame is armed gives the same answer.
        visionsMissing = ThreadLocalRandom.current().nextFloat() < 0.40f;
        armed = true;
    }

    /** Whether this entity is left out of the pending photo. */
    public static boolean hides(Entity entity) {
        // False whenever nothing is armed, so ordinary frames are unaffected. Entities are matched
        // by the integers the request passed in.
        return armed && MISSING.contains(entity.m_19879_());
    }

    /** Whether visions are left out of the pending photo. */
    public static boolean hidesVisions() {
        return armed && visionsMissing;
    }

    public static void stage(RenderLevelStageEvent event) {
        if (!armed || event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        // Disarmed before the VoidDream check, so a request that arrives during a dream is
        // dropped, not retried on the next frame.
        armed = false;

        Minecraft mc = Minecraft.m_91087_();

        // No photo is taken while dreaming.
        if (VoidDream.active()) return;

        NativeImage frame = Screenshot.m_92279_(mc.m_91385_());
        NativeImage photo;
        try {
            // The seed mixes the id hash with the time, so the same id and time always give the
            // same seed. The raw frame is closed in finally even if develop throws.
            photo = VhsFilter.develop(frame, day, time, id.hashCode() * 31L + time);
        } finally {
            frame.close();
        }

        byte[] png;
        try {
            png = photo.m_85121_();
        } catch (IOException failed) {
            // If PNG encoding fails, the developed image is closed and nothing is stored or sent.
            photo.close();
            return;
        }

        // Keep a local copy.
        PhotoCache.store(id, photo, png);

        // Ceiling division into 30000-byte parts. A 65000-byte PNG gives (65000 + 29999) / 30000 =
        // 3 parts: 0–30000, 30000–60000 and 60000–65000. An empty array gives 0 parts.
        int total = (png.length + 30000 - 1) / 30000;
        for (int i = 0; i < total; i++) {
            int from = i * 30000;
            int to = Math.min(png.length, from + 30000);
            ModNetworking.toServer(new ServerboundPhotoPartPacket(id, i, total, Arrays.copyOfRange(png, from, to)));
        }
    }

    /**
     * Leaves id, day and time as they are, since request() overwrites them before the next arm.
     */
    public static void reset() {
        armed = false;
        lastPress = -100;
        MISSING.clear();
    }
}
