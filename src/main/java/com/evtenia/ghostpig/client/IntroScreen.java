/*
 * Shows a one-shot sequence of 211 image frames spread over TOTAL_MS clock units, then passes the
 * constructor's nextScreen to m_91152_. Setup stores a start time once; the first m_86600_ call
 * plays ModSounds.STARTING_MINECRAFT_MOD, and every call checks elapsed time against TOTAL_MS.
 * Rendering fills the screen with 0xFF000000 and draws the frame that matches elapsed time, scaled
 * to fit and centred. The static played flag is shared by all instances.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class IntroScreen extends Screen {
    private static final int FRAME_COUNT = 211;
    private static final int SOURCE_WIDTH = 1880;
    private static final int SOURCE_HEIGHT = 1080;
    private static final long TOTAL_MS = 10518L;
    private static final ResourceLocation[] FRAMES = createFrames();
    private static boolean played;

    private final Screen nextScreen;
    private long startTime;
    private boolean soundStarted;

    public IntroScreen(Screen nextScreen) {
        super(Component.m_237113_("Ghostpig Intro"));
        this.nextScreen = nextScreen;
        // Set in the constructor rather than when the sequence ends, so hasPlayed returns true
        // even if this instance is never shown.
        played = true;
    }

    public static boolean hasPlayed() {
        return played;
    }

    @Override
    protected void m_7856_() {
        // Init runs again on resize; only start the intro once
        if (startTime != 0L) {
            return;
        }
        startTime = Util.m_137550_();
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91106_().m_120405_();
        minecraft.m_91397_().m_120186_();
    }

    @Override
    public void m_86600_() {
        long elapsed = Util.m_137550_() - startTime;
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91397_().m_120186_();
        if (!soundStarted) {
            soundStarted = true;
            minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.STARTING_MINECRAFT_MOD.get(), 1.0F, 1.0F));
        }
        if (elapsed >= TOTAL_MS) {
            minecraft.m_91152_(nextScreen);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        long elapsed = Util.m_137550_() - startTime;
        // Frame index grows linearly with elapsed time: 5259 * 211 / 10518 = 105. The 0..210 clamp
        // keeps a negative or overrun elapsed value inside FRAMES.
        int frameIndex = Math.min(FRAME_COUNT - 1, Math.max(0, (int) ((elapsed * FRAME_COUNT) / TOTAL_MS)));
        drawFrame(guiGraphics, FRAMES[frameIndex]);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    private static ResourceLocation[] createFrames() {
        ResourceLocation[] resourceLocations = new ResourceLocation[FRAME_COUNT];
        for (int i = 0; i < FRAME_COUNT; i++) {
            // File numbers start at 001, so index 0 loads frame_001 and index 210 loads frame_211.
            resourceLocations[i] = GhostPigMod.id(String.format(Locale.ROOT, "textures/gui/intro/frames/frame_%03d.png", i + 1));
        }
        return resourceLocations;
    }

    private void drawFrame(GuiGraphics guiGraphics, ResourceLocation resourceLocation) {
        // The smaller ratio fits the whole frame on screen, with the bars left at the black fill;
        // at 854 x 480 the scale is about 0.444, giving 836 x 480 and x = 9.
        float scale = Math.min(this.f_96543_ / (float) SOURCE_WIDTH, this.f_96544_ / (float) SOURCE_HEIGHT);
        int drawWidth = Math.round(SOURCE_WIDTH * scale);
        int drawHeight = Math.round(SOURCE_HEIGHT * scale);
        int x = (this.f_96543_ - drawWidth) / 2;
        int y = (this.f_96544_ - drawHeight) / 2;

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.m_280411_(resourceLocation, x, y, drawWidth, drawHeight, 0.0F, 0.0F, SOURCE_WIDTH, SOURCE_HEIGHT, SOURCE_WIDTH, SOURCE_HEIGHT);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }
}
