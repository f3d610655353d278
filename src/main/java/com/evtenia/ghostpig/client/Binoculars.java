/*
 * Static state is shared by a tick, FOV, scroll and overlay hook. tick() moves raise toward 1
 * while the player uses a BinocularsItem and toward 0 otherwise, and keeps the previous value in
 * raiseOld. raise(partialTick) blends the two values, and both fov() and overlay() read the
 * result, so the zoom and the mask fade together. zoom persists between uses, and only scroll()
 * changes it.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.item.BinocularsItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Binoculars scope: using the binoculars zooms the camera and draws a
 * binocular mask from a texture over the screen, the scroll wheel steps the
 * zoom, and the field of view eases in with the raise animation so the
 * transition is never a pop.
 */
public final class Binoculars {

    private static final ResourceLocation MASK = GhostPigMod.id("textures/misc/binoculars.png");

    private static float raise;
    private static float raiseOld;
    private static float zoom = 4.0F;

    private Binoculars() {
    }

    public static boolean using() {
        final Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_6117_()
                && mc.f_91074_.m_21211_().m_41720_() instanceof BinocularsItem;
    }

    public static void tick(final Minecraft mc) {
        raiseOld = raise;
        // raiseOld is saved before raise changes so that raise(partialTick) can blend between the
        // previous tick and the current one.
        raise = Mth.m_14121_(raise, using() ? 1.0F : 0.0F, 0.25F);
    }

    /** Eased raise amount for rendering (0 = lowered, 1 = lifted). */
    public static float raise(final float partialTick) {
        return Mth.m_14179_(partialTick, raiseOld, raise);
    }

    /** Narrows the FOV while scoping. */
    public static double fov(final double fov, final float partialTick) {
        final float r = raise(partialTick);
        // Squaring r eases the zoom in. With zoom 4, r = 0.5 divides the FOV by 1 + 3 × 0.25 =
        // 1.75, and r = 1 divides it by 4.
        return r <= 0.0F ? fov : fov / (1.0 + (zoom - 1.0) * r * r);
    }

    /** @return true if the scroll was consumed by the scope */
    public static boolean scroll(final double delta) {
        if (!using()) {
            return false;
        }
        // Each scroll step multiplies or divides zoom by 1.2 within the range 2 to 9, so 4 becomes
        // 4.8 or about 3.33. A delta of zero counts as zooming out.
        zoom = Mth.m_14036_(zoom * (delta > 0.0 ? 1.2F : 1.0F / 1.2F), 2.0F, 9.0F);
        return true;
    }

    public static void reset() {
        raise = 0.0F;
        raiseOld = 0.0F;
    }

    public static void overlay(final ForgeGui gui, final GuiGraphics graphics,
                               final float partialTick, final int width, final int height) {
        final Minecraft mc = Minecraft.m_91087_();
        final float r = raise(partialTick);
        if (r <= 0.0F) {
            return;
        }

        // Hand-held micro-jitter keeps the scope from feeling like a fixed stamp.
        final float time = (mc.f_91074_ == null ? 0 : mc.f_91074_.f_19797_) + partialTick;
        final int jitterX = (int) (Mth.m_14031_(time * 0.07F) * 3.0F * r);
        final int jitterY = (int) (Mth.m_14089_(time * 0.05F) * 2.0F * r);

        // As r goes from 0 to 1, the mask shrinks from 1.6 to 1.05 times the screen height. It is
        // drawn twice as wide as it is tall.
        final int diameter = (int) (height * (1.6F - 0.55F * r));
        final int texel = diameter * 2;
        final int x = (width - texel) / 2 + jitterX;
        final int y = (height - diameter) / 2 + jitterY;
        RenderSystem.enableBlend();
        graphics.m_280246_(1.0F, 1.0F, 1.0F, Mth.m_14036_(r * 1.5F, 0.0F, 1.0F));
        graphics.m_280163_(MASK, x, y, 0.0F, 0.0F, texel, diameter, texel, diameter);
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        // Blackness around the mask fades with the raise animation.
        final int darkness = (int) (Mth.m_14036_(r * 1.5F, 0.0F, 1.0F) * 255.0F) << 24;
        graphics.m_280509_(0, 0, width, Math.max(y, 0), darkness);
        graphics.m_280509_(0, Math.min(y + diameter, height), width, height, darkness);
        graphics.m_280509_(0, 0, Math.max(x, 0), height, darkness);
        graphics.m_280509_(Math.min(x + texel, width), 0, width, height, darkness);
        RenderSystem.disableBlend();
    }
}
