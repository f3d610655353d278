/*
 * Draws a pulsing dark frame around the screen edges for a set time. start merges a new request
 * into any running one, tick counts down once per client tick and clears intensity at zero, and
 * render derives the frame opacity from intensity, remaining time and a sine pulse.
 */
package com.evtenia.ghostpig.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class ClientFlickerState {
    private static int ticksRemaining;
    private static int totalTicks = 1;
    private static float intensity;

    private ClientFlickerState() {
    }

    /**
     * When requests overlap, the larger strength and the longer remaining time win, and totalTicks
     * is reset to that remaining time so progress restarts at 1.
     */
    public static void start(float strength, int durationTicks) {
        intensity = Math.max(intensity, strength);
        ticksRemaining = Math.max(ticksRemaining, durationTicks);
        totalTicks = Math.max(1, ticksRemaining);
    }

    public static void tick() {
        if (ticksRemaining > 0) {
            ticksRemaining--;
        }
        if (ticksRemaining == 0) {
            intensity = 0.0f;
        }
    }

    public static void render(GuiGraphics guiGraphics) {
        if (ticksRemaining <= 0 || Minecraft.m_91087_().f_91080_ != null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        float progress = (float) ticksRemaining / totalTicks;
        float flicker = (float) Math.abs(Math.sin((totalTicks - ticksRemaining) * 0.85));
        // Opacity drops linearly with remaining time and pulses between 35% and 100% of that,
        // capped at 180. For example, intensity 1 with half the time left and flicker 1 gives 127.
        int alpha = Math.min(180, Math.max(0, (int) (255.0f * intensity * progress * (0.35f + flicker * 0.65f))));
        if (alpha <= 0) {
            return;
        }

        // Bars are a ninth of the shorter side and at least 10 pixels. Top and bottom are black,
        // the sides are dark red with alpha capped at 120, and the corners are painted twice.
        int edge = Math.max(10, Math.min(width, height) / 9);
        int borderColor = alpha << 24;
        int sideColor = (Math.min(120, alpha) << 24) | 0x330000;

        guiGraphics.m_280509_(0, 0, width, edge, borderColor);
        guiGraphics.m_280509_(0, height - edge, width, height, borderColor);
        guiGraphics.m_280509_(0, 0, edge, height, sideColor);
        guiGraphics.m_280509_(width - edge, 0, width, height, sideColor);
    }
}
