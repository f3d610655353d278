/*
 * Shows a death screen that swaps the inherited buttons for restyled copies and draws a vignette,
 * grit, title and handwritten line, all timed from one tick counter. It also plays a death theme
 * while the screen is open. m_7856_ rebuilds the buttons and starts the theme. m_86600_ advances
 * shown and unlocks the buttons once it reaches 60. m_88315_ derives every fade from shown plus
 * the partial tick, and m_7861_ stops the theme. The hardcore and eaten flags are fixed at
 * construction and choose the title and line keys.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** Custom death screen: a dark vignette fades in, the red title bleeds in,
 *  then the vanilla options reappear restyled. A death theme plays while the
 *  screen is open. */
public class GhostDeathScreen extends DeathScreen {
    private static final ResourceLocation FONT = GhostPigMod.id("menu");
    private static final Style HAND = Style.f_131099_.m_131150_(GhostPigMod.id("note_hand"));
    private final boolean eaten;
    private final boolean hardcore;
    @Nullable
    private SoundInstance music;

    /**
     * Counts m_86600_ calls and is never reset, so a second m_7856_ call does not restart the
     * fades; it does recreate the buttons inactive, and they come back at the next m_86600_ call
     * once shown is at least 60.
     */
    private int shown;
    /**
     * Cleared and refilled on every m_7856_ call, so buttons from an earlier call are not kept.
     */
    private final List<Button> choices = new ArrayList<>();

    public GhostDeathScreen(boolean hardcore, boolean eaten) {
        // null is passed up; the title shown comes from the keys chosen in m_88315_.
        super(null, hardcore);
        this.hardcore = hardcore;
        this.eaten = eaten;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The vanilla buttons are collected and replaced by restyled ones that
        // stay inactive until the screen has been shown for 60 ticks.
        List<Button> plain = new ArrayList<>();
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof Button button) {
                plain.add(button);
            }
        }
        // The inherited buttons must be collected into plain before this call; their copies still
        // press them through m_5691_.
        m_169413_();
        choices.clear();

        int w = 180;
        // Buttons are 180 wide and centred: on a 480-wide screen x is 240 - 90 = 150. The column
        // starts 92 above the bottom and steps down 24, so two buttons on a 270-high screen sit at
        // y 178 and 202.
        int x = f_96543_ / 2 - w / 2;
        int y = f_96544_ - 92;
        for (int i = 0; i < plain.size(); i++) {
            Button original = plain.get(i);
            // Each copy keeps the original message with FONT applied, is 20 high with text height
            // 15, and a press forwards to the original button.
            HorrorButton dressed = new HorrorButton(x, y + i * 24, w, 20, 15,
                    original.m_6035_().m_6881_().m_130938_(s -> s.m_131150_(FONT)),
                    0xffd2cdc3, b -> original.m_5691_());
            dressed.f_93623_ = false;
            choices.add(m_142416_(dressed));
        }

        // music is null only before the first start or after m_7861_, so repeated m_7856_ calls do
        // not stack the theme.
        if (music == null && f_96541_ != null) {
            // Stop the current music so it doesn't overlap the death theme.
            f_96541_.m_91397_().m_120186_();
            music = SimpleSoundInstance.m_119745_(ModSounds.DEATH_THEME.get());
            f_96541_.m_91106_().m_120367_(music);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        shown++;
        if (shown >= 60) {
            for (Button choice : choices) {
                choice.f_93623_ = true;
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // No vanilla background: only a dark vignette that fades in.
        float time = shown + partialTick;
        // The ratio reaches 1 at tick 40; at time 20 it is 0.5, giving the gradient a top alpha of
        // 24 and a side alpha of 100.
        float in = Mth.m_14036_(time / 40.0f, 0.0f, 1.0f);
        int inkTop = (int) (in * 48.0f);
        int inkSide = (int) (in * 200.0f);
        graphics.m_280024_(0, 0, f_96543_, f_96544_, inkTop << 24, inkSide << 24 | 0x140000);

        // Flickering specks of grit.
        RandomSource look = RandomSource.m_216335_((long) (time * 2.0f));
        for (int i = 0; i < 40; i++) {
            int gx = look.m_188503_(Math.max(1, f_96543_));
            int gy = look.m_188503_(Math.max(1, f_96544_));
            graphics.m_280509_(gx, gy, gx + 1, gy + 1, 0x30ffffff);
        }

        // Title depends on hardcore mode and on whether the player was eaten.
        String key = hardcore ? "deathscreen.ghostpig.hardcore"
                : eaten ? "deathscreen.ghostpig.eaten"
                : "deathscreen.ghostpig.died";
        Component title = Component.m_237115_(key).m_130938_(s -> s.m_131150_(FONT));
        // The title starts at tick 10 and is opaque by tick 40; at tick 25 its alpha is 0.5 * 255
        // = 127.
        float titleIn = Mth.m_14036_((time - 10.0f) / 30.0f, 0.0f, 1.0f);
        graphics.m_280168_().m_85836_();
        // The pose is offset to the horizontal centre and a quarter of the height with 2.5
        // factors, so drawing at -tw/2 centres the title on that point.
        graphics.m_280168_().m_252880_(f_96543_ / 2.0f, f_96544_ / 4.0f, 0.0f);
        graphics.m_280168_().m_85841_(2.5f, 2.5f, 1.0f);
        int tw = f_96547_.m_92852_(title);
        // An eaten death shakes the title for the first 60 ticks.
        int shake = eaten && time < 60.0f ? (int) (Math.sin(time * 1.7f) * 1.5) : 0;
        if (titleIn > 0.02f) {
            graphics.m_280614_(f_96547_, title, -tw / 2 + shake, 0, (int) (titleIn * 255) << 24 | 0xc81e1e, false);
        }
        graphics.m_280168_().m_85849_();

        // A handwritten line under the title.
        Component line = Component.m_237115_(eaten
                ? "deathscreen.ghostpig.eaten.line"
                : "deathscreen.ghostpig.died.line").m_130948_(HAND);
        // The line starts at tick 40, when the title is already opaque, and stays undrawn until
        // its ratio passes 0.02, about tick 40.6.
        float lineIn = Mth.m_14036_((time - 40.0f) / 30.0f, 0.0f, 1.0f);
        if (lineIn > 0.02f) {
            int lw = f_96547_.m_92852_(line);
            graphics.m_280614_(f_96547_, line, (f_96543_ - lw) / 2, f_96544_ / 4 + 40,
                    (int) (lineIn * 230) << 24 | 0xd8d2c6, false);
        }

        for (Button choice : choices) {
            // Buttons fade in from tick 50 to 70, although they only become pressable at 60.
            choice.m_93650_(Mth.m_14036_((time - 50.0f) / 20.0f, 0.0f, 1.0f));
            choice.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Stops the theme only if this screen started it, and clears music so a later m_7856_ call
        // can start it again.
        if (music != null && f_96541_ != null) {
            f_96541_.m_91106_().m_120399_(music);
            music = null;
        }
    }
}
