/*
 * Replaces the inherited title screen's buttons with four custom-drawn ones and paints its own
 * layered backdrop. Setup records an opening timestamp and starts a sound built from
 * ModSounds.MAIN_MENU_MUSIC. It then lets the superclass add its widgets, strips those whose
 * translation key or label matches a title-button pattern, restyles and stacks any widget whose
 * text mentions "essential", and adds a HorrorButton column on the right. Each render draws the
 * frame animation, glitch lines, shading and logo, then only the widgets in f_169369_. menuMusic
 * is the one sound handle shared by setup, m_86600_ and m_7861_.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

public final class GhostPigTitleScreen extends TitleScreen {
    /**
     * Sets the length of FRAMES, so frame indices run 0 to 148 and file names run frame_000 to
     * frame_148.
     */
    private static final int FRAME_COUNT = 149;
    /**
     * Source texture size, used both for the cover scale and as the region and texture size passed
     * to m_280411_.
     */
    private static final int FRAME_WIDTH = 848;
    private static final int FRAME_HEIGHT = 480;
    /**
     * Keeps the logo's aspect ratio when it is resized: at width 230 the height is round(230 * 101
     * / 666) = 35.
     */
    private static final int LOGO_WIDTH = 666;
    private static final int LOGO_HEIGHT = 101;
    /**
     * Clock units per animation frame; at 33 per frame the 149 frames repeat every 4917 units.
     */
    private static final long FRAME_MS = 33L;
    private static final ResourceLocation LOGO = GhostPigMod.id("textures/gui/title/title_screen_ghostpig.png");
    /**
     * Built once at class load; FRAME_COUNT is a compile-time constant, so it already holds 149
     * when createFrames runs here.
     */
    private static final ResourceLocation[] FRAMES = createFrames();
    /**
     * Translation keys that isVanillaTitleButton treats as title buttons to remove, alongside any
     * key starting with "menu.".
     */
    private static final Set<String> VANILLA_TITLE_BUTTON_KEYS = Set.of(
            "menu.singleplayer",
            "menu.multiplayer",
            "menu.online",
            "menu.options",
            "menu.quit",
            "menu.modoptions",
            "fml.menu.mods",
            "narrator.button.accessibility"
    );

    /**
     * Clock value at the latest setup; renderAnimatedBackground subtracts it, so the animation
     * restarts from frame 0 each time setup runs.
     */
    private long openedAt;
    /**
     * Null before setup and after m_7861_; startMenuMusic passes any held instance to m_120399_
     * before replacing it.
     */
    private SoundInstance menuMusic;

    public GhostPigTitleScreen() {
        super(false);
    }

    @Override
    protected void m_7856_() {
        openedAt = Util.m_137550_();
        // Called again on every m_86600_ call, so whatever it does is reapplied for as long as
        // this screen stays open.
        f_96541_.m_91397_().m_120186_();
        startMenuMusic();
        // The superclass adds the inherited widgets here, so the removal and rearranging below
        // must come after it.
        super.m_7856_();
        // Must run before addGhostPigButtons: the new buttons have literal labels such as
        // "SINGLEPLAYER", whose lowercase text matches the fallback test, so they would be removed
        // too.
        removeVanillaTitleWidgets();
        arrangeEssentialWidgets();
        addGhostPigButtons();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        f_96541_.m_91397_().m_120186_();
        // A null handle or a false result from m_120403_ for the held instance makes
        // startMenuMusic build and start a new instance.
        if (menuMusic == null || !f_96541_.m_91106_().m_120403_(menuMusic)) {
            startMenuMusic();
        }
    }

    @Override
    public void m_7861_() {
        // Clearing menuMusic after m_120399_ means a later setup starts from a null handle, so
        // startMenuMusic skips its own m_120399_ call.
        super.m_7861_();
        if (menuMusic != null) {
            f_96541_.m_91106_().m_120399_(menuMusic);
            menuMusic = null;
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Painted back to front: the shade covers both the frames and the glitch lines, the logo
        // sits above the shade, and widgets are drawn last.
        renderAnimatedBackground(guiGraphics);
        renderGlitchLines(guiGraphics);
        renderShade(guiGraphics);
        renderLogo(guiGraphics);
        // super.m_88315_ is never called, so this loop is the only place widgets get drawn.
        for (Renderable renderable : this.f_169369_) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Creates a new instance on each call with SimpleSoundInstance.m_119745_ and passes it to
     * m_120367_, so m_120403_ is always checked against the newest one.
     */
    private void startMenuMusic() {
        if (menuMusic != null) {
            f_96541_.m_91106_().m_120399_(menuMusic);
        }
        menuMusic = SimpleSoundInstance.m_119745_(ModSounds.MAIN_MENU_MUSIC.get());
        f_96541_.m_91106_().m_120367_(menuMusic);
    }

    private void addGhostPigButtons() {
        // A fifth of the screen width, clamped to 184..260; at 854 wide, 854 / 5 = 170 is raised
        // to 184.
        int buttonWidth = Math.min(260, Math.max(184, this.f_96543_ / 5));
        int buttonHeight = 28;
        int gap = 12;
        // Four 28-high buttons plus three 12-high gaps give 148 in total.
        int totalHeight = buttonHeight * 4 + gap * 3;
        // Right-aligned with a margin of at least 28 or a 24th of the width; at 854 wide, x = 854
        // - 184 - 35 = 635, and never less than 24.
        int x = Math.max(24, this.f_96543_ - buttonWidth - Math.max(28, this.f_96543_ / 24));
        // Centred vertically, then moved down by at least 18 or a 12th of the height, with a floor
        // of 116; at 480 high, (480 - 148) / 2 + 40 = 206.
        int startY = Math.max(116, (this.f_96544_ - totalHeight) / 2 + Math.max(18, this.f_96544_ / 12));
        // Runs after the floor, so the 24 bottom clearance wins on short screens: at 240 high the
        // floor gives 116, but this lowers it to 240 - 148 - 24 = 68.
        startY = Math.min(startY, this.f_96544_ - totalHeight - 24);
        // Buttons step down by buttonHeight + gap = 40, so at 480 high they sit at 206, 246, 286
        // and 326.
        this.m_142416_(new HorrorButton(
                x,
                startY,
                buttonWidth,
                buttonHeight,
                Component.m_237113_("SINGLEPLAYER"),
                button -> this.f_96541_.m_91152_(new SelectWorldScreen(this))
        ));
        this.m_142416_(new HorrorButton(
                x,
                startY + buttonHeight + gap,
                buttonWidth,
                buttonHeight,
                Component.m_237113_("MULTIPLAYER"),
                button -> this.f_96541_.m_91152_(new JoinMultiplayerScreen(this))
        ));
        this.m_142416_(new HorrorButton(
                x,
                startY + (buttonHeight + gap) * 2,
                buttonWidth,
                buttonHeight,
                Component.m_237113_("OPTIONS"),
                button -> this.f_96541_.m_91152_(new OptionsScreen(this, this.f_96541_.f_91066_))
        ));
        this.m_142416_(new HorrorButton(
                x,
                startY + (buttonHeight + gap) * 3,
                buttonWidth,
                buttonHeight,
                Component.m_237113_("QUIT"),
                button -> this.f_96541_.m_91395_()
        ));
    }

    private void removeVanillaTitleWidgets() {
        // Walks a copy of m_6702_, so m_169411_ calls made during the walk cannot disturb the
        // iteration.
        for (GuiEventListener listener : new ArrayList<>(this.m_6702_())) {
            if (listener instanceof AbstractWidget widget && isVanillaTitleButton(widget)) {
                this.m_169411_(listener);
            }
        }
    }

    /**
     * Translatable labels are judged by key alone: any key in the set or starting with "menu."
     * matches, and any other key does not, whatever its text. Literal labels need an exact
     * Locale.ROOT-lowercased match, so "Mods" matches but "Mods (3)" does not.
     */
    private boolean isVanillaTitleButton(AbstractWidget widget) {
        String key = translationKey(widget.m_6035_());
        if (key != null) {
            return VANILLA_TITLE_BUTTON_KEYS.contains(key) || key.startsWith("menu.");
        }

        // Literal labels have no translation key, so fall back to the displayed text
        String text = widget.m_6035_().getString().toLowerCase(Locale.ROOT);
        return text.equals("singleplayer")
                || text.equals("multiplayer")
                || text.equals("options")
                || text.equals("quit")
                || text.equals("mods");
    }

    /**
     * Relabels each kept widget with a literal from essentialLabel, passes 118 to m_93674_ and
     * sets its height to 20, then stacks the widgets 24 apart in list order.
     */
    private void arrangeEssentialWidgets() {
        List<AbstractWidget> essentialWidgets = new ArrayList<>();
        for (GuiEventListener listener : new ArrayList<>(this.m_6702_())) {
            if (listener instanceof AbstractWidget widget) {
                String normalized = normalizedWidgetText(widget);
                if (!normalized.contains("essential")) {
                    continue;
                }
                // Checked on the underscored form after the "essential" test, so any text holding
                // both words is removed before it can be relabelled.
                if (normalized.contains("player")) {
                    this.m_169411_(widget);
                    continue;
                }

                String label = essentialLabel(normalized);
                widget.m_93666_(Component.m_237113_(label));
                widget.m_93674_(118);
                widget.setHeight(20);
                essentialWidgets.add(widget);
            }
        }

        // Stack the remaining widgets in a column on the left edge
        int x = 16;
        // Column top is the height minus 24 per widget minus 14, capped at 118 and floored at 92.
        // With 3 widgets: at 480 high it is 118, at 200 high 200 - 72 - 14 = 114, and at 150 high
        // the floor gives 92.
        int y = Math.max(92, Math.min(this.f_96544_ - essentialWidgets.size() * 24 - 14, 118));
        for (int i = 0; i < essentialWidgets.size(); i++) {
            AbstractWidget widget = essentialWidgets.get(i);
            widget.m_252865_(x);
            widget.m_253211_(y + i * 24);
        }
    }

    /**
     * The first match wins in this order, so text holding both "invite" and "world" becomes
     * INVITE; "setting" and no match both yield ESSENTIAL.
     */
    private String essentialLabel(String normalized) {
        if (normalized.contains("invite")) {
            return "INVITE";
        }
        if (normalized.contains("world") || normalized.contains("host")) {
            return "HOST";
        }
        if (normalized.contains("social")) {
            return "SOCIAL";
        }
        if (normalized.contains("wardrobe")) {
            return "WARDROBE";
        }
        if (normalized.contains("picture")) {
            return "PHOTOS";
        }
        if (normalized.contains("setting")) {
            return "ESSENTIAL";
        }
        if (normalized.contains("account")) {
            return "ACCOUNT";
        }
        return "ESSENTIAL";
    }

    /**
     * Uses the translation key when there is one, else the shown text; lowercases each char and
     * turns every non-letter-or-digit into '_', keeping the length, so "Essential Settings"
     * becomes "essential_settings".
     */
    private String normalizedWidgetText(AbstractWidget widget) {
        String key = translationKey(widget.m_6035_());
        String text = key == null ? widget.m_6035_().getString() : key;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            builder.append(Character.isLetterOrDigit(c) ? c : '_');
        }
        return builder.toString();
    }

    private String translationKey(Component component) {
        // Returns the key only when m_214077_ gives TranslatableContents; null tells callers to
        // read the literal text instead.
        if (component.m_214077_() instanceof TranslatableContents contents) {
            return contents.m_237508_();
        }
        return null;
    }

    private void renderAnimatedBackground(GuiGraphics guiGraphics) {
        long elapsed = Util.m_137550_() - openedAt;
        // Counts whole FRAME_MS steps and wraps them by FRAMES.length: at elapsed 5000, 5000 / 33
        // = 151 and 151 % 149 = 2.
        int frame = (int) ((elapsed / FRAME_MS) % FRAMES.length);
        // The larger ratio covers both axes and the overflow is split evenly: at 854 x 480 the
        // scale is about 1.007, giving 854 x 483 and y = (480 - 483) / 2 = -1.
        float scale = Math.max(this.f_96543_ / (float) FRAME_WIDTH, this.f_96544_ / (float) FRAME_HEIGHT);
        int drawWidth = Math.round(FRAME_WIDTH * scale);
        int drawHeight = Math.round(FRAME_HEIGHT * scale);
        int x = (this.f_96543_ - drawWidth) / 2;
        int y = (this.f_96544_ - drawHeight) / 2;

        // Resets the shader colour to full white before drawing, so a tint left by earlier drawing
        // does not colour the frame.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        guiGraphics.m_280411_(FRAMES[frame], x, y, drawWidth, drawHeight, 0.0F, 0.0F, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT);
    }

    private void renderLogo(GuiGraphics guiGraphics) {
        // Width is a third of the screen, at least 230, at most min(360, width - 42) but no less
        // than 230. At 854 wide: width min(360, 284) = 284, height round(284 * 101 / 666) = 43.
        int maxLogoWidth = Math.min(360, Math.max(230, this.f_96543_ - 42));
        int logoWidth = Math.min(maxLogoWidth, Math.max(230, this.f_96543_ / 3));
        int logoHeight = Math.round(logoWidth * (float) LOGO_HEIGHT / LOGO_WIDTH);
        int x = Math.max(18, this.f_96543_ / 24);
        int y = 20;

        // Blending is on only for the logo draw and turned off right after, so later draws start
        // with it disabled.
        RenderSystem.enableBlend();
        guiGraphics.m_280411_(LOGO, x, y, logoWidth, logoHeight, 0.0F, 0.0F, LOGO_WIDTH, LOGO_HEIGHT, LOGO_WIDTH, LOGO_HEIGHT);
        RenderSystem.disableBlend();
    }

    private void renderShade(GuiGraphics guiGraphics) {
        // Left band is at least 280 wide and the right band at least 300, each otherwise a third
        // of the width; at 854 wide they cover 0..284 and 554..854. On narrow screens they overlap
        // and stack.
        int shadeRight = Math.min(this.f_96543_, Math.max(280, this.f_96543_ / 3));
        guiGraphics.m_280509_(0, 0, shadeRight, this.f_96544_, 0x66000000);
        int rightShadeLeft = Math.max(0, this.f_96543_ - Math.max(300, this.f_96543_ / 3));
        guiGraphics.m_280509_(rightShadeLeft, 0, this.f_96543_, this.f_96544_, 0x66000000);
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x22000000);
    }

    private void renderGlitchLines(GuiGraphics guiGraphics) {
        // Changes once per 44 clock units, so all 18 lines hold their layout for that span and
        // then jump together.
        long tick = Util.m_137550_() / 44L;
        for (int i = 0; i < 18; i++) {
            // Xorshift-style scramble so each line gets a stable pseudo-random layout per tick
            int seed = (int) (tick * 1103515245L + i * 1889L + 1337L);
            seed ^= seed << 13;
            seed ^= seed >>> 17;
            seed ^= seed << 5;
            // The Math.max(1, ...) divisors keep floorMod from dividing by zero when the width or
            // height is 0.
            int y = Math.floorMod(seed, Math.max(1, this.f_96544_));
            // Length is 22 plus up to a third of the width, at least 24 choices; x ranges from
            // -length to width - 1, so a line can start off the left edge.
            int length = 22 + Math.floorMod(seed >>> 5, Math.max(24, this.f_96543_ / 3));
            int x = Math.floorMod(seed >>> 12, Math.max(1, this.f_96543_ + length)) - length;
            int height = 1 + Math.floorMod(seed >>> 20, 2);
            // 0x20 plus 0..69 puts alpha in 0x20..0x65.
            int alpha = 0x20 + Math.floorMod(seed >>> 24, 0x46);
            int color;
            // Multiples of 5 take the first colour, other multiples of 3 the second, the rest the
            // third; i = 15 takes the first, since 5 is tested first.
            if ((i % 5) == 0) {
                color = (alpha << 24) | 0x00E8F8FF;
            } else if ((i % 3) == 0) {
                color = (alpha << 24) | 0x001EEBFF;
            } else {
                color = (alpha << 24) | 0x00B51526;
            }
            // Right and bottom edges are clamped to the screen; the left edge may stay negative.
            guiGraphics.m_280509_(x, y, Math.min(this.f_96543_, x + length), Math.min(this.f_96544_, y + height), color);
            if ((i % 4) == 0) {
                guiGraphics.m_280509_(Math.max(0, x - 12), Math.min(this.f_96544_ - 1, y + 2), Math.min(this.f_96543_, x + length / 2), Math.min(this.f_96544_, y + 3), 0x33000000);
            }
        }

        // Drawn after all lines: a 1-high 0x14000000 row on every fourth row across the full
        // width.
        for (int y = 0; y < this.f_96544_; y += 4) {
            guiGraphics.m_280509_(0, y, this.f_96543_, y + 1, 0x14000000);
        }
    }

    /**
     * Names are zero-padded to three digits from 000, so index 7 maps to frame_007.png.
     */
    private static ResourceLocation[] createFrames() {
        ResourceLocation[] frames = new ResourceLocation[FRAME_COUNT];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = GhostPigMod.id(String.format("textures/gui/title/background/frame_%03d.png", i));
        }
        return frames;
    }

    /**
     * Draws its own box and text in m_87963_ instead of the inherited look; the constructor only
     * forwards its arguments with Button.f_252438_.
     */
    private static final class HorrorButton extends Button {
        private HorrorButton(int x, int y, int width, int height, Component message, OnPress onPress) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            Minecraft minecraft = Minecraft.m_91087_();
            // m_198029_ switches both the fill and the edge colour between two pairs.
            int fill = m_198029_() ? 0xEE060606 : 0xCC000000;
            int edge = m_198029_() ? 0xFFB32020 : 0xFF171717;
            // One full fill, then four 1-wide edge strips (top, bottom, left, right) inside the
            // button bounds.
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, fill);
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, edge);
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, edge);
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, edge);
            guiGraphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, edge);

            String text = this.m_6035_().getString();
            int centerX = this.m_252754_() + this.f_93618_ / 2;
            // Offsets the text (height - 8) / 2 from the top; for the 28-high buttons that is 10.
            int textY = this.m_252907_() + (this.f_93619_ - 8) / 2;
            // Adding the button's y gives each button its own phase, so stacked buttons jitter out
            // of step; the value steps once per 95 clock units.
            long glitch = Util.m_137550_() / 95L + this.m_252907_();
            if (m_198029_()) {
                // When m_198029_ is true, two offset copies go underneath first: one row up
                // shifted -1..1 by glitch % 3, and one row down shifted 0 or -1 by glitch % 2.
                guiGraphics.m_280137_(minecraft.f_91062_, text, centerX + (int) (glitch % 3L) - 1, textY - 1, 0xFF5C2222);
                guiGraphics.m_280137_(minecraft.f_91062_, text, centerX - (int) (glitch % 2L), textY + 1, 0xFF0E3340);
            }
            // A 0xFF000000 copy offset by (1, 1) sits under the main text, whose colour depends on
            // f_93623_.
            guiGraphics.m_280137_(minecraft.f_91062_, text, centerX + 1, textY + 1, 0xFF000000);
            guiGraphics.m_280137_(minecraft.f_91062_, text, centerX, textY, this.f_93623_ ? 0xFFF4F4F4 : 0xFF777777);
        }
    }
}
