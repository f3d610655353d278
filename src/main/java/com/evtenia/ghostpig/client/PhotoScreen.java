/*
 * Shows a cached photograph on a paper mount, tilted and rising into place over its first ticks,
 * with a handwritten caption of its day and clock time. The constructor fixes the tilt from the id
 * hash and decides once, through changed(), whether a ghost overlay is drawn. Each render reads
 * PhotoCache: it draws the image, with that overlay if chosen, or falls back to snow() when
 * nothing is cached. age, advanced by the tick override, drives both the lift and the static's
 * random seed.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.item.GhostPhotoItem;
import com.evtenia.ghostpig.common.world.Nights;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The photograph, held up for looking at, with a handwritten caption giving
 * the day and time it was taken.
 */
public class PhotoScreen extends Screen {

    /**
     * Built once and shared by every caption.
     */
    private static final Style HAND = Style.f_131099_.m_131150_(GhostPigMod.id("note_hand"));

    /**
     * Overlays a photograph can change into, some nights after it was taken.
     */
    private static final ResourceLocation[] CHANGED = {
            GhostPigMod.id("textures/misc/photo_ghost_near.png"),
            GhostPigMod.id("textures/misc/photo_ghost_far.png")
    };

    private final String id;
    private final int day;
    private final int time;
    /** Held at an angle that is fixed per photograph. */
    private final float tilt;
    /** Which overlay this one grew into, once it has, otherwise -1. */
    private final int changed;
    /**
     * Ticks since the screen opened. It drives the lift animation and seeds the static.
     */
    private int age;

    public PhotoScreen(String id, int day, int time) {
        super(Component.m_237115_("item.ghostpig.ghost_photo"));
        this.id = id;
        this.day = day;
        this.time = time;
        // Depends on the picture, not the moment it is looked at.
        this.tilt = (id.hashCode() % 7) * 0.45f;
        // Decided once when the screen opens, so the overlay never appears or vanishes while the
        // screen stays open, even if night ends.
        this.changed = changed(id, day);
    }

    /**
     * Only at night, at least two nights after this photograph was taken,
     * and even then not on every night.
     */
    private static int changed(String id, int day) {
        var mc = Minecraft.m_91087_();
        // With no level, or outside night, the photo stays unchanged.
        if (mc.f_91073_ == null || !Nights.isNight(mc.f_91073_)) return -1;

        long today = Nights.night(mc.f_91073_);
        // For a photo taken on day 5, nights 5 and 6 return -1; from night 7 on it may change.
        if (today - day < 2) return -1;
        // Hashing the id together with the night number gives a fixed answer for that photo for
        // the whole night, true on roughly 30 of 100 hash values. floorMod keeps negative hashes
        // in 0 to 99.
        if (Math.floorMod((id + ":" + today).hashCode(), 100) >= 30) return -1;

        // The overlay choice depends only on the id, so a given photo always turns into the same
        // one.
        return Math.floorMod(id.hashCode(), CHANGED.length);
    }

    public static void open(String id, int day, int time) {
        Minecraft.m_91087_().m_91152_(new PhotoScreen(id, day, time));
    }

    @Override
    public void m_86600_() {
        age++;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC8000000);

        // Height is capped by 66% of the screen height and by 3/4 of 62% of the width, so the 4:3
        // picture fits both ways. On a 480x270 screen: min(178, 223) = 178, w = 237, border =
        // max(6, 8) = 8.
        int h = Math.min((int) (f_96544_ * 0.66f), (int) (f_96543_ * 0.62f * 3 / 4));
        int w = h * 4 / 3;
        int border = Math.max(6, h / 22);

        // lift goes from 0 to 1 over the first 8 ticks, so the photo starts 30 pixels low and
        // rises. Subtracting border moves it up to balance the mount's deeper bottom edge.
        float lift = Mth.m_14036_((age + partialTick) / 8f, 0f, 1f);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_96543_ / 2f, f_96544_ / 2f - border + (1f - lift) * 30f, 0f);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(tilt));

        // Coordinates are relative to the translated centre, so the rotation pivots around the
        // middle of the picture.
        int x0 = -w / 2;
        int y0 = -h / 2;

        // Mount, shadow under it
        g.m_280509_(x0 - border + 3, y0 - border + 4, x0 + w + border + 3, y0 + h + border * 4 + 4, 0x70000000);
        // The mount's bottom margin is four borders deep to make room for the caption written
        // below the picture.
        g.m_280509_(x0 - border, y0 - border, x0 + w + border, y0 + h + border * 4, 0xFFE4E0D6);
        g.m_280509_(x0 - border, y0 + h + border * 4 - 2, x0 + w + border, y0 + h + border * 4, 0xFFC9C3B6);

        ResourceLocation photo = PhotoCache.get(id);
        if (photo != null) {
            // The whole 320x240 texture is stretched to w by h.
            g.m_280411_(photo, x0, y0, w, h, 0.0F, 0.0F, 320, 240, 320, 240);

            if (changed >= 0) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                // The overlay is drawn at 0.92 alpha. Colour and blending are restored right
                // after, so later draws are not tinted or blended.
                g.m_280246_(1f, 1f, 1f, 0.92f);
                g.m_280411_(CHANGED[changed], x0, y0, w, h, 0.0F, 0.0F, 320, 240, 320, 240);
                g.m_280246_(1f, 1f, 1f, 1f);
                RenderSystem.disableBlend();
            }
        } else {
            snow(g, x0, y0, w, h);
        }

        String written = Component.m_237110_("item.ghostpig.ghost_photo.when",
                day, GhostPhotoItem.clock(time)).getString();
        var caption = Component.m_237113_(written).m_130948_(HAND);
        int tw = f_96547_.m_92852_(caption);
        // Starts at half the text width left of the origin, which centres it under the picture.
        g.m_280614_(f_96547_, caption, -tw / 2, y0 + h + border + 2, 0xFF2A2420, false);

        // Pops the pose before super renders, so screen widgets are drawn untilted.
        g.m_280168_().m_85849_();

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Drawn when the picture is not cached: static, or plain dark if the photo is blank. */
    private void snow(GuiGraphics g, int x0, int y0, int w, int h) {
        // The dark fill is always drawn; a blank photo stops here and shows no static.
        g.m_280509_(x0, y0, x0 + w, y0 + h, 0xFF0B0B0D);
        if (PhotoCache.blank(id)) return;

        // Seeded with age, so the pattern stays the same between renders within one tick and
        // changes every tick.
        RandomSource random = RandomSource.m_216335_(age);
        // Cells are at least 2 pixels; w = 237 gives 237 / 80 = 2. Each cell is a grey from 0 to
        // 89, and cells at the right and bottom edges are clipped with min.
        int cell = Math.max(2, w / 80);
        for (int y = 0; y < h; y += cell) {
            for (int x = 0; x < w; x += cell) {
                int v = random.m_188503_(90);
                g.m_280509_(x0 + x, y0 + y,
                        x0 + Math.min(w, x + cell), y0 + Math.min(h, y + cell),
                        0xFF000000 | (v << 16) | (v << 8) | v);
            }
        }
    }
}
