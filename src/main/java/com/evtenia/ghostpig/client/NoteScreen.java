/*
 * Draws a single note as a tilted sheet of paper with jittered glyphs and lets the reader page
 * through it. The constructor turns the note's paper, font and ink strings into a texture, a
 * writable Layout, a style and an RGB colour. Rendering sets up one pose for the sheet and draws
 * the shadow and paper. writing then wraps each paragraph into lines, and line draws each word
 * through ink along with strike and underline strokes. Grime, blood and the page counter are drawn
 * last. The key and mouse handlers change page and play a turn sound.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * Shows one note on its sheet of paper.
 *
 * <p>The paper kind picks the texture and the writable region, the font picks handwritten or
 * typed glyphs, and the ink picks the colour. Grime and blood are laid over the writing when the
 * note has them. Notes with several pages are paged with the arrow keys, A and D, or the left and
 * right mouse buttons; any other click closes the screen.</p>
 */
public class NoteScreen extends Screen {
    private static final int PAPER_W = 256;
    private static final int PAPER_H = 320;

    private static final Style HAND = Style.f_131099_.m_131150_(GhostPigMod.id("note_hand"));
    private static final Style TYPED = Style.f_131099_.m_131150_(GhostPigMod.id("note_typed"));

    private static final ResourceLocation GRIME = GhostPigMod.id("textures/gui/note/grime.png");
    private static final ResourceLocation BLOOD = GhostPigMod.id("textures/gui/note/blood.png");

    /**
     * index seeds the tilt, the opening sound and every glyph's jitter, so the same note always
     * looks and sounds the same.
     */
    private final int index;
    private final ClientNotes.Note note;
    private final ResourceLocation paper;

    private final Layout layout;
    private final Style style;
    private final int ink;
    /**
     * Kept within 0..pages-1 by the handlers, and clamped again by writing when it reads the page.
     */
    private int page;

    /** Writable region of the sheet in paper pixels, and the line height it sets at. */
    private record Layout(float left, float top, float right, float bottom, float line) {}

    public NoteScreen(int index, ClientNotes.Note note) {
        super(Component.m_237113_(note.title()));
        this.index = index;
        this.note = note;

        // The paper name goes straight into the texture path. An unknown name still gets the
        // default Layout below.
        this.paper = GhostPigMod.id("textures/gui/note/" + note.paper() + ".png");
        this.layout = switch (note.paper()) {
            case "notebook" -> new Layout(46, 50, 240, 304, 11);
            case "letter" -> new Layout(30, 36, 232, 300, 12);
            case "scrap" -> new Layout(26, 38, 212, 290, 12);
            case "form" -> new Layout(27, 78, 230, 284, 10);
            case "drawing" -> new Layout(26, 26, 236, 170, 13);
            default -> new Layout(30, 36, 230, 300, 12);
        };

        // Any font other than "typed" is drawn as handwriting.
        this.style = "typed".equals(note.font()) ? TYPED : HAND;
        this.ink = switch (note.ink()) {
            case "blue" -> 0x22306A;
            case "pencil" -> 0x4B4A4C;
            case "red" -> 0x9A2020;
            case "brown" -> 0x4E2414;
            case "typed" -> 0x1E1C1C;
            default -> 0x1B1715;
        };
    }

