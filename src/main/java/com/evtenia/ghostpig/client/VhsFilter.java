/*
 * Renders a seeded, reproducible 320x240 VHS-style still from an arbitrary-sized source image. The
 * pipeline runs in a fixed order: crop and supersample, then exposure and flash, then YIQ
 * separation and blurs, then per-row encoding noise, then the text overlay. Each stage reads only
 * the float buffers the previous stage filled. All randomness comes from one Random, drawn in a
 * fixed order, so the same seed, day and time always yield the same frame.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.evtenia.ghostpig.common.item.GhostPhotoItem;

import java.util.Random;

import net.minecraft.util.Mth;

/**
 * Turns a captured screenshot into a 320x240 frame that looks like a VHS playback still:
 * centre-cropped to 4:3, auto-exposed, lit by a flash hotspot, converted to YIQ with a blurred
 * chroma channel and a ringing luma edge, then given per-line timebase jitter, grain, a tracking
 * band, head-switching noise at the bottom, vignetting, scanlines and an on-screen display.
 */
public final class VhsFilter {

    public static final int W = 320, H = 240;

    private VhsFilter() {}

    /**
     * Develops a screenshot into a VHS frame.
     *
     * @return one 320x240 frame with the "PLAY", "SP", clock and day overlay drawn in
     */
    public static NativeImage develop(NativeImage stitched, int day, int time, long seed) {
        // Reordering, adding or removing any rng draw below changes every frame produced for an
        // existing seed.
        Random rng = new Random(seed);

        /* -- centre-crop the source to 4:3 -- */
        int sw = stitched.m_84982_(), sh = stitched.m_85084_();
        int cw = sw, ch = sh;
        // Picks the axis to trim. For a 1920x1080 source, 5760 > 4320, so cw becomes 1440 while ch
        // stays 1080, and ox becomes 240.
        if (sw * 3 > sh * 4) {
            cw = sh * 4 / 3;
        } else {
            ch = sw * 3 / 4;
        }
        int ox = (sw - cw) / 2, oy = (sh - ch) / 2;
        int n = W * H;
        float[] rr = new float[n], gg = new float[n], bb = new float[n];

        /* pass 1: resample with a 3x3 supersample, accumulating mean luma for exposure */
        double luma = 0;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                float vr = 0, vg = 0, vb = 0;
                for (int j = 0; j < 3; j++) {
                    // Three sub-rows per output row at thirds of the pixel. With ch=1080 the scale
                    // is 4.5, so output row 0 samples source rows oy+0, oy+2 and oy+3.
                    int sy = Mth.m_14045_(oy + (int) ((y + (j + 0.5f) / 3f) * ch / (float) H), 0, sh - 1);
                    for (int i = 0; i < 3; i++) {
                        int sx = Mth.m_14045_(ox + (int) ((x + (i + 0.5f) / 3f) * cw / (float) W), 0, sw - 1);
                        int p = stitched.m_84985_(sx, sy);
                        vr += p & 0xFF; vg += (p >> 8) & 0xFF; vb += (p >> 16) & 0xFF;
                    }
                }
                int i = y * W + x;
                /* 9 samples of 0..255 each, normalised to 0..1 */
                rr[i] = vr / 2295f; gg[i] = vg / 2295f; bb[i] = vb / 2295f;
                // Summed from the normalised 0..1 channels, so the mean below also lies in 0..1.
                luma += 0.299f * rr[i] + 0.587f * gg[i] + 0.114f * bb[i];
            }
        }

        /* exposure steers the mean luma toward 0.36, capped between 1x and 5x */
        float mean = (float) (luma / n);
        // A mean of 0.12 gives gain 3. A mean of 0.5 would give 0.72, which is raised to 1, so
        // bright frames are never darkened. The 0.01 floor keeps a black frame from dividing by
        // zero.
        float gain = Mth.m_14036_(0.36f / Math.max(mean, 0.01f), 1f, 5f);
        // The result runs from 0.025 at gain 1 to 0.075 at gain 5. Gain 3 gives 0.05.
        float grain = 0.025f + 0.05f * (gain - 1f) / 4f;   /* grain tracks exposure */

        /* flash hotspot centre, slightly above the middle of the frame */
        float midX = 160f, midY = 112.8f;
        float[] yy = new float[n], ii = new float[n], qq = new float[n];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int i = y * W + x;
                float r = rr[i], gn = gg[i], bn = bb[i];
                float fx = (x - midX) / W, fy = (y - midY) / H;
                // Brightness is 1.2 at the hotspot. At a corner the exponent is about -8.8, so it
                // falls to roughly 0.82.
                float flash = 0.82f + 0.38f * (float) Math.exp(-(fx * fx + fy * fy) / 0.06f);
                float k = gain * flash;

                // Channels can still exceed 1 here. Only pack clamps them.
                r = rolloff(r * k); gn = rolloff(gn * k); bn = rolloff(bn * k);

                /* into YIQ - the signal's own space */
                yy[i] = 0.299f * r + 0.587f * gn + 0.114f * bn;
                ii[i] = 0.596f * r - 0.274f * gn - 0.322f * bn;
                qq[i] = 0.211f * r - 0.523f * gn + 0.312f * bn;
            }
        }

        /* ---- chroma: wide horizontal low-pass, shifted right and desaturated; luma: narrow blur ---- */
        float[] ib = new float[n], qb = new float[n], yb = new float[n];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                float si = 0, sq = 0;
                int count = 0;
                // The 11 taps cover x-8 to x+2, centred three pixels left, which smears colour to
                // the right of edges. Clamped taps repeat the border pixel, so count is always 11.
                for (int k = -5; k <= 5; k++) {
                    int sx = Mth.m_14045_(x - 3 + k, 0, W - 1);
                    si += ii[y * W + sx]; sq += qq[y * W + sx]; count++;
                }
                ib[y * W + x] = si / count * 0.86f; qb[y * W + x] = sq / count * 0.86f;

                float sy = 0;
                for (int k = -1; k <= 1; k++) sy += yy[y * W + Mth.m_14045_(x + k, 0, W - 1)];
                yb[y * W + x] = sy / 3f;
            }

        /* ---- luma ringing: overshoot against the pixel 3 to the left ---- */
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int i = y * W + x;
                // Adds 18% of the difference to the pixel three to the left. For a step from 0.2
                // to 0.8, the three pixels after the edge get 0.8 + 0.108 = 0.908, a bright
                // overshoot.
                float ring = yb[i] - yb[y * W + Mth.m_14045_(x - 3, 0, W - 1)];
                yy[i] = yb[i] + 0.18f * ring;
            }
        }

        /* ============ encode: per-line jitter + tracking band + headswitch + grain ============ */
        int[] out = new int[n];
        // The band starts between rows 4 and 223 and is 2 to 5 rows tall. It therefore ends by row
        // 228, clear of the head-switching rows 233 to 239.
        int band = rng.nextInt(220) + 4, bandHeight = 2 + rng.nextInt(4);
        for (int y = 0; y < H; y++) {
            float drift = (float) rng.nextGaussian() * 0.45f;
            boolean headswitch = y >= 233;
            // The bottom 7 rows shift a further 9 to 17 pixels, so their content is pulled in from
            // the left.
            if (headswitch) drift += 9f + rng.nextFloat() * 8f;

            float row = (float) rng.nextGaussian() * 0.012f; /* uniform across the row */
            boolean tracking = y >= band && y < band + bandHeight;   /* row band that loses sync */

            for (int x = 0; x < W; x++) {
                /* sample luma and chroma at a common shifted position */
                float fx = Mth.m_14036_(x - drift, 0f, 318.999f);
                int x0 = (int) fx; float t = fx - x0;
                int i0 = y * W + x0, i1 = y * W + Math.min(x0 + 1, W - 1);
                float yv = yy[i0] + (yy[i1] - yy[i0]) * t;
                float iv = ib[i0] + (ib[i1] - ib[i0]) * t;
                float qv = qb[i0] + (qb[i1] - qb[i0]) * t;

                yv += (float) rng.nextGaussian() * grain + row;
                iv += (float) rng.nextGaussian() * grain * 0.35f;
                qv += (float) rng.nextGaussian() * grain * 0.35f;

                // In band rows about 55% of pixels lose most of their luma and take random
                // brightness up to 0.75.
                if (tracking && rng.nextFloat() < 0.55f) {
                    yv = yv * 0.4f + rng.nextFloat() * 0.75f;
                }
                if (headswitch) {
                    yv = yv * 0.6f + rng.nextFloat() * 0.3f;
                }

                // Inverse YIQ. Out-of-range results are left for pack to clamp.
                float R = yv + 0.956f * iv + 0.621f * qv;
                float G = yv - 0.272f * iv - 0.647f * qv;
                float B = yv - 1.106f * iv + 1.703f * qv;

                /* lifted blacks and a slight per-channel cast */
                R = 0.035f + R * 0.950f; G = 0.045f + G * 0.960f; B = 0.050f + B * 0.900f;

                /* vignette + scanlines */
                float dx = (x - W / 2f) / (W / 2f), dy = (y - H / 2f) / (H / 2f);
                // The vignette is 1 at the centre and 0.44 at the corners. Odd rows are then
                // dimmed to 88% for scanlines.
                float v = 1f - 0.28f * (dx * dx + dy * dy);
                float scan = (y & 1) == 0 ? 1f : 0.88f;
                v *= scan;

                out[y * W + x] = pack(R * v, G * v, B * v);
            }
        }

        /* on-screen display */
        String clock = GhostPhotoItem.clock(time);
        // The overlay is drawn after encoding so no jitter, grain or vignette touches the text.
        text(out, "PLAY >", 14, 12);
        // width("SP") is 22, so the text spans x 284 to 305.
        text(out, "SP", 306 - width("SP"), 12);
        text(out, clock, 14, 198);
        // Pads single digits, so 7 gives "DAY 07". A '-' from a negative day is not in CHARS and
        // is left blank.
        text(out, "DAY " + (day < 10 ? "0" : "") + day, 14, 214);

        /* packed RGB into NativeImage's ABGR layout */
        NativeImage frame = new NativeImage(W, H, false);
        // Reorders 0xRRGGBB into an opaque 0xFFBBGGRR pixel. This mirrors how pass 1 read red from
        // the low byte.
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int p = out[y * W + x];
                int b = p & 0xFF, g = (p >> 8) & 0xFF, r = (p >> 16) & 0xFF;
                frame.m_84988_(x, y, 0xFF000000 | (b << 16) | (g << 8) | r);
            }
        }
        return frame;
    }

    /** soft highlight shoulder followed by a slight gamma lift and boost */
    private static float rolloff(float v) {
        v = Math.max(0f, v);
        // An input of 1 gives about 0.97. Large inputs approach about 4.1 rather than 1, so the
        // curve compresses highlights without capping them.
        return (float) Math.pow(v / (1f + 0.25f * v), 0.9) * 1.18f;
    }

    /** 0..1 channels to packed 0xRRGGBB */
    private static int pack(float r, float g, float b) {
        // Values outside 0..1, including negatives from the YIQ noise, saturate to 0 or 255.
        int ri = Mth.m_14045_((int) (r * 255), 0, 255);
        int gi = Mth.m_14045_((int) (g * 255), 0, 255);
        int bi = Mth.m_14045_((int) (b * 255), 0, 255);
        return (ri << 16) | (gi << 8) | bi;
    }

    /* ----- tiny bitmap font ----- 5x7, drawn 2x for legibility at 320x240 */

    private static final String CHARS = "0123456789ADLMPSY:.>";
    /**
     * One row of ints per CHARS entry, in the same order. Each int is a 7-row glyph whose bit 4 is
     * the leftmost of five columns.
     */
    private static final int[][] GLYPHS = {
        {14,17,19,21,25,17,14},{4,12,4,4,4,4,14},{14,17,1,2,4,8,31},{31,2,4,2,1,17,14},
        {2,6,10,18,31,2,2},{31,16,30,1,1,17,14},{6,8,16,30,17,17,14},{31,1,2,4,8,8,8},
        {14,17,17,14,17,17,14},{14,17,17,15,1,2,12},
        {14,17,17,31,17,17,17},{30,17,17,17,17,17,30},{16,16,16,16,16,16,31},
        {17,27,21,21,17,17,17},{30,17,17,30,16,16,16},{15,16,16,14,1,1,30},
        {17,17,10,4,4,4,4},{0,12,12,0,12,12,0},{0,0,0,0,0,12,12},
        {16,24,28,30,28,24,16},
    };

    /**
     * Each glyph is 10 pixels wide plus a 2-pixel gap. The last gap is not counted.
     */
    private static int width(String s) { return s.length() * 12 - 2; }

    private static void text(int[] img, String s, int x, int y) {
        // All shadows are drawn before any ink, so a shadow offset by one pixel never covers an
        // earlier glyph's ink.
        for (int pass = 0; pass < 2; pass++) {          /* shadow pass, then ink */
            int pen = x;
            for (int c = 0; c < s.length(); c++) {
                // Characters missing from CHARS draw nothing, but pen still advances 12 pixels.
                int g = CHARS.indexOf(s.charAt(c));
                if (g >= 0) for (int row = 0; row < 7; row++)
                    for (int col = 0; col < 5; col++)
                        if ((GLYPHS[g][row] >> (4 - col) & 1) != 0)
                            for (int py = 0; py < 2; py++)
                                for (int px = 0; px < 2; px++) {
                                    int dx = pen + col * 2 + px + (pass == 0 ? 1 : 0);
                                    int dy = y + row * 2 + py + (pass == 0 ? 1 : 0);
                                    // Pixels falling outside the 320x240 frame are skipped rather
                                    // than wrapped.
                                    if (dx >= 0 && dx < W && dy >= 0 && dy < H)
                                        img[dy * W + dx] = pass == 0 ? darken(img[dy * W + dx]) : 0xEDEDE6;
                                }
                pen += 12;
            }
        }
    }

    private static int darken(int c) {
        // Quarters each channel independently, for example 0xC8 becomes 0x32. Integer division on
        // masked bytes means no channel carries into its neighbour.
        return ((c >> 16 & 0xFF) / 4 << 16) | ((c >> 8 & 0xFF) / 4 << 8) | ((c & 0xFF) / 4);
    }
}
