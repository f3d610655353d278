/*
 * Draws a "DAY n" label that grows redder and darker as days pass, plus a fixed version string
 * lower on the screen; render is called from the client's GUI post-render handler.
 */
package com.evtenia.ghostpig.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class GhostPigDayCounterOverlay {
    private GhostPigDayCounterOverlay() {
    }

    public static void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn while either of the first two client fields is null, f_91080_ is set,
        // or the options flag f_92062_ is true.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.f_91080_ != null || minecraft.f_91066_.f_92062_) {
            return;
        }

        // Days count from 1, with each 24000 units adding one: a time value of 0 gives day 1, and
        // 48000 gives day 3.
        long day = minecraft.f_91073_.m_46468_() / 24_000L + 1L;
        String text = "DAY " + day;
        // The measured text width and an 8-pixel margin are subtracted, so the label ends 8 pixels
        // short of that edge whatever its length.
        int x = minecraft.m_91268_().m_85445_() - minecraft.f_91062_.m_92895_(text) - 8;
        int y = 8;
        graphics.m_280056_(minecraft.f_91062_, text, x, y, dayColor(day), true);
        renderVersion(graphics, minecraft);
    }

    private static void renderVersion(GuiGraphics graphics, Minecraft minecraft) {
        String version = "v.14.0";
        int y = minecraft.m_91268_().m_85446_() - 28;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(8.0F, y, 0.0F);
        graphics.m_280168_().m_85841_(1.35F, 1.35F, 1.0F);
        graphics.m_280056_(minecraft.f_91062_, version, 0, 0, 0xFFE6E6DC, true);
        graphics.m_280168_().m_85849_();
    }

    private static int dayColor(long day) {
        // wound grows by 18 for each day past the first and is capped at 150: day 1 gives grey
        // 184,184,184, day 3 gives wound 36 and 202,148,148, and from day 9 on the colour clamps
        // to 255,42,42.
        int wound = (int) Math.min(150L, Math.max(0L, (day - 1L) * 18L));
        int red = Math.min(255, 184 + wound / 2);
        int green = Math.max(42, 184 - wound);
        int blue = Math.max(42, 184 - wound);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }
}