    @Override
    protected void m_7856_() {
        // The second value rises by 0.03 per index step and repeats every five notes, from 0.75 to
        // 0.87.
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11713_, 0.75f + (index % 5) * 0.03f, 0.9f));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Reading scale: as large as the window allows, never more than 1.25. */
    private float fit() {
        // Keeps a 10-pixel margin on each side. With f_96544_ = 340 and f_96543_ = 600 the two
        // ratios are 320/320 = 1.0 and 580/256 ≈ 2.27, so the scale is 1.0.
        return Math.min(1.25f, Math.min((f_96544_ - 20) / (float) (PAPER_H), (f_96543_ - 20) / (float) (PAPER_W)));
    }

    /** Deterministic noise in [0, 1] from two integers, used to wobble the glyphs. */
    private static float hash(int a, int b) {
        // Multiplies, mixes with xor-shifts and keeps 16 bits, then divides by 65535 so the result
        // lies in [0, 1]. Overflow in the int products simply wraps and is part of the mixing.
        int h = a * 374761393 + b * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xFFFF) / 65535f;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xD0060505, 0xE0000000);

        float scale = fit();
        /* angled slightly, the same way for the same note */
        float tilt = ((index * 37) % 7 - 3) * 0.45f;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_96543_ / 2f, f_96544_ / 2f, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(tilt));
        // The offset by half the paper size makes (0, 0) the sheet's corner for everything drawn
        // after it, so all later coordinates are paper pixels.
        g.m_280168_().m_252880_(-PAPER_W / 2f, -PAPER_H / 2f, 0);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Drawn before the paper with a (4, 6) offset and alpha 0x60, so it shows as a shadow
        // along two edges.
        g.m_280509_(4, 6, PAPER_W + 4, PAPER_H + 6, 0x60000000);
        // Paper, grime and blood are drawn with identical arguments, so the three textures line up
        // exactly.
        g.m_280411_(paper, 0, 0, PAPER_W, PAPER_H, 0, 0, PAPER_W * 2, PAPER_H * 2, PAPER_W * 2, PAPER_H * 2);

        /* typed forms get their title printed in the header strip */
        if ("typed".equals(note.font()) && "form".equals(note.paper())) {
            header(g);
        }

        writing(g);

        if (note.dirt() > 0f) {
            // Dirt is clamped to 0..1 for the grime pass. The shader colour is reset to opaque
            // after the overlays so later drawing is not faded.
            RenderSystem.setShaderColor(1f, 1f, 1f, Mth.m_14036_(note.dirt(), 0f, 1f));
            g.m_280411_(GRIME, 0, 0, PAPER_W, PAPER_H, 0, 0, PAPER_W * 2, PAPER_H * 2, PAPER_W * 2, PAPER_H * 2);
        }
        if (note.blood()) {
            /* drawn on top of the writing at a fixed strength */
            RenderSystem.setShaderColor(1f, 1f, 1f, 0.85f);
            g.m_280411_(BLOOD, 0, 0, PAPER_W, PAPER_H, 0, 0, PAPER_W * 2, PAPER_H * 2, PAPER_W * 2, PAPER_H * 2);
        }
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // The page counter is centred by its measured width and uses the fixed seed 9000 for its
        // jitter.
        int pages = note.pages().size();
        if (pages > 1) {
            String mark = (page + 1) + " / " + pages;
            ink(g, mark, PAPER_W / 2f - f_96547_.m_92852_(Component.m_237113_(mark).m_130948_(style)) / 2f,
                    PAPER_H - 18f, 9000);
        }

        g.m_280168_().m_85849_();
        RenderSystem.disableBlend();
    }

    /** The title in capitals over the form's header strip. */
    private void header(GuiGraphics g) {
        String caps = note.title().toUpperCase(Locale.ROOT);
        // Seed 7000 gives the header its own jitter. It starts at (24, 44) on the sheet.
        ink(g, caps, 24f, 44f, 7000);
    }

    /** Draws a run of glyphs, each slightly shifted, turned and faded, and returns the x it ended at. */
    private float ink(GuiGraphics g, String text, float x, float baseline, int seed) {
        // Each character is measured alone in the note's style, so the advance always matches how
        // it is drawn.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            Component glyph = Component.m_237113_(String.valueOf(c)).m_130948_(style);
            float w = f_96547_.m_92852_(glyph);
            // Spaces advance x but are not drawn and take no jitter.
            if (c == ' ') {
                x += w;
                continue;
            }

            // Each glyph shifts within ±0.25 across and ±0.4 down. The shifts come from hash with
            // seeds seed..seed+3 and the glyph's index, so the same text and seed always look the
            // same.
            float dx = (hash(seed, i) - 0.5f) * 0.5f;
            float dy = (hash(seed + 1, i) - 0.5f) * 0.8f;
            /* typed glyphs turn less than handwritten ones */
            float turn = style == TYPED
                    ? (hash(seed + 2, i) - 0.5f) * 2.0f
                    : (hash(seed + 2, i) - 0.5f) * 6f;
            /* typed glyphs vary more in strength than handwritten ones */
            float fade = style == TYPED ? 0.62f + 0.38f * hash(seed + 3, i) : 0.8f + 0.2f * hash(seed + 3, i);
            // For example, typed text with hash 0 gives 255*0.62 = 158, and handwriting never
            // drops below 204. The value goes into the top byte and is ORed with the RGB ink.
            int alpha = ((int) (255 * fade)) << 24;

            g.m_280168_().m_85836_();
            // The glyph is placed about its own centre so the turn pivots around its middle. The
            // +4 here is undone by the -4 in the draw call.
            g.m_280168_().m_252880_(x + dx + w / 2f, baseline + dy + 4, 0);
            g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(turn));
            g.m_280614_(f_96547_, glyph, Math.round(-w / 2f), -4, alpha | ink, false);
            g.m_280168_().m_85849_();

            x += w;
        }
        return x;
    }

    private record Piece(String text, boolean struck, boolean under) {}

    /** Strips the two inline marks ("~~" and "__") out of a line and keeps each one's span. */
    private static List<Piece> pieces(String line) {
        // A marker flips its flag, and text between markers becomes one Piece carrying the flags
        // at that point. "a ~~b __c~~ d__" gives "a " plain, "b " struck, "c" struck and
        // underlined, and " d" underlined. An unclosed mark runs to the end of the line, and a
        // lone '~' or '_' stays as text.
        List<Piece> out = new java.util.ArrayList<>();
        boolean run = false;
        boolean lined = false;
        var buffer = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            if (line.startsWith("~~", i) || line.startsWith("__", i)) {
                if (buffer.length() > 0) out.add(new Piece(buffer.toString(), run, lined));
                buffer.setLength(0);
                if (line.charAt(i) == '~') run = !run; else lined = !lined;
                // Skips the marker's second character.
                i++;
            } else {
                buffer.append(line.charAt(i));
            }
        }
        if (buffer.length() > 0) out.add(new Piece(buffer.toString(), run, lined));
        return out;
    }

    private float width(String text) {
        return f_96547_.m_92852_(Component.m_237113_(text).m_130948_(style));
    }

    private void writing(GuiGraphics g) {
        // The page is clamped again here so an out-of-range value reads the nearest page.
        String text = note.pages().get(Mth.m_14045_(page, 0, note.pages().size() - 1));
        float width = layout.right() - layout.left();
        float ruler = layout.top();
        // Seeds step by 1000 per note index and 100 per page, and each line adds its own number.
        int seed = index * 1000 + page * 100;

        int line = 0;
        // The -1 limit keeps trailing empty strings, so blank lines at the end of a page still
        // take up a line.
        for (String paragraph : text.split("\n", -1)) {
            /* lines wrap on words, each word keeping the marks of its piece */
            List<Piece> pending = new java.util.ArrayList<>();
            float taken = 0f;
            for (Piece part : pieces(paragraph)) {
                // Splitting after each space keeps the space on the word before it, e.g. "to be"
                // becomes "to " and "be". Widths include the spacing, and line can trim it.
                for (String word : part.text().split("(?<= )")) {
                    float w = width(word);
                    // Breaks before a word that would pass the writable width. The taken > 0 check
                    // still places a word wider than the whole line on an empty line instead of
                    // breaking forever.
                    if (taken + w > width && taken > 0) {
                        ruler = line(g, pending, ruler, seed + line++);
                        pending.clear();
                        taken = 0f;
                        // Stops once the next line would start below the writable region, and the
                        // rest of the page is not drawn.
                        if (ruler > layout.bottom()) return;
                    }
                    pending.add(new Piece(word, part.struck(), part.under()));
                    taken += w;
                }
            }
            // The last line of each paragraph is drawn even when pending is empty, so an empty
            // paragraph leaves a blank line.
            ruler = line(g, pending, ruler, seed + line++);
            if (ruler > layout.bottom()) return;
        }
    }

    /** One line of writing, with strike-through and underline drawn over its marked pieces. */
    private float line(GuiGraphics g, List<Piece> pieces, float ruler, int seed) {
        // Each line starts up to ±0.75 off the left margin.
        float x = layout.left() + (hash(seed, 99) - 0.5f) * 1.5f;
        int glyphs = 0;
        for (Piece piece : pieces) {
            float from = x;
            // Mixing in the count of earlier characters keeps the pieces on one line from
            // repeating each other's jitter.
            x = ink(g, piece.text(), x, ruler, seed * 31 + glyphs);
            glyphs += piece.text().length();
            // A trailing space is left out of the marked span so the strokes end at the word.
            float to = piece.text().endsWith(" ") ? x - width(" ") : x;
            if (piece.struck() && to > from) {
                /* three slightly uneven strokes through the words */
                for (int pass = 0; pass < 3; pass++) {
                    // The three strokes sit at 3, 4.2 and 5.4 past the ruler, each moved by up to
                    // ±0.5.
                    float level = 3.0f + pass * 1.2f + (hash(seed, pass) - 0.5f);
                    int y = Math.round(ruler + level);
                    g.m_280509_(Math.round(from - 1), y, Math.round(to + 1), y + 1, 0xE000_0000 | ink);
                }
            }
            if (piece.under() && to > from) {
                /* drawn under the baseline, not across the words */
                g.m_280509_(Math.round(from), Math.round(ruler + 9), Math.round(to), Math.round(ruler + 10),
                        0xD000_0000 | ink);
            }
        }
        // Returns the next ruler, one line height on. writing uses it to stop past
        // layout.bottom().
        return ruler + layout.line();
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        int pages = note.pages().size();
        // Paging stops at the first and last page. A paging key pressed at a limit falls through
        // to the checks below.
        if ((key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_D) && page < pages - 1) {
            page++;
            turn();
            return true;
        }
        if ((key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_A) && page > 0) {
            page--;
            turn();
            return true;
        }
        if (f_96541_ != null && f_96541_.f_91066_.f_92092_.m_90832_(key, scan)) {
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        int pages = note.pages().size();
        // With one page any click closes the screen. With more, left goes forward and right goes
        // back, and a click that cannot turn the page, such as left on the last page, also closes
        // it.
        if (pages > 1) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && page < pages - 1) {
                page++;
                turn();
                return true;
            }
            if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT && page > 0) {
                page--;
                turn();
                return true;
            }
        }

        m_7379_();
        return true;
    }

    private void turn() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(SoundEvents.f_11713_, 0.8f, 0.8f));
    }
}
