/*
 * Plays a wake-up effect as a screen overlay: two eyelid textures slide apart while a tinted haze
 * fades over a fixed number of client ticks. start arms a run and tick advances it once per tick.
 * tick also starts a calm run when a long m_5803_ spell on the local player ends. openness, blur
 * and overlay read the shared ticks, length and shaken state, using a partial tick so frames stay
 * smooth.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.GhostPigMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class WakeUp {
    private static final ResourceLocation TOP =
            GhostPigMod.id("textures/misc/eyelid_top.png");
    private static final ResourceLocation BOTTOM =
            GhostPigMod.id("textures/misc/eyelid_bottom.png");

    /** Eye-openness keyframes. The interpolation between them is smoothstep,
     * so the blink eases open and shut instead of pinging between frames. */
    private static final float[] CALM       = {0, 0, 0.18f, 0.32f, 0.06f, 0.02f, 0.45f, 0.62f,
            0.35f, 0.7f, 0.86f, 1f, 1f};
    private static final float[] AFTER_VOID = {0, 0, 0, 0.55f, 0.9f, 0.2f, 0.05f, 0.6f,
            0.4f, 0.75f, 0.5f, 0.88f, 1f};

    /**
     * Counts up from 0 and stops at length; a length of 0 means no run has been armed since reset.
     */
    private static int ticks;
    private static int length;
    private static boolean shaken;
    /**
     * Consecutive ticks for which the local player passed m_5803_.
     */
    private static int asleep;

    private WakeUp() {}

    public static void start(boolean afterVoid) {
        if (!GhostPigConfig.WAKE_UP_EFFECT.get()) return;

        // A calm call can't cut short an after-void run in progress; any other call restarts from
        // tick 0.
        if (active() && shaken && !afterVoid) return;

        shaken = afterVoid;
        // A run lasts 6.5 seconds after the void and 4.5 seconds otherwise, at 20 ticks per
        // second.
        length = afterVoid ? 130 : 90;
        ticks = 0;
    }

    public static boolean active() {
        return length > 0 && ticks < length;
    }

    public static void reset() {
        ticks = 0;
        length = 0;
        asleep = 0;
    }

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        if (player != null) {
            if (player.m_5803_()) {
                asleep++;
            } else {
                // Only a spell of more than 60 ticks counts, so a brief m_5803_ state starts
                // nothing.
                if (asleep > 60) {
                    start(false);
                }
                asleep = 0;
            }
        }
        // Once ticks reaches length, active() turns false and stays false until the next start.
        if (active()) ticks++;
    }

    private static float progress(float pt) {
        // Example: ticks 45 of length 90 at pt 0.5 gives 45.5 / 90, about 0.506.
        return length <= 0 ? 1f : Mth.m_14036_((ticks + pt) / length, 0f, 1f);
    }

    public static float openness(float pt) {
        if (!active()) return 1f;
        float[] keys = shaken ? AFTER_VOID : CALM;
        float x = progress(pt) * (keys.length - 1);
        // Spreads progress over the 12 gaps between 13 keys; at progress 1, x is 12 and the min
        // holds i at 11, so keys[i + 1] stays in bounds with t = 1.
        int i = Math.min((int) x, keys.length - 2);
        float t = x - i;
        // Smoothstep: t 0.25 becomes 0.156 and 0.5 stays 0.5, so each segment starts and ends
        // flat.
        t = t * t * (3f - 2f * t);
        return Mth.m_14179_(t, keys[i], keys[i + 1]);
    }

    public static float blur(float pt) {
        if (!active()) return 0f;
        float p = progress(pt);
        // At p = 0.5 the calm curve gives about 0.33 and the after-void curve about 0.47, so the
        // haze lingers longer after the void.
        return (float) Math.pow(1f - p, shaken ? 1.1f : 1.6f);
    }

    /**
     * Draws the eyelids closing in over the screen, plus a haze that fades
     * as the eyes open.
     */
    public static void overlay(ForgeGui gui, GuiGraphics graphics, float pt, int w, int h) {
        if (!active()) return;
        Minecraft mc = Minecraft.m_91087_();

        float open = openness(pt);
        // dim is 0 without f_91073_, which makes the colour black; otherwise it falls as
        // NightShader.night() rises and is cut to 40% when m_7445_() is 4 or more.
        float dim = mc.f_91073_ == null ? 0f
                : Mth.m_14036_(1f - NightShader.night() * 1.4f, 0f, 1f)
                * (mc.f_91073_.m_7445_() < 4 ? 1f : 0.4f);

        float r = 0.11f * dim, g = 0.025f * dim, b = 0.02f * dim;
        int color = 0xff000000 | (int) (r * 255) << 16 | (int) (g * 255) << 8 | (int) (b * 255);

        int cy = h / 2;
        int width = (int) (w * 1.3f);
        int lidH = Math.max(width / 4, 40);

        float travel = h * 0.62f + (int) (lidH * 0.75f);
        // At open 0 the gap is minus three quarters of a lid, so the lids cross the centre and
        // overlap. Example w 400, h 240: width 520, lidH 130, top 217, bottom 23. At open 1 the
        // gap is 148 and top is -28, off screen.
        int gap = (int) (open * travel) - (int) (lidH * 0.75f);
        int x = (w - width) / 2;
        int top = cy - gap;
        int bottom = cy + gap;

        RenderSystem.enableBlend();
        graphics.m_280246_(r, g, b, 1f);
        graphics.m_280163_(TOP, x, top - lidH, 0, 0, width, lidH, width, lidH);
        graphics.m_280163_(BOTTOM, x, bottom, 0, 0, width, lidH, width, lidH);
        // The colour is set back to all ones so later GUI draws aren't tinted.
        graphics.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();

        // Solid bands fill the screen beyond each lid, overlapping it by one pixel to hide a seam.
        if (top - lidH > 0) graphics.m_280509_(0, 0, w, top - lidH + 1, color);
        if (bottom + lidH < h) graphics.m_280509_(0, bottom + lidH - 1, w, h, color);

        // Peaks at 0.45, about 114 of 255, when a run starts, and reaches 0 at the end.
        float hazeAlpha = (1f - open) * 0.25f + blur(pt) * 0.2f;
        graphics.m_280509_(0, 0, w, h, (int) (hazeAlpha * 255) << 24 | (color & 0xffffff));
    }
}
