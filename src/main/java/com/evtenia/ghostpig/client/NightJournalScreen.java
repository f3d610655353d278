/*
 * Shows one night's journal page on black, timing everything from the moment the screen opened.
 * The title types out, the page's lines fade in one by one, and then a prompt waits for a key or
 * click to turn the page. After the turn the lines fade, a clock stamp types out and holds, the
 * black fades away and the screen closes itself. Both close paths send journalDone, and sent keeps
 * it to once, so leaving early with Escape still sends it.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.network.ModNetworking;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/** The night journal's reading screen: a button-free black page that sends one "done" packet when it closes. The
 *  title is typed out letter by letter with clicks, the lines fade in, then "press any key"; the first input turns
 *  the page to a typed clock stamp, after which the screen fades and closes by itself. */
public class NightJournalScreen extends Screen {
    private static final Style TITLE = Style.f_131099_.m_131150_(GhostPigMod.id("journal_title"));
    private static final Style CLOCK = Style.f_131099_.m_131150_(GhostPigMod.id("journal_clock"));
    private static final Style WRITING = Style.f_131099_.m_131150_(GhostPigMod.id("journal"));
    private static final Style SMALL = Style.f_131099_.m_131150_(GhostPigMod.id("menu_small"));

    /**
     * TYPE is the time per title letter and LINE is the gap between lines, both in the units
     * since() returns.
     */
    private static final long TYPE = 90, LINE = 1500;

    private final String title;
    private final List<String> lines;
    private final String clock;
    private final long opened = Util.m_137550_();
    private final RandomSource clicks = RandomSource.m_216327_();
    /**
     * This stays zero until the page turns, then holds the time of the turn. Every after-turn
     * timing counts from it.
     */
    private long turned;
    private int typedTitle, typedClock;
    private boolean sent;

    public NightJournalScreen(int night, int seen, int seed, int clockTicks) {
        super(Component.m_237119_());
        this.title = "NIGHT " + night;
        this.lines = JournalText.page(night, seen, seed);
        this.clock = JournalText.clock(clockTicks);
    }

    /** Opens the journal page, if a player is present. */
    public static void open(int night, int seen, int seed, int clock) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        mc.m_91152_(new NightJournalScreen(night, seen, seed, clock));
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private long since() {
        return Util.m_137550_() - opened;
    }

    private long linesStart() {
        // Title typing starts at 400. For NIGHT 3 (7 letters), the lines begin at 400 + 630 + 1700
        // = 2730.
        return 400 + title.length() * TYPE + 1700;
    }

    private long promptAt() {
        // With five lines, the prompt appears at 2730 + 7500 + 700 = 10930.
        return linesStart() + lines.size() * LINE + 700;
    }

