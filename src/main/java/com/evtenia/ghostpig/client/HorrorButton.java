/*
 * Draws a button whose highlight and text offset ease toward the hovered state over several
 * frames, with a tap on the frame it becomes hot. The caller supplies the idle text colour and the
 * text height, and f_93625_ scales every alpha through fade.
 */
package com.evtenia.ghostpig.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;

/** Menu button that lights up and nudges its text when hovered, with a quiet click. */
public class HorrorButton extends Button {
    private final int idle;
    private final int textHeight;
    /**
     * Moves 30% of the remaining way toward 1 when hot, or 0 when not, on each draw, so it depends
     * on frame rate: from 0 it reaches 0.3, 0.51 and 0.66 over three hot frames.
     */
    private float lit;
    /**
     * Holds the previous frame's state so the tap plays once per entry rather than every frame.
     */
    private boolean wasHot;

    public HorrorButton(int x, int y, int width, int height, int textHeight,
                        Component message, int color, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.idle = color;
        this.textHeight = textHeight;
    }

    private static int fade(int color, float alpha) {
        // The scaled alpha is kept between 5 and 255, so even a fully faded button draws at alpha
        // 5.
        int a = Mth.m_14045_((int) (FastColor.ARGB32.m_13655_(color) * alpha), 5, 255);
        return a << 24 | (color & 0x00ffffff);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Inactive buttons never count as hot, so they neither tap nor light up.
        boolean hot = this.f_93623_ && m_198029_();
        if (hot && !wasHot) {
            // A quiet tap when the button becomes hot.
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(SoundEvents.f_12632_, 0.6f, 0.12f));
        }
        wasHot = hot;
        lit += ((hot ? 1.0f : 0.0f) - lit) * 0.3f;
        float alpha = this.f_93625_;

        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        if (lit > 0.02f) {
            // Highlight that fades out from left to right across the button in strips.
            int strips = 24;
            for (int i = 0; i < strips; i++) {
                // Strip i gets lit*112*k*k: for a fully lit button the first strip is 112 and the
                // middle one (i=12, k=0.5) is 28.
                float k = 1.0f - (float) i / strips;
                int a = (int) (lit * 112.0f * k * k);
                // Integer edges w*i/strips tile the width without gaps even when it is not a
                // multiple of 24.
                graphics.m_280509_(x + w * i / strips, y, x + w * (i + 1) / strips, y + h,
                        fade((a << 24) | 0x00b8b2a6, alpha));
            }
        }

        // Inactive text uses a fixed grey, hot text white, and otherwise the colour given to the
        // constructor.
        int color = !this.f_93623_ ? 0xff6a6a66 : (hot ? 0xffffffff : this.idle);
        // The text slides up to 4 pixels right as lit rises.
        int tx = x + 8 + (int) (lit * 4.0f);
        int ty = y + (h - this.textHeight) / 2;
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, m_6035_(), tx, ty, fade(color, alpha), true);
    }
}
