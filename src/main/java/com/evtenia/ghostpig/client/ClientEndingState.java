/*
 * Holds static client-side state for an ending sequence driven by numeric actions. handle switches
 * between a fading overlay, a credits roll with music and a solid black fill. tick counts the
 * remaining time down, and render draws the current mode. tick must run once per client tick for
 * the timed modes to end, and render draws nothing while the client's f_91080_ field is non-null.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;

public final class ClientEndingState {
    private static final String[] CREDITS = {
            "MAIN CREATOR: RAVENMOOR",
            "CONTRIBUTOR: QUILLBERRY",
            "TESTER: QUILLBERRY",
            "CREDITS ORIGINAL ARTWORK: MORGAN ASHDALE",
            "GHOSTPIG SOUNDS MADE BY RAVENMOOR",
            "CAMPFIRE EVENT MUSIC USED: FEARS TO FATHOM",
            "DAY 4 MUSIC: JORDAN PELLWICK - DECLINE",
            "ENTITIES: GHOSTPIG",
            "ENTITIES: ABNORMAL PIG",
            "ENTITIES: UNKNOWN PIG",
            "ENTITIES: ABNORMAL PLAYER",
            "ENTITIES: MALFORMED PIG",
            "ENTITIES: TWISTED MALFORMED PIG",
            "ENTITIES: DEAD SHEEP, DEAD COW, DEAD CHICKEN",
            "ITEMS: VHS CAMERA, GHOST PHOTO, THE FACE MACHETE",
            "3D ARTIST: RAVENMOOR",
            "CONTRIBUTOR: LANTERNFOX",
            "IDEAS: QUILLBERRY AND RAVENMOOR",
            "SPECIAL THANKS TO EVERY TESTER WHO KEPT LOOKING",
            "STRICT ALL RIGHTS RESERVED",
            "GHOSTPIG.JAR"
    };

    /**
     * Mode -1 draws nothing, 0 is the fading overlay, 1 is credits and 2 is the solid black fill.
     */
    private static int mode = -1;
    private static int ticks;
    private static int totalTicks;
    private static SoundInstance endingMusic;

    private ClientEndingState() {
    }

    /**
     * Action 0 starts the overlay, 1 starts credits and music, 2 stops the music and then starts
     * the overlay, 3 starts the solid fill, and 4 resets everything; other codes do nothing.
     * Durations are clamped to at least 1 tick.
     */
    public static void handle(int action, int durationTicks) {
        if (action == 0) {
            startMode(0, Math.max(1, durationTicks));
        } else if (action == 1) {
            startCredits(Math.max(1, durationTicks));
        } else if (action == 2) {
            stopMusic();
            startMode(0, Math.max(1, durationTicks));
        } else if (action == 3) {
            startMode(2, Math.max(1, durationTicks));
        } else if (action == 4) {
            stop();
        }
    }

    /**
     * Only modes 0 and 2 switch back to -1 once ticks reach zero; credits stay on screen until
     * another action replaces them.
     */
    public static void tick() {
        if (ticks > 0) {
            ticks--;
        } else if (mode == 0 || mode == 2) {
            mode = -1;
        }
    }

    public static void render(GuiGraphics guiGraphics) {
        if (mode < 0 || Minecraft.m_91087_().f_91080_ != null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();

        if (mode == 1) {
            renderCredits(guiGraphics, minecraft.f_91062_, width, height);
            return;
        }

        // Shifting alpha into the top byte with zero RGB gives black at that opacity.
        int alpha = mode == 2 ? 255 : sceneBlinkAlpha();
        if (alpha > 0) {
            guiGraphics.m_280509_(0, 0, width, height, alpha << 24);
        }
    }

    private static void startMode(int newMode, int durationTicks) {
        mode = newMode;
        ticks = durationTicks;
        totalTicks = durationTicks;
    }

    private static void startCredits(int durationTicks) {
        startMode(1, durationTicks);
        Minecraft minecraft = Minecraft.m_91087_();
        stopMusic();
        // Earlier music is stopped first, and the new instance is kept so stopMusic can stop it
        // later.
        endingMusic = SimpleSoundInstance.m_119745_((SoundEvent) ModSounds.ENDING.get());
        minecraft.m_91106_().m_120367_(endingMusic);
    }

    private static void stop() {
        mode = -1;
        ticks = 0;
        totalTicks = 1;
        stopMusic();
    }

    private static void stopMusic() {
        if (endingMusic != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(endingMusic);
            endingMusic = null;
        }
    }

    /**
     * The overlay fades from opaque to clear over the first edge ticks and back to opaque over the
     * last edge ticks, staying clear in between. edge is a fifth of the duration, clamped to 1
     * through 20: with totalTicks 100, edge is 20, so elapsed 5 gives 255*(1-5/20)=191 and 10
     * ticks left gives 127.
     */
    private static int sceneBlinkAlpha() {
        int elapsed = totalTicks - ticks;
        int edge = Math.min(20, Math.max(1, totalTicks / 5));

        if (elapsed < edge) {
            return (int) (255.0f * (1.0f - (float) elapsed / edge));
        }
        if (ticks < edge) {
            return (int) (255.0f * (1.0f - (float) ticks / edge));
        }
        return 0;
    }

    private static void renderCredits(GuiGraphics guiGraphics, Font font, int width, int height) {
        guiGraphics.m_280509_(0, 0, width, height, 0xFF000000);

        int elapsed = totalTicks - ticks;
        // Each line holds for 60 ticks. Within a slot, alpha rises over the first 12 ticks and
        // falls over ticks 49 to 59; for example, slotTick 54 gives fade 0.5 and alpha 127.
        // Because the index is clamped, the last line keeps fading in and out every 60 ticks until
        // stopped.
        int slot = Math.min(CREDITS.length - 1, elapsed / 60);
        int slotTick = elapsed % 60;
        float fade = slotTick < 12
                ? slotTick / 12.0f
                : slotTick > 48 ? (60 - slotTick) / 12.0f : 1.0f;
        int alpha = Math.max(0, Math.min(255, (int) (fade * 255.0f)));
        int color = (alpha << 24) | 0xE8E0D4;
        String text = CREDITS[slot];

        guiGraphics.m_280137_(font, text, width / 2, height / 2 - 5, color);

        // The closing line appears 20 ticks into each cycle of the final slot, with alpha capped
        // at 180 so it stays dimmer than the main line.
        if (slot == CREDITS.length - 1 && slotTick > 20) {
            int smallAlpha = Math.max(0, Math.min(180, alpha));
            guiGraphics.m_280137_(font, "THANK YOU FOR TAKING EVERY PHOTO", width / 2, height / 2 + 18,
                    (smallAlpha << 24) | 0x8B6C8E);
        }
    }
}
