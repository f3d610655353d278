/*
 * Keeps one shared, static vision. start seeds a ring of figures around the local player and plays
 * its sounds. tick counts the vision's ticks and makes figures vanish or creep depending on the
 * player's gaze. render draws each remaining figure through Hollows, with fades taken from the
 * same counter. active() gates both tick and render, and once ticks reaches total the next tick
 * call clears everything through reset. A new start call replaces any vision already running.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.ghostpig.client.render.Hollows;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Client-side vision: a ring of figures appears around the player for a set
 *  number of ticks. A figure vanishes when looked at up close and creeps
 *  toward the player while unwatched. */
public final class Hallucination {
    /** One figure of the vision. */
    private static final class Figure {
        /** Current position; it steps toward the player while unwatched. */
        private double x;
        private double y;
        private double z;
        /**
         * Ticks after the start before the figure appears and reacts; figure i gets i*5 plus a
         * random amount below 6.
         */
        private final int delay;
        /** Tick it was looked at (and vanished); negative while still present. */
        private int gone = -1;

        private Figure(double x, double y, double z, int delay) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.delay = delay;
        }
    }

    /**
     * Shared by every call; only one vision exists at a time.
     */
    private static final List<Figure> FIGURES = new ArrayList<>();
    private static int ticks;
    /**
     * Length of the vision in ticks; zero means no vision, so a start with duration 0 or less
     * never becomes active.
     */
    private static int total;

    private Hallucination() {
    }

    /** True while figures should draw. */
    public static boolean active() {
        return total > 0 && ticks < total;
    }

    /**
     * The seed fixes the layout: the same seed gives the same count, angles, distances and delays.
     */
    public static void start(int entity, int duration, int seed) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // Without a player or level nothing changes, so any running vision carries on.
        if (player == null || mc.f_91073_ == null) return;
        RandomSource random = RandomSource.m_216335_(seed);
        FIGURES.clear();
        ticks = 0;
        total = duration;
        // 9 plus a random amount below 6 figures.
        int count = 9 + random.m_188503_(6);
        for (int i = 0; i < count; i++) {
            // A ring around where the player stood, not in their face.
            double angle = 2.0 * Math.PI * i / count + (random.m_188500_() - 0.5) * 0.4;
            // Between 5.5 and 14.5 blocks from the player.
            double distance = 5.5 + random.m_188500_() * 9.0;
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            // Each figure stands on the surface height of its column, unless that differs from the
            // player's height by more than 5 blocks, in which case it takes the player's height.
            double y = mc.f_91073_.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(x), Mth.m_14107_(z));
            if (Math.abs(y - player.m_20186_()) > 5.0) {
                y = player.m_20186_();
            }
            FIGURES.add(new Figure(x, y, z, i * 5 + random.m_188503_(6)));
        }
        // Static and whispers play once at the start.
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                ModSounds.VOID_STATIC.get(), 0.9f, 0.4f));
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                ModSounds.VOID_WHISPERS.get(), 0.75f, 0.5f));
    }

    public static void reset() {
        FIGURES.clear();
        ticks = 0;
        total = 0;
    }

    public static void tick(Minecraft mc) {
        // The counter only advances while a player exists, so the vision pauses without one.
        if (active() && mc.f_91074_ != null) {
            ticks++;
            Vec3 eye = mc.f_91074_.m_146892_();
            Vec3 look = mc.f_91074_.m_20252_(1.0f);
            for (Figure figure : FIGURES) {
                // A vanished figure is skipped for good, and one whose delay has not passed does
                // not react yet.
                if (figure.gone >= 0 || ticks < figure.delay) {
                    continue;
                }
                // Looked at head-on from within 4.5 blocks, the figure vanishes.
                Vec3 to = new Vec3(figure.x, figure.y + 1.5, figure.z).m_82546_(eye);
                double distance = to.m_82553_();
                boolean inView = distance < 4.5
                        && to.m_82490_(1.0 / distance).m_82526_(look) > 0.95;
                // A glimpse removes the figure at once with a glitch sound. Otherwise, on ticks
                // divisible by 50, a figure farther than 3 blocks and more than about 72 degrees
                // off the gaze (dot under 0.3) moves 0.9 horizontally toward the eye, keeping its
                // y.
                if (inView) {
                    figure.gone = ticks;
                    mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                            ModSounds.VOID_GLITCH.get(), 1.0f, 0.6f));
                } else if (ticks % 50 == 0 && distance > 3.0
                        && to.m_82490_(1.0 / distance).m_82526_(look) < 0.3) {
                    // Every 50 ticks, while the player looks away, it steps
                    // 0.9 blocks closer.
                    figure.x -= to.f_82479_ / distance * 0.9;
                    figure.z -= to.f_82481_ / distance * 0.9;
                }
            }
            // Because of this return, reset only runs on a tick call after active() has turned
            // false.
            return;
        }
        // Reached when the vision has run out or when no player exists; only the run-out case
        // clears anything.
        if (total > 0 && ticks >= total) { // count is done; clear
            reset();
        }
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, Camera camera, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // Not drawn while PhotoCapture hides visions.
        if (!active() || mc.f_91073_ == null || PhotoCapture.hidesVisions()) return;
        // Hiding stops only the drawing; tick still advances, so figures keep creeping or
        // vanishing meanwhile.
        Vec3 cam = camera.m_90583_();
        float time = ticks + partialTick;
        for (Figure figure : FIGURES) {
            float age = time - figure.delay;
            if (age <= 0) {
                continue;
            }
            // Fades in over 14 ticks and out over the last 25 ticks of the vision.
            float alpha = Mth.m_14036_(age / 14.0f, 0.0f, 1.0f)
                    * Mth.m_14036_((total - time) / 25.0f, 0.0f, 1.0f);
            if (figure.gone >= 0) { // glitched out when stared at: the tail is immediate
                // Counted from the tick the figure was stared at, it drops to zero over 3 ticks.
                alpha *= Mth.m_14036_(1.0f - (time - figure.gone) / 3.0f, 0.0f, 1.0f);
            }
            // Now and then it flickers - cheap, per-figure noise.
            int shear = (int) (time * 0.5f) * 31 + figure.delay * 17;
            if (shear % 23 == 0) {
                alpha *= 0.35f;
            }
            // Nearly invisible figures are skipped before the lighting lookup.
            if (alpha <= 0.01f) {
                continue;
            }
            // Faces the camera, head pitched toward the viewer's eye level.
            double dx = cam.f_82479_ - figure.x;
            double dz = cam.f_82481_ - figure.z;
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0f;
            double dy = cam.f_82480_ - (figure.y + 1.6);
            // Pitch compares the camera's height with a point 1.6 above the figure's feet and is
            // limited to ±40 when passed to Hollows.
            float pitch = (float) -(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * 57.2957763671875);
            // Lit by the light at the figure's own position, one block up.
            int light = LevelRenderer.m_109541_(mc.f_91073_,
                    BlockPos.m_274561_(figure.x, figure.y + 1.0, figure.z));
            // Positions are passed relative to the camera.
            Hollows.draw(pose, buffers, figure.x - cam.f_82479_, figure.y - cam.f_82480_, figure.z - cam.f_82481_,
                    yaw, 0.0f, Mth.m_14036_(pitch, -40.0f, 40.0f), alpha, light, false);
        }
    }
}
