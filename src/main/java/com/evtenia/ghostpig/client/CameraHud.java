/*
 * Draws the camera viewfinder overlay. Its opacity follows ClientState.raise(partialTick), and it
 * is skipped while that is nearly zero, while there is no player, or while the option flag
 * f_92062_ is set. render lays out a dark mask from fractions of the screen size. It then draws
 * brackets, an autofocus zone and a ring inside the mask, and a readout strip in the bottom bar.
 * One 0–15 value from light() drives the shutter text, the meter needle and the ISO, so the three
 * always agree. The helpers build one-pixel shapes from filled rectangles, and meter returns its
 * right edge so the next text continues from there.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** The camera viewfinder of the ghost camera. Four masks that fade in with the lift animation, a
 *  viewfinder frame, an autofocus zone and a focus ring, and a bottom strip with battery, state,
 *  shutter and ISO picked from the light level, a fixed aperture, a light meter and the lens. */
public final class CameraHud {

    /**
     * Holds RGB only. render ORs the fade alpha into the top byte to make the ARGB ink.
     */
    private static final int READOUT = 0x7DFF6E; // green LCD digits
    /**
     * Indexed by the zoom step minus one, clamped, so steps above 4 show 85 and steps below 1 show
     * 18.
     */
    private static final String[] LENS = { "18", "35", "55", "85" };

    private CameraHud() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        float open = ClientState.raise(partialTick);
        Minecraft mc = Minecraft.m_91087_();
        if (open <= 0.01f || mc.f_91074_ == null || mc.f_91066_.f_92062_) {
            return;
        }
        // open is clamped to 0..1 and scaled to a byte, so open 0.5 gives alpha 127; the mask is
        // black at that alpha.
        int alpha = (int) (Mth.m_14036_(open, 0f, 1f) * 255);
        int mask = alpha << 24;
        // Frame lines use 80% of the mask alpha over light grey: alpha 255 gives 204.
        int frame = (int) (alpha * 0.8f) << 24 | 0xE6E6E6;
        int w = screenWidth;
        int h = screenHeight;

        // 1. Lens mask: four bars around the frame.
        int sn = Math.round(w * 0.045f);
        // The side bars are 4.5% of the width, the top bar 7% and the bottom bar 15% of the
        // height; at 1920x1080 that is 86, 76 and 162 pixels.
        int ssn = Math.round(h * 0.07f);
        int sbn = Math.round(h * 0.15f);
        // The top and bottom bars span the full width, while the side bars fill only between them,
        // so no pixel is painted twice and darkened further at partial alpha.
        graphics.m_280509_(0, 0, w, ssn, mask);
        graphics.m_280509_(0, h - sbn, w, h, mask);
        graphics.m_280509_(0, ssn, sn, h - sbn, mask);
        graphics.m_280509_(w - sn, ssn, w, h - sbn, mask);
        // Shallow diagonal edges give the rounded vignette without an image.
        int l = sn;
        int r = w - sn;
        int t = ssn;
        int b = h - sbn;
        // Row i adds a wedge of 3, 2 and then 1 pixels at each inner corner, stepping inward, so
        // the corners look chamfered.
        for (int i = 0; i < 3; i++) {
            int d = 3 - i;
            graphics.m_280509_(l, t + i, l + d, t + i + 1, mask);
            graphics.m_280509_(r - d, t + i, r, t + i + 1, mask);
            graphics.m_280509_(l, b - i - 1, l + d, b - i, mask);
            graphics.m_280509_(r - d, b - i - 1, r, b - i, mask);
        }
        // The frame size and centre use integer division; at 1080p fh is 1080-76-162 = 842.
        int fw = r - l;
        int fh = b - t;
        int cx = l + fw / 2;
        int cy = t + fh / 2;

        // 2. Viewfinder frame — corner brackets inset by 11% of the frame height.
        int inset = Math.round(fh * 0.11f);
        // Brackets sit 11% of fh inside the frame (93 px at fh 842), with arms 7.5% of the frame
        // width.
        corners(graphics, l + inset, t + inset, r - inset, b - inset, Math.round(fw * 0.075f), frame);
        // 3. Autofocus zone.
        int zw = Math.round(fw * 0.20f);
        int zh = Math.round(fh * 0.23f);
        corners(graphics, cx - zw, cy - zh, cx + zw, cy + zh, Math.round(fw * 0.03f), frame);
        // 4. Focus ring with a tick down from its top.
        int dr = Math.round(fh * 0.115f);
        circle(graphics, cx, cy, dr, frame);
        // A one-pixel tick runs from the ring's top down to cy - dr/3, about two thirds of the
        // radius.
        graphics.m_280509_(cx, cy - dr, cx + 1, cy - dr / 3, frame);

        // The readout fades with the rest of the overlay and is skipped while nearly invisible.
        Font font = mc.f_91062_;
        int ink = alpha << 24 | READOUT;
        // The text is skipped while alpha is below 16, where it would be barely visible.
        if (alpha < 16) {
            return;
        }
        // Centres the font line height inside the bottom bar, plus one pixel.
        int bot = b + (sbn - font.f_92710_) / 2 + 1;
        int x = l + Math.round(fw * 0.17f);
        battery(graphics, x, bot, ink);
        x += 20;
        boolean charging = mc.f_91074_.m_36335_().m_41519_(ModItems.GHOST_CAMERA.get());
        // While charging, the label shows during 4 of every 8 counts of f_19797_, so it blinks.
        if (!charging || (mc.f_91074_.f_19797_ / 4) % 2 == 0) {
            graphics.m_280056_(font, charging ? "CHG" : "RDY", x, bot, ink, false);
        }
        x += 30;

