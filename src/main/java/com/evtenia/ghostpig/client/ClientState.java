/*
 * Keeps the client's screen-effect state in static fields. Callers set targets or start timers
 * through setNoise, scare, animate and scroll, and tick counts the timers down once per client
 * tick and eases the shown values toward their targets. The overlays read the results through the
 * getters. Previous-tick copies of raise and zoomShown let those getters interpolate with the
 * partial tick. reset puts every field back to its starting value.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.anim.Animated;
import com.evtenia.ghostpig.common.item.GhostCameraItem;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * Client-only effect state. All decay happens in {@link #tick()},
 * driven off the client tick rate.
 */
@SuppressWarnings("removal")
public final class ClientState {
    private ClientState() {}

    private static float noise;
    private static float noiseShown;
    private static int flashTicks;
    /**
     * Starts at 1 so flash and blood always divide by a nonzero max, even before the first scare.
     */
    private static int flashMax = 1;
    private static int bloodTicks;
    private static int bloodMax = 1;
    private static int dreadTicks;
    private static int flickerTicks;
    private static float dread;
    private static int zoom = 1;      // 1..4, scroll while the camera is up
    private static float raise;        // 0..1 raise amount
    private static float raiseOld;
    private static float zoomShown = 1f;
    private static float zoomShownOld = 1f;

    public static void setNoise(float value) {
        noise = value;
    }

    /**
     * Effect 0 is the flash and 1 the blood, with max recording the start length for the fade.
     * Effect 2 sets the dread timer outright, 4 only ever lengthens the flicker so a shorter
     * request never cuts it, and 3 or any other code clears the dread timer.
     */
    public static void scare(int effect, int ticks) {
        switch (effect) {
            case 0 -> { flashTicks = Math.max(1, ticks); flashMax = flashTicks; }
            case 1 -> { bloodTicks = Math.max(1, ticks); bloodMax = bloodTicks; }
            case 2 -> dreadTicks = ticks;
            case 4 -> flickerTicks = Math.max(flickerTicks, ticks);
            default -> dreadTicks = 0;
        }
    }

    public static void animate(int entityId, int layer, String clip) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns quietly when no level is loaded or the id is not an Animated entity; otherwise
        // the clip starts at that entity's current tick count.
        if (mc.f_91073_ == null || !(mc.f_91073_.m_6815_(entityId) instanceof Animated animated)) return;
        animated.animState().play(layer, clip, mc.f_91073_.m_6815_(entityId).f_19797_);
    }

    /** Once per client tick. */
    public static void tick() {
        if (flashTicks > 0) flashTicks--;
        if (bloodTicks > 0) bloodTicks--;
        if (dreadTicks > 0) dreadTicks--;
        if (flickerTicks > 0) flickerTicks--;

        // Dread moves 8% of the gap per tick, toward 1 while its timer runs and toward 0
        // afterwards; from 0 it goes to 0.08, then about 0.154.
        dread += ((dreadTicks > 0 ? 1f : 0f) - dread) * 0.08f;
        noiseShown += (noise - noiseShown) * 0.3f;

        boolean raised = cameraRaised();
        if (!raised) zoom = 1;
        raiseOld = raise;
        // Raise covers 45% of the remaining way each tick and snaps to 0 once it is lowered below
        // 0.004; lowering the camera also resets zoom to 1, and the shown zoom eases back by 35%
        // per tick.
        raise += ((raised ? 1f : 0f) - raise) * 0.45f;
        if (raise < 0.004f && !raised) raise = 0f;
        zoomShownOld = zoomShown;
        zoomShown += ((float) zoomFactor() - zoomShown) * 0.35f;
    }

    public static void reset() {
        noise = 0;
        noiseShown = 0;
        flashTicks = 0;
        bloodTicks = 0;
        dreadTicks = 0;
        flickerTicks = 0;
        dread = 0;
        zoom = 1;
        raise = 0;
        raiseOld = 0;
        zoomShown = 1f;
        zoomShownOld = 1f;
    }

    // ---------- getters for the overlays ----------

    /** Fade factor for the flash, 0..1. */
    public static float flash(float partialTick) {
        // Fades linearly over the scare: with 20 of 40 ticks left and a partial tick of 0.5 it
        // gives 19.5/40, about 0.49.
        return flashTicks <= 0 ? 0f : Mth.m_14036_((flashTicks - partialTick) / flashMax, 0f, 1f);
    }

    public static float blood(float partialTick) {
        return bloodTicks <= 0 ? 0f : Mth.m_14036_((bloodTicks - partialTick) / bloodMax, 0f, 1f);
    }

    /** Light flicker strobe for the Flicker effect, 0..1. */
    public static float flicker() {
        if (flickerTicks <= 0) return 0f;
        long t = Util.m_137550_() / 60;
        // The clock value is divided by 60 and multiplied by a constant, and three bits are kept,
        // giving 0 to 7; three of those values give 0, three give 0.45 and two give 0.85.
        int h = (int) (t * 2654435761L >>> 28 & 7);
        return h < 3 ? 0f : h < 6 ? 0.45f : 0.85f;
    }

    public static float dread() {
        return dread;
    }

    public static float noise() {
        return noiseShown;
    }

    public static boolean cameraRaised() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_6084_()
                && GhostCameraItem.raisedBy(mc.f_91074_) && !VoidDream.active();
    }

    public static float raise(float partialTick) {
        return Mth.m_14179_(partialTick, raiseOld, raise);
    }

    public static float zoomShown(float partialTick) {
        return Mth.m_14179_(partialTick, zoomShownOld, zoomShown);
    }

    public static int zoom() {
        return zoom;
    }

    /** Steps the zoom by one; returns whether it changed. */
    public static boolean scroll(double delta) {
        // Any positive delta steps up one and anything else, zero included, steps down one,
        // clamped to 1..4.
        int next = Mth.m_14045_(zoom + (delta > 0 ? 1 : -1), 1, 4);
        boolean changed = next != zoom;
        zoom = next;
        return changed;
    }

    public static double zoomFactor() {
        // Zoom levels 1 to 4 map to factors 1.0, 1.75, 2.5 and 3.25.
        return 1.0 + (zoom - 1) * 0.75;
    }
}
