/*
 * Draws a small white square with a faint dark border at the exact screen centre, skipping it when
 * the HUD is hidden, there is no player, the camera type check fails or the death scene is
 * running.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** Plain dead-centre crosshair dot. */
public final class Crosshair {
    private Crosshair() {}

    public static final ResourceLocation OVERLAY = GhostPigMod.id("dot");

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null || !mc.f_91066_.m_92176_().m_90612_()
                || DeathScene.active()) return;
        // Spectators only get the dot in the dream or while an entity is under the crosshair.
        if (mc.f_91074_.m_5833_() && !VoidDream.active() && mc.f_91076_ == null) return;

        // Drawn in real pixels so the dot stays sharp and centred at any gui scale.
        double scale = mc.m_91268_().m_85449_();
        // The size is the rounded gui scale with a minimum of 2 pixels, so scale 3 gives 3; width
        // and height are in gui units and are multiplied by the scale before centring.
        int size = Math.max(2, (int) Math.round(scale));
        int cx = (int) Math.round(width * scale / 2.0) - size / 2;
        int cy = (int) Math.round(height * scale / 2.0) - size / 2;

        graphics.m_280168_().m_85836_();
        // Scaling the pose by 1/scale lets the fills use pixel coordinates; the push and pop keep
        // that scale out of later overlays.
        graphics.m_280168_().m_85841_((float) (1 / scale), (float) (1 / scale), 1f);
        // The border is drawn first at low alpha so the opaque dot covers its middle.
        graphics.m_280509_(cx - 1, cy - 1, cx + size + 1, cy + size + 1, 0x40000000);
        graphics.m_280509_(cx, cy, cx + size, cy + size, 0xF0FFFFFF);
        graphics.m_280168_().m_85849_();
    }
}