    /** One quiet keypress click at a slightly varied pitch. */
    private void type() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SoundEvents.f_12632_, 1.9f + clicks.m_188501_() * 0.2f, 0.07f));
    }

    @Override
    public void m_86600_() {
        long t = since();
        // Type the title letter by letter; spaces make no click.
        int title = (int) Mth.m_14036_((t - 400) / TYPE, 0.0f, this.title.length());
        // If several letters come due in one tick, typedTitle jumps ahead and only the last of
        // them clicks.
        if (title > typedTitle) {
            typedTitle = title;
            if (this.title.charAt(title - 1) != ' ') type();
        }
        if (turned > 0) {
            long after = Util.m_137550_() - turned;
            // The clock types one character per 130, starting 700 after the turn. It holds for
            // 1500, then the black fades for 1400 and the screen closes. For 7:30 AM that is 700 +
            // 910 + 1500 + 1400 = 4510 after the turn.
            int clock = (int) Mth.m_14036_((after - 700) / 130, 0.0f, this.clock.length());
            if (clock > typedClock) {
                typedClock = clock;
                if (this.clock.charAt(clock - 1) != ' ') type();
            }
            if (after > 700 + this.clock.length() * 130 + 1500 + 1400) m_7379_();
        }
    }

    private void turnPage() {
        long t = since();
        // Input before the prompt is due is ignored, and input after the turn keeps the first turn
        // time.
        if (t < promptAt()) return;
        if (turned == 0) turned = Util.m_137550_();
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Escape
        if (key == 256) {
            m_7379_();
            return true;
        }
        turnPage();
        return true;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        turnPage();
        return true;
    }

    @Override
    public void m_7379_() {
        // Whichever of m_7379_ and m_7861_ runs first sends the packet, and sent stops the other
        // one from sending it again.
        if (!sent) {
            sent = true;
            ModNetworking.journalDone();
        }
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        if (!sent) {
            sent = true;
            ModNetworking.journalDone();
        }
        super.m_7861_();
    }

    private static int alpha(float a) {
        // Maps 0..1 to an alpha byte clamped to 0..255 and placed in the top eight bits, ready to
        // OR with an RGB colour.
        return Mth.m_14045_((int) (a * 255), 0, 255) << 24;
    }

    private void centered(GuiGraphics graphics, String text, Style style, int y, int rgb, float a) {
        if (a <= 0.02f) return;
        Component line = Component.m_237113_(text).m_130948_(style);
        int x = (f_96543_ - f_96547_.m_92852_(line)) / 2;
        graphics.m_280614_(f_96547_, line, x, y, alpha(Math.max(a, 0.02f)) | rgb, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long t = since();
        float black = 1f;
        long after = turned > 0 ? Util.m_137550_() - turned : -1;
        long clockDone = 700 + clock.length() * 130 + 1500;
        // The backdrop stays opaque until the clock has typed and held, then fades to clear over
        // 1400.
        if (after > clockDone) black = 1f - Mth.m_14036_((after - clockDone) / 1400f, 0f, 1f);
        graphics.m_280509_(0, 0, f_96543_, f_96544_, alpha(black));

        int middle = f_96544_ / 2;
        // The title fades out over 600, starting 700 before the first line is due.
        float titleFade = 1f - Mth.m_14036_((t - (linesStart() - 700)) / 600f, 0f, 1f);
        centered(graphics, title.substring(0, typedTitle), TITLE, middle - 11, 0xF2F2F2, titleFade);

        // After the page turns, the lines fade out over half a second.
        float pageFade = after < 0 ? 1f : 1f - Mth.m_14036_(after / 500f, 0f, 1f);
        int top = middle - lines.size() * 8;
        for (int i = 0; i < lines.size(); i++) {
            // Line i starts LINE after line i-1 and fades in over 700. Before its start, shown is
            // negative and the line is skipped.
            long shown = t - linesStart() - i * LINE;
            float a = Mth.m_14036_(shown / 700f, 0f, 1f) * pageFade;
            centered(graphics, lines.get(i), WRITING, top + i * 16, 0xE6DF9A, a);
        }

        if (after < 0 && t >= promptAt()) {
            float pulse = 0.55f + 0.35f * Mth.m_14031_((t - promptAt()) / 320f);
            float a = Mth.m_14036_((t - promptAt()) / 600f, 0f, 1f) * pulse;
            Component prompt = Component.m_237115_("journal.ghostpig.press_any_key").m_130948_(SMALL);
            int w = f_96547_.m_92852_(prompt);
            // The +7 shifts the prompt right to make room for the key-cap box drawn 14 to its
            // left.
            int x = (f_96543_ - w) / 2 + 7;
            int y = f_96544_ - 30;
            // A small key-cap box beside the prompt.
            graphics.m_280509_(x - 14, y - 1, x - 5, y + 9, alpha(a * 0.9f) | 0xBDBDBD);
            graphics.m_280509_(x - 13, y, x - 6, y + 7, alpha(a * 0.9f) | 0x202020);
            graphics.m_280614_(f_96547_, prompt, x, y, alpha(Math.max(a, 0.02f)) | 0xC8C8C8, false);
        }

        if (after >= 0) {
            // The clock stays solid until the backdrop starts fading, then fades with it.
            float a = after > clockDone ? black : 1f;
            centered(graphics, clock.substring(0, typedClock), CLOCK, middle - 8, 0xF2F2F2, a);
        }
    }
}