        // 5. Shutter from the light level.
        int light = light(mc);
        // Light 12–15 gives 250, 7–11 gives 60 and 0–6 gives 15; the ISO below uses the same
        // thresholds.
        graphics.m_280056_(font, light >= 12 ? "250" : light >= 7 ? "60" : "15", x, bot, ink, false);
        x += 28;

        // 6. Fixed aperture.
        graphics.m_280056_(font, "5.6", x, bot, ink, false);
        x += 28;

        // 7. Light meter: a scale of ticks plus a needle from the light at the player's eyes.
        x = meter(graphics, x, bot, ink, light) + 10;

        // 8. ISO from the light level.
        String iso = "ISO " + (light >= 12 ? "100" : light >= 7 ? "800" : "3200");
        graphics.m_280056_(font, iso, x, bot, ink, false);

        // 9. Lens from the zoom step.
        String lens = LENS[Mth.m_14045_(ClientState.zoom() - 1, 0, LENS.length - 1)] + "mm";
        // Right-aligned, so the text ends 12% of the frame width left of the frame's right edge.
        graphics.m_280056_(font, lens, r - Math.round(fw * 0.12f) - font.m_92895_(lens), bot, ink, false);
    }

    /**
     * With no level or player, returns 15, the brightest reading.
     */
    private static int light(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return 15;
        }
        BlockPos pos = BlockPos.m_274446_(mc.f_91074_.m_146892_());
        // Sky light is dimmed by 11 × NightShader.night(), rounded; night 0.5 removes 6. The
        // brighter of this and block light is then clamped to 0..15.
        int sky = mc.f_91073_.m_45517_(LightLayer.SKY, pos) - Math.round(11 * NightShader.night());
        return Mth.m_14045_(Math.max(sky, mc.f_91073_.m_45517_(LightLayer.BLOCK, pos)), 0, 15);
    }

    /** Small two-arm brackets at a zone's four corners. */
    private static void corners(GuiGraphics graphics, int x0, int y0, int x1, int y1, int arm, int color) {
        // Each corner gets a horizontal and a vertical one-pixel arm. x1 and y1 are exclusive
        // edges, so the far arms occupy x1-1 and y1-1.
        graphics.m_280509_(x0, y0, x0 + arm, y0 + 1, color);
        graphics.m_280509_(x0, y0, x0 + 1, y0 + arm, color);
        graphics.m_280509_(x1 - arm, y0, x1, y0 + 1, color);
        graphics.m_280509_(x1 - 1, y0, x1, y0 + arm, color);
        graphics.m_280509_(x0, y1 - 1, x0 + arm, y1, color);
        graphics.m_280509_(x0, y1 - arm, x0 + 1, y1, color);
        graphics.m_280509_(x1 - arm, y1 - 1, x1, y1, color);
        graphics.m_280509_(x1 - 1, y1 - arm, x1, y1, color);
    }

    private static void circle(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        // The sentinels make sure the first sample is always drawn.
        int last = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;
        // At least 32 samples, otherwise 7 per pixel of radius (radius 97 gives 679), so
        // neighbouring samples land on adjacent pixels; only repeats of the immediately preceding
        // pixel are skipped.
        int steps = Math.max(32, radius * 7);
        for (int i = 0; i < steps; i++) {
            float a = i * (float) (Math.PI * 2) / steps;
            int x = cx + Math.round(Mth.m_14089_(a) * radius);
            int y = cy + Math.round(Mth.m_14031_(a) * radius);
            if (x != last || y != lastY) {
                graphics.m_280509_(x, y, x + 1, y + 1, color);
                last = x;
                lastY = y;
            }
        }
    }

    /** A battery outline with a fixed charge bar. */
    private static void battery(GuiGraphics graphics, int x, int y, int color) {
        // The outline is a 12x6 body with a 1x2 terminal at x+12. The inner fill from x+2 to x+8
        // is always the same width.
        graphics.m_280509_(x, y + 1, x + 12, y + 2, color);
        graphics.m_280509_(x, y + 6, x + 12, y + 7, color);
        graphics.m_280509_(x, y + 1, x + 1, y + 7, color);
        graphics.m_280509_(x + 11, y + 1, x + 12, y + 7, color);
        graphics.m_280509_(x + 12, y + 3, x + 13, y + 5, color);
        graphics.m_280509_(x + 2, y + 3, x + 8, y + 5, color);
    }

    /** A scale of ticks with a needle placed by the light level; returns the scale's end x. */
    private static int meter(GuiGraphics graphics, int x, int y, int color, int light) {
        int width = 48;
        // There are 13 ticks 4 px apart covering 48 px; ticks 0, 3, 6, 9 and 12 stand 3 px tall
        // and the others 1 px.
        for (int i = 0; i <= 12; i++) {
            int rise = (i % 3 == 0 ? 3 : 1);
            graphics.m_280509_(x + i * 4, y + 6 - rise, x + i * 4 + 1, y + 6, color);
        }
        int needle = x + Math.round(Mth.m_184631_(light, 0f, 15f, 4f, width));
        // The needle is a 3-pixel bar above a 1-pixel point, centred on the needle x.
        graphics.m_280509_(needle - 1, y, needle + 2, y + 1, color);
        graphics.m_280509_(needle, y + 1, needle + 1, y + 2, color);
        // The scale's end is returned whatever the needle position.
        return x + width;
    }
}
