/*
 * Draws three HUD layers from ClientState values: a full-screen blood texture, a full-screen black
 * darkening for flicker, and a small noise bar. Each method returns early when its value is zero.
 * The blood layer restores the colour and blending it changes, so later HUD drawing is unaffected.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.GhostPigMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * The client-side overlays: everything here is screen-space, drawn onto the HUD.
 *
 * <p>The noise meter is a small bar beside the hotbar, shown only when it is enabled in the config,
 * the noise is at least 1, and the camera is not raised.</p>
 */
public final class Overlays {
    private static final ResourceLocation BLOOD = GhostPigMod.id("textures/gui/blood_vignette.png");

    private Overlays() {}

    /** The blood vignette, stretched over the whole screen. */
    public static void blood(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        float blood = ClientState.blood(partialTick);
        if (blood <= 0) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Blood is multiplied by 1.4 and capped at 0.9. For example, 0.5 becomes 0.7, and anything
        // from about 0.643 up stays at 0.9.
        g.m_280246_(1, 1, 1, Mth.m_14036_(blood * 1.4f, 0, 0.9f));
        g.m_280163_(BLOOD, 0, 0, 0, 0, w, h, w, h);
        g.m_280246_(1, 1, 1, 1);
        RenderSystem.disableBlend();
    }

    /** Darkens the whole screen by the current flicker level. */
    public static void flicker(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        float level = ClientState.flicker();
        // The level times 255 becomes the top byte of a black fill. Level 1 is opaque, and 0.5
        // gives 127.
        if (level > 0) g.m_280509_(0, 0, w, h, (int) (level * 255) << 24);
    }

    /** The noise bar with its threshold mark. */
    public static void noise(ForgeGui gui, GuiGraphics g, float partialTick, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        float level = ClientState.noise();

        if (!GhostPigConfig.NOISE_METER.get() || mc.f_91066_.f_92062_ || mc.f_91074_ == null
                || !gui.shouldDrawSurvivalElements()) return;
        // Hidden below 1 so it does not show at rest, and also hidden while the camera is raised.
        if (level < 1 || ClientState.cameraRaised()) return;

        /* just right of the hotbar, at the bottom of the screen */
        int length = 46;
        int x = w / 2 + 98;
        int y = h - 9;

        float threshold = GhostPigConfig.NOISE_THRESHOLD.get().floatValue();
        /* the bar's full scale is twice the threshold, at least 1 */
        float scale = Math.max(threshold * 2, 1);
        int filled = Math.round(Mth.m_14036_(level / scale, 0, 1) * length);
        int mark = Math.round(Mth.m_14036_(threshold / scale, 0, 1) * length);

        g.m_280509_(x - 1, y - 1, x + length + 1, y + 4, 0x90000000);
        g.m_280509_(x, y, x + filled, y + 3, level >= threshold ? 0xFFC62828 : 0xFFD8D2C4);

        /* the threshold mark */
        g.m_280509_(x + mark, y - 2, x + mark + 1, y + 5, 0xFFFFFFFF);
    }

}
