/*
 * Runs a client-side dream: start() saves the player's state and rotation, takes over the camera
 * with a Marker body, and lays out timed visions around an anchor near the player's position. Each
 * game tick, input() captures movement and then tick() uses it to move the body, play the sounds
 * and move the visions. frame() runs every frame and turns mouse movement into dream rotation. The
 * overlay reads the same static counters to draw fades and flashes. end() starts a 34-tick ending,
 * after which finish() gives the camera back; reset() drops everything at once. All state is
 * static, so only one dream runs at a time.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/** A client-side dream sequence: the camera rides a ghost Marker body, the controls are eaten,
 *  and visions appear around the spot where the player fell asleep. */
public final class VoidDream {

    /** Id of the dream HUD overlay. */
    public static final ResourceLocation OVERLAY = GhostPigMod.id("dream");

    /**
     * Height of the body's eye above the anchor height oy; eye() and the tick movement use it.
     */
    private static final double EYE = 1.62D;

    /** Kinds of vision placed in the dream. */
    public enum Kind { FARM, EYES, RIG, HOLLOW, FIRE, LIGHT, RUSH }

    /** The visions of the current dream, positions in absolute world coordinates. */
    public static final List<Vision> VISIONS = new ArrayList<>();

    /**
     * Holds every sound the dream plays, compared by reference rather than equals, so ours()
     * matches only the exact instances played here; it is emptied at start, finish and reset.
     */
    private static final Set<SoundInstance> OURS =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * active is set in start and cleared in finish or reset; start refuses to run while it is set.
     */
    private static boolean active;
    /**
     * Game ticks since start; it keeps counting during the ending and past total.
     */
    private static int ticks;
    /**
     * Planned length in ticks, never under 200; the white-out, the light and the charge are timed
     * from it.
     */
    private static int total;
    /**
     * At least 1; every use caps it at 6 before scaling counts and chances.
     */
    private static int level;
    /** Ending in progress: -1 none; else ticks since the session closed. */
    private static int ending = -1;
    /**
     * Set by end(): true only for flag 1; the overlay then flashes red instead of white.
     */
    private static boolean abrupt;
    /**
     * Reseeded per dream in start; every Vision constructor draws its salt from it, so building
     * visions also shifts the later random draws.
     */
    private static RandomSource random = RandomSource.m_216327_();
    /** The dream's anchor, taken from the player's position when it starts. */
    private static double ox, oy, oz;

    /** The ghost body the camera rides; it is moved on the client only. */
    @Nullable private static Marker body;
    /** The looping drone, played without attenuation. */
    @Nullable private static SoundInstance drone;
    /**
     * The camera type in use before the dream; finish() restores it and then clears it.
     */
    @Nullable private static CameraType camera;

    /**
     * Dream rotation and horizontal body position, all separate from the real player's; the body's
     * height stays fixed at oy + EYE.
     */
    private static float yaw, pitch;
    private static double x, z;
    /** The player's real rotation when the dream started: {@link #frame} pins the player back to
     *  it and turns any mouse movement into dream rotation. */
    private static float keepYaw, keepPitch;
    /** Movement input captured by {@link #input} and consumed by {@link #tick}. */
    private static float forward, strafe;
    /**
     * Read from a key mapping in input(); it raises speed only while forward is positive.
     */
    private static boolean sprint;
    /** Gait phase driving the camera sway, and its current pace (0 standing still). */
    private static float stride, strideO, pace;

    /**
     * Countdowns in ticks: next heartbeat, next whisper, glitch bars, red flash and the words.
     * redMax is the current flash's starting length; it starts at 1 so the overlay never divides
     * by zero.
     */
    private static int nextBeat, nextWhisper, glitch, red, redMax = 1, words;

    /** One vision placed in the dream world. */
    public static final class Vision {
        public final Kind kind;
        public final int from;
        public final int to;
        public double x, y, z;
        public float yaw;
        public final String rig;
        public final String loop;
        public final float red, green, blue;
        public boolean creep, circle;
        public double radius, angle;
        public final AnimState state = new AnimState();
        @Nullable public Object puppet;
        public final int salt;
        public boolean done;

        /**
         * Takes y from the static oy, so visions must be built after start() sets the anchor.
         * Every construction draws one value from random.
         */
        Vision(final Kind kind, final int from, final int to, final double x, final double z,
               final float yaw, final String rig, final String loop,
               final float red, final float green, final float blue) {
            this.kind = kind; this.from = from; this.to = to;
            this.x = x; this.y = oy; this.z = z; this.yaw = yaw;
            this.rig = rig; this.loop = loop; this.red = red; this.green = green; this.blue = blue;
            this.salt = VoidDream.random.m_188503_(65536);
        }

        /** Fades in and out over 12 ticks, dimmed on pseudo-random flicker frames salted per vision. */
        public float alpha(final float time) {
            // The two 12-tick ramps multiply. For from 90 and to 420 at time 96 this gives 0.5 × 1
            // = 0.5; outside the window, or once done, alpha is 0.
            if (this.done || time < this.from || time > this.to) return 0.0F;
            float a = Mth.m_14036_((time - this.from) / 12.0F, 0.0F, 1.0F)
                    * Mth.m_14036_((this.to - time) / 12.0F, 0.0F, 1.0F);
            // The slot changes every 2 ticks, so a flicker lasts 2 ticks; the salt spreads
            // different visions onto different slots, and about one slot in 19 is quartered.
            final int slot = (int) (time * 0.5F);
            if (((slot * 2654435761L + this.salt) >>> 7) % 19L == 0L) a *= 0.25F;
            return a;
        }

        /** True on pseudo-random glitch frames, salted per vision. */
        public boolean glitching(final float time) {
            // Same 2-tick slots as alpha, with a different mix, so about one slot in 23 glitches.
            final int slot = (int) (time * 0.5F);
            return ((slot * 40503L + this.salt * 7L) >>> 5) % 23L == 0L;
        }
    }

    /**
     * Static-only class; never instantiated.
     */
    private VoidDream() { }

    public static boolean active() { return active; }
    public static int ticks() { return ticks; }
    public static int level() { return level; }
    /** True for sounds played by the dream itself. */
    public static boolean ours(final SoundInstance s) {
        return OURS.contains(s);
    }

    public static void start(final int durationTicks, final int initialLevel) {
        final Minecraft mc = Minecraft.m_91087_();
        final LocalPlayer player = mc.f_91074_;
        // With no player or world, or while a dream is already running, the call does nothing.
        if (player == null || mc.f_91073_ == null || active) return;
        active = true;
        ticks = 0;
        // A request of 150 ticks becomes 200.
        total = Math.max(200, durationTicks);
        level = Math.max(1, initialLevel);
        ending = -1;
        abrupt = false;
        random = RandomSource.m_216335_(player.m_217043_().m_188505_());

        keepYaw = player.m_146908_();
        keepPitch = player.m_146909_();
        yaw = keepYaw;
        // The dream pitch starts level, whatever the real pitch; keepPitch still holds the real
        // one for frame().
        pitch = 0.0F;
        ox = player.m_20185_();
        oy = player.m_20186_() + 0.6D;
        oz = player.m_20189_();
        x = ox;
        z = oz;
        stride = strideO = pace = 0.0F;
        glitch = red = words = 0;
        nextBeat = 30;
        nextWhisper = 140 + VoidDream.random.m_188503_(120);

        body = new Marker(EntityType.f_147036_, mc.f_91073_);
        body.m_6034_(x, oy + EYE, z);
        // Setting the previous position equal to the current one stops eye() from interpolating
        // from a stale spot on the first frame.
        body.f_19854_ = x;
        body.f_19855_ = oy + EYE;
        body.f_19856_ = z;
        body.m_146922_(yaw);
        body.f_19859_ = yaw;
        camera = mc.f_91066_.m_92176_();
        mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
        // The camera now follows the body; frame() reasserts this every frame, and finish() or
        // reset() give it back to the player.
        mc.m_91118_(body);
        // Clears any open screen, as tick() does again if the bed chat screen reopens.
        mc.m_91152_(null);
        mc.m_91106_().m_120405_();

        OURS.clear();
        // A looping drone without attenuation, so its volume does not depend on where the body is;
        // finish() stops it.
        drone = new SimpleSoundInstance(ModSounds.VOID_DRONE.get().m_11660_(),
                SoundSource.AMBIENT, 0.9F, 1.0F, RandomSource.m_216327_(), true, 0,
                SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
        OURS.add(drone);
        mc.m_91106_().m_120367_(drone);

        // Runs last, because plan needs random, yaw, the anchor, total and level already set.
        plan();
    }

    /** Lays the dream out: the farm, a forest of eye-pairs, the pig, and the level-gated
     *  climax, relative to wherever the player fell asleep. */
    private static void plan() {
        VISIONS.clear();
        final int l = Math.min(level, 6);
        // Heading is yaw plus 90; jitter moves it by at most 12 degrees either way, and every
        // group placed ahead shares it.
        final float heading = yaw + 90.0F;
        final float jitter = (random.m_188501_() - 0.5F) * 24.0F;

        // The farm, far ahead.
        final Vec3 farm = polar(heading + jitter, 48.0D);
        VISIONS.add(new Vision(Kind.FARM, 30, total, farm.f_82479_, farm.f_82481_, heading + jitter + 180.0F,
                "", "", 0.10F, 0.09F, 0.09F));

        // Eye pairs scattered ahead.
        int pairs = 4 + l * 5;
        for (int i = 0; i < pairs; i++) {
            Vec3 at = polar(heading + jitter + (random.m_188501_() - 0.5F) * 170.0F,
                    6.0D + random.m_188500_() * 18.0D);
            // Start times are staggered by integer division: with 9 pairs each is 46 ticks later,
            // so pair 8 appears between tick 458 and tick 497.
            int from = 90 + i * (420 / pairs) + random.m_188503_(40);
            Vision v = new Vision(Kind.EYES, from, total - random.m_188503_(120),
                    at.f_82479_, at.f_82481_, 0.0F, "", "", 1.0F, 0.08F, 0.06F);
            // Eyes float between 0.4 and 2.0 above oy, unlike the other visions, which keep the oy
            // set in the constructor.
            v.y = oy + 0.4D + random.m_188500_() * 1.6D;
            VISIONS.add(v);
        }

        // The pig, watching; closer at higher levels.
        double near = Math.max(8.0D, 26.0D - l * 2.0D);
        Vec3 pig = polar(heading + jitter + (random.m_188501_() - 0.5F) * 36.0F, near);
        VISIONS.add(new Vision(Kind.RIG, 90, 420, pig.f_82479_, pig.f_82481_, face(pig),
                "ghostpig", "watch", 0.82F, 0.9F, 1.0F));

        if (l >= 2) {
            // A fire off to the side, ringed by cultists facing it.
            float side = heading + jitter + 90.0F + random.m_188501_() * 40.0F;
            Vec3 fire = polar(side, 27.0D);
            VISIONS.add(new Vision(Kind.FIRE, 360, 720, fire.f_82479_, fire.f_82481_, 0.0F,
                    "", "", 1.0F, 0.25F, 0.12F));
            for (int i = 0; i < 7; i++) {
                // Seven cultists are spaced evenly on a 3.6-block ring; each yaw is worked out
                // from its own spot toward the fire, using the same minus-90 convention as face().
                double a = Math.PI * 2.0D * i / 7.0D;
                double cx = fire.f_82479_ + Math.cos(a) * 3.6D, cz = fire.f_82481_ + Math.sin(a) * 3.6D;
                float toFire = (float) (Mth.m_14136_(fire.f_82481_ - cz, fire.f_82479_ - cx) * 57.2957763671875D)
                        - 90.0F;
                VISIONS.add(new Vision(Kind.RIG, 370 + i * 6, 720, cx, cz, toFire,
                        "cultist", i % 2 == 0 ? "chant" : "pray", 1.0F, 0.55F, 0.5F));
            }
            // Weird animals in a row, staring.
            float row = heading + jitter - 70.0F + random.m_188501_() * 30.0F;
            String[] dead = {"weird_pig", "weird_cow", "weird_sheep", "weird_chicken"};
            for (int i = 0; i < dead.length; i++) {
                // Offsets of −13.5, −4.5, 4.5 and 13.5 degrees put the four animals 15 blocks out,
                // each facing the anchor, appearing 10 ticks apart.
                Vec3 d = polar(row + (i - 1.5F) * 9.0F, 15.0D);
                VISIONS.add(new Vision(Kind.RIG, 500 + i * 10, 820, d.f_82479_, d.f_82481_, face(d),
                        dead[i], "stare", 0.9F, 0.9F, 0.95F));
            }
        }
        if (l >= 3) {
            // The shapeshifter circles the anchor; the pig stalks from a random direction.
            Vision shift = new Vision(Kind.RIG, 600, 960, ox, oz, 0.0F,
                    "shapeshifter", "crawl", 1.0F, 0.75F, 0.75F);
            shift.circle = true;
            shift.radius = 7.5D;
            shift.angle = random.m_188500_() * Math.PI * 2.0D;
            VISIONS.add(shift);
            Vec3 behind = polar(random.m_188501_() * 360.0F, 24.0D);
            Vision stalk = new Vision(Kind.RIG, 820, 1010, behind.f_82479_, behind.f_82481_, face(behind),
                    "ghostpig", "stalk", 0.8F, 0.8F, 0.9F);
            stalk.creep = true;
            VISIONS.add(stalk);
        }
        if (l >= 4) {
            // Hollows all around, creeping closer.
            int count = 6 + l * 2;
            for (int i = 0; i < count; i++) {
                Vec3 at = polar(random.m_188501_() * 360.0F, 10.0D + random.m_188500_() * 7.0D);
                Vision h = new Vision(Kind.HOLLOW, 650 + i * 8, 1050, at.f_82479_, at.f_82481_, face(at),
                        "", "", 0.0F, 0.0F, 0.0F);
                h.creep = true;
                VISIONS.add(h);
            }
            // The pig's charge near the end.
            VISIONS.add(new Vision(Kind.RUSH, total - 190, total - 150, ox, oz, 0.0F,
                    "ghostpig", "charge", 1.0F, 0.6F, 0.6F));
        }
    }

    /**
     * Returns a point at height oy at the given angle and distance from the anchor.
     */
    private static Vec3 polar(final float degrees, final double distance) {
        double a = degrees * 0.017453292F;
        return new Vec3(ox + Math.cos(a) * distance, oy, oz + Math.sin(a) * distance);
    }

    /**
     * Returns the yaw that faces from the given point toward the anchor, in the same convention as
     * the creep and rush turns in tick().
     */
    private static float face(final Vec3 at) {
        return (float) (Mth.m_14136_(oz - at.f_82481_, ox - at.f_82479_) * 57.2957763671875D) - 90.0F;
    }

    // ---- camera contract ------------------------------------------------------------------

    /** The ghost body's eye position for a partial tick. */
    public static Vec3 eye(final float partialTick) {
        // Before a body exists, returns the fixed eye height over the dream position.
        if (body == null) return new Vec3(x, oy + EYE, z);
        return new Vec3(
                Mth.m_14139_(partialTick, body.f_19854_, body.m_20185_()),
                Mth.m_14139_(partialTick, body.f_19855_, body.m_20186_()),
                Mth.m_14139_(partialTick, body.f_19856_, body.m_20189_()));
    }

    public static float yaw() { return yaw; }

    // ---- lifecycle -------------------------------------------------------------------------

    /** Begins the ending: an impact when abrupt (1), tinnitus otherwise; {@link #finish} runs
     *  once it has played out. */
    public static void end(final int grabbedFlag) {
        // Ignored when no dream is running or an ending has already begun, so only the first call
        // picks the sound and the style.
        if (!active || ending >= 0) return;
        ending = 0;
        abrupt = grabbedFlag == 1;
        ui(abrupt ? ModSounds.VOID_IMPACT.get() : ModSounds.VOID_TINNITUS.get(), 1.0F, 1.0F);
    }

    private static void finish() {
        final Minecraft mc = Minecraft.m_91087_();
        // finish() runs only from tick(), 34 ticks into the ending.
        active = false;
        ending = -1;
        if (drone != null) {
            mc.m_91106_().m_120399_(drone);
            drone = null;
        }
        VISIONS.clear();
        // Cleared before the gasp is played, and the gasp is played directly, so ours() does not
        // report it.
        OURS.clear();
        // The camera goes back to the player, who wakes with a gasp.
        if (mc.f_91074_ != null) {
            mc.m_91118_(mc.f_91074_);
            mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.DREAM_GASP.get(), 1.0F, 1.0F));
            WakeUp.start(true);
        }
        if (camera != null) {
            mc.f_91066_.m_92157_(camera);
            camera = null;
        }
        body = null;
        // Runs whether or not the player still exists.
        ClientState.scare(2, 200);
    }

    public static void reset() {
        // Drops the dream at once: no gasp, no wake-up.
        if (active) {
            Minecraft mc = Minecraft.m_91087_();
            if (drone != null) mc.m_91106_().m_120399_(drone);
            if (mc.f_91074_ != null) mc.m_91118_(mc.f_91074_);
            if (camera != null) mc.f_91066_.m_92157_(camera);
        }
        camera = null;
        active = false;
        ending = -1;
        drone = null;
        body = null;
        VISIONS.clear();
        OURS.clear();
    }

    // ---- audio helpers ----------------------------------------------------------------------

    private static void ui(final SoundEvent event, final float pitch, final float volume) {
        // Not placed in the world. Note the argument order: pitch comes before volume, the reverse
        // of at().
        SoundInstance s = SimpleSoundInstance.m_119755_(event, pitch, volume);
        OURS.add(s);
        Minecraft.m_91087_().m_91106_().m_120367_(s);
    }

    private static void at(final SoundEvent event, final double sx, final double sy,
                           final double sz, final float volume, final float pitch) {
        // Positioned in the world, unlike ui().
        SoundInstance s = new SimpleSoundInstance(event, SoundSource.AMBIENT, volume, pitch,
                RandomSource.m_216327_(), sx, sy, sz);
        OURS.add(s);
        Minecraft.m_91087_().m_91106_().m_120367_(s);
    }

    // ---- input & control -------------------------------------------------------------------

    /** Eats the movement input. The movement deltas are captured first for {@link #tick}. */
    public static void input(final Input input) {
        if (!active) return;
        // The deltas must be captured before they are zeroed, or tick() would see no movement;
        // when no dream runs, the input is left as it is.
        forward = input.f_108567_;
        strafe = input.f_108566_;
        sprint = Minecraft.m_91087_().f_91066_.f_92091_.m_90857_();
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        // All of these Input flags are cleared, together with the zeroed deltas, so the real
        // player stays put while the dream moves.
        input.f_108568_ = input.f_108569_ = input.f_108570_ = input.f_108571_ = input.f_108572_ = false;
        input.f_108573_ = false;
    }

    /** Moves any mouse turn from the player's real rotation onto the dream rotation, pins the
     *  player back to {@link #keepYaw}, and keeps the camera on the ghost body. */
    public static void frame(final Minecraft mc, final float partialTick) {
        final LocalPlayer player = mc.f_91074_;
        if (!active || player == null || body == null) return;
        // Any gap between the real rotation and the kept one is mouse movement since the last
        // frame. If the yaw went from keepYaw 10 to 13, the dream yaw gains 3 and the player is
        // set back to 10.
        float dy = player.m_146908_() - keepYaw;
        float dp = player.m_146909_() - keepPitch;
        if (dy != 0.0F || dp != 0.0F) {
            yaw += dy;
            // Pitch is bounded to ±89 degrees; yaw is not bounded.
            pitch = Mth.m_14036_(pitch + dp, -89.0F, 89.0F);
            player.m_146922_(keepYaw);
            player.m_146926_(keepPitch);
            // The previous-rotation fields are reset as well, so the player's rotation is not
            // interpolated between the moved and the pinned values.
            player.f_19859_ = keepYaw;
            player.f_19860_ = keepPitch;
        }
        body.m_146922_(yaw);
        body.f_19859_ = yaw;
        body.m_146926_(pitch);
        body.f_19860_ = pitch;
        // Takes the camera back if anything else took it since the last frame.
        if (mc.m_91288_() != body) mc.m_91118_(body);
    }

    // ---- camera sway --------------------------------------------------------------------------

    /** View roll in degrees: a head sway following the gait, neutral when still. */
    public static float bobRoll(final float partialTick) {
        float s = Mth.m_14179_(partialTick, strideO, stride);
        // Multiplying by pace makes the roll 0 when the body stands still; the amplitude is at
        // most 0.9 degrees.
        return Mth.m_14031_(s * 0.5F) * 0.9F * pace;
    }

    /** Vertical bob: a dip on every step, neutral when still. */
    public static float bobPitch(final float partialTick) {
        float s = Mth.m_14179_(partialTick, strideO, stride);
        // The absolute value keeps the dip on one side on every step, at most 0.7 × pace.
        return Math.abs(Mth.m_14089_(s * 0.5F)) * 0.7F * pace;
    }

    // ---- game tick --------------------------------------------------------------------------

    public static void tick(final Minecraft mc) {
        if (!active || mc.f_91074_ == null || body == null) return;
        ticks++;

        // Closes the bed chat screen if it opens during the dream.
        if (mc.f_91080_ instanceof InBedChatScreen) mc.m_91152_(null);

        // Once ending, nothing else runs: the body freezes, and after 34 ticks finish() restores
        // everything.
        if (ending >= 0) {
            ending++;
            if (ending >= 34) finish();
            return;
        }
        // Times out 80 ticks after total with the tinnitus ending; the rest of this tick still
        // runs.
        if (ticks > total + 80) {
            end(0);
        }

        // ---- movement: slowed past 24 blocks from the anchor ----
        double dx = x - ox, dz = z - oz;
        double from = Math.sqrt(dx * dx + dz * dz);
        // At 34 blocks from the anchor, 1 − 10/20 gives half speed; at 24 blocks or less the speed
        // is full, and from 41 blocks on it stays at the 0.15 floor.
        float drag = (float) Mth.m_14008_(1.0D - (from - 24.0D) / 20.0D, 0.15D, 1.0D);
        float speed = (sprint && forward > 0.0F ? 0.27F : 0.20F) * drag;
        float a = yaw * 0.017453292F;
        double mx = (-Mth.m_14031_(a) * forward + Mth.m_14089_(a) * strafe) * speed;
        double mz = (Mth.m_14089_(a) * forward + Mth.m_14031_(a) * strafe) * speed;
        // Beyond 30 blocks the body also drifts 0.03 blocks a tick toward the anchor; from is over
        // 30 here, so the division is safe.
        if (from > 30.0D) { // pull back towards the anchor
            mx += (ox - x) / from * 0.03D;
            mz += (oz - z) / from * 0.03D;
        }
        x += mx;
        z += mz;
        // Movement is scaled so that full-speed walking gives 1; pace then eases a quarter of the
        // way toward it each tick, and stride advances with it.
        float moving = (float) Math.min(1.0D, Math.sqrt(mx * mx + mz * mz) / 0.2D);
        pace += (moving - pace) * 0.25F;
        strideO = stride;
        stride += moving * (sprint ? 1.5F : 1.15F);

        // Keep the previous position for interpolation, then move the body.
        body.f_19854_ = body.m_20185_();
        body.f_19855_ = body.m_20186_();
        body.f_19856_ = body.m_20189_();
        body.m_6034_(x, oy + EYE, z);

        final int l = Math.min(level, 6);

        // ---- heartbeat, speeding up over time ----
        if (--nextBeat <= 0) {
            // At level 1 the first interval is 31 ticks and by tick 900 it is 21; it never drops
            // below 9. The volume rises to its 1.0 cap at tick 1080.
            nextBeat = Math.max(9, 34 - l * 3 - ticks / 90);
            ui(ModSounds.VOID_HEARTBEAT.get(), 1.0F, 0.55F + Math.min(0.45F, ticks / 2400.0F));
        }

        // ---- whispers a few blocks around the body ----
        if (--nextWhisper <= 0) {
            // Level 1 waits 230 to 349 ticks between whispers and level 6 waits 80 to 199.
            nextWhisper = Math.max(40, 260 - l * 30) + random.m_188503_(120);
            // A random horizontal direction is stretched to 3 to 9 blocks from the body at eye
            // height.
            Vec3 w = new Vec3(x, oy + EYE, z).m_82549_(
                    new Vec3(random.m_188500_() - 0.5D, 0.0D, random.m_188500_() - 0.5D)
                            .m_82541_().m_82490_(3.0D + random.m_188500_() * 6.0D));
            at(ModSounds.VOID_WHISPERS.get(), w.f_82479_, w.f_82480_, w.f_82481_, 0.7F + l * 0.08F,
                    0.6F + random.m_188501_() * 0.3F);
        }

        // ---- glitch bursts, sometimes with the words, more often with level ----
        if (glitch > 0) glitch--;
        if (red > 0) red--;
        if (words > 0) words--;
        // The chance is 1 in 300 per tick at level 2, falling to 1 in 60 at level 6; from level 3,
        // one burst in three also shows the words for 4 ticks.
        if (l >= 2 && random.m_188503_(Math.max(60, 420 - l * 60)) == 0) {
            glitch = 3 + random.m_188503_(5);
            ui(ModSounds.VOID_GLITCH.get(), 0.8F + random.m_188501_() * 0.4F, 0.8F);
            if (l >= 3 && random.m_188503_(3) == 0) words = 4;
        }
        // Fires only on these exact ticks, so a short dream can still reach them during its
        // 80-tick overrun.
        if (l >= 3 && (ticks == 450 || ticks == 760)) { // distant explosion with a red flash
            redFlash(26);
            Vec3 boom = polar(random.m_188501_() * 360.0F, 60.0D);
            at(ModSounds.VOID_EXPLOSION.get(), boom.f_82479_, oy + 10.0D, boom.f_82481_, 4.0F, 0.8F);
        }

        // ---- the climax build: the light appears and swells ----
        if (ticks == total - 150) {
            double la = (yaw + 90.0F) * 0.017453292F;
            Vision light = new Vision(Kind.LIGHT, ticks, total + 60,
                    x + Math.cos(la) * 32.0D, z + Math.sin(la) * 32.0D, 0.0F, "", "", 1.0F, 1.0F, 1.0F);
            light.y = oy + EYE;
            VISIONS.add(light);
            ui(ModSounds.VOID_SWELL.get(), 0.9F, 0.9F);
            ui(ModSounds.VOID_TINNITUS.get(), 1.0F, 0.6F);
        }

        // ---- visions: circling, creeping and the charge ----
        Vec3 eye = new Vec3(x, oy + EYE, z);
        Vec3 look = Vec3.m_82498_(pitch, yaw);
        for (final Vision v : VISIONS) {
            if (v.done || ticks < v.from || ticks > v.to) continue;
            // Each rig announces itself with static on its first tick, one block above its base.
            if (ticks == v.from && v.kind == Kind.RIG) {
                at(ModSounds.VOID_STATIC.get(), v.x, v.y + 1.0D, v.z, 0.8F, 0.7F + random.m_188501_() * 0.4F);
            }
            if (v.circle) {
                // 0.013 radians a tick; at this rate a full circle takes about 483 ticks.
                v.angle += 0.013D;
                v.x = ox + Math.cos(v.angle) * v.radius;
                v.z = oz + Math.sin(v.angle) * v.radius;
                v.yaw = (float) (v.angle * 57.2957763671875D);
            }
            // Stalkers advance only while not locked in the player's view.
            double ex = v.x - eye.f_82479_, ey = v.y + 1.2D - eye.f_82480_, ez = v.z - eye.f_82481_;
            double d = Math.sqrt(ex * ex + ey * ey + ez * ez);
            // Every 30 ticks, a creeper farther than 5 blocks whose direction scores below 0.45
            // against look moves up to 3 blocks closer, but never closer than 4.5.
            if (v.creep && ticks % 30 == 0 && d > 5.0D
                    && new Vec3(ex, ey, ez).m_82490_(1.0D / d).m_82526_(look) < 0.45D) {
                v.x -= ex / d * Math.min(3.0D, d - 4.5D);
                v.z -= ez / d * Math.min(3.0D, d - 4.5D);
                v.yaw = (float) (Mth.m_14136_(eye.f_82481_ - v.z, eye.f_82479_ - v.x) * 57.2957763671875D) - 90.0F;
            }
            if (v.kind == Kind.RUSH) {
                // After being placed 22 blocks out, it waits 22 ticks and then closes up to 1.7
                // blocks a tick, so the gap is gone in about 13 ticks, well inside its 40-tick
                // window.
                if (ticks == v.from) { // starts 22 blocks ahead, charges after a pause
                    double la = (yaw + 90.0F) * 0.017453292F;
                    v.x = eye.f_82479_ + Math.cos(la) * 22.0D;
                    v.z = eye.f_82481_ + Math.sin(la) * 22.0D;
                    ex = v.x - eye.f_82479_;
                    ez = v.z - eye.f_82481_;
                    d = Math.sqrt(ex * ex + ey * ey + ez * ez);
                }
                if (ticks > v.from + 22) {
                    // The 0.01 floor keeps the division finite when d is near zero.
                    v.x -= ex / Math.max(d, 0.01D) * Math.min(1.7D, d);
                    v.z -= ez / Math.max(d, 0.01D) * Math.min(1.7D, d);
                }
                v.yaw = (float) (Mth.m_14136_(eye.f_82481_ - v.z, eye.f_82479_ - v.x) * 57.2957763671875D) - 90.0F;
                // d is measured before this tick's step, so the hit lands the tick after the rush
                // comes within 1.6 blocks; done then hides the vision and stops further hits.
                if (d < 1.6D) {
                    v.done = true;
                    redFlash(18);
                    glitch = 10;
                    ui(ModSounds.VOID_SCREAM.get(), 1.0F, 1.0F);
                    ui(ModSounds.VOID_IMPACT.get(), 1.1F, 1.0F);
                }
            }
        }
    }

    private static void redFlash(final int duration) {
        // redMax keeps the flash's length, so the overlay can fade by the fraction remaining.
        red = duration;
        redMax = duration;
    }

    // ---- overlay ---------------------------------------------------------------------------

    /** HUD layer: fade from black, red flashes, glitch bars, the words, the white-out and the
     *  ending fade. */
    public static void overlay(final ForgeGui gui, final GuiGraphics graphics, final float partialTick,
                               final int w, final int h) {
        if (!active) return;
        float time = ticks + partialTick;

        // Fade in from black.
        float black = Mth.m_14036_(1.0F - time / 40.0F, 0.0F, 1.0F);

        // Red flash.
        if (red > 0) {
            // The alpha is the remaining share of the flash times 0.75: a flash of 26 with 13
            // ticks left gives about 0.375.
            float r = Mth.m_14036_((red - partialTick) / redMax, 0.0F, 1.0F);
            graphics.m_280509_(0, 0, w, h, argb(r * 0.75F, 0.75F, 0.02F, 0.02F));
        }
        // Glitch bars.
        if (glitch > 0) {
            // Seeded from time, so within one frame the bars are fixed, and they change as time
            // moves on.
            RandomSource r = RandomSource.m_216335_((long) (time * 3.0F));
            for (int i = 0; i < 6; i++) {
                int y0 = r.m_188503_(h);
                int band = 2 + r.m_188503_(Math.max(3, h / 18));
                int shade = r.m_188503_(3);
                graphics.m_280509_(0, y0, w, y0 + band,
                        shade == 0 ? 0xC0FFFFFF : shade == 1 ? 0xE0000000 : 0xB0A00000);
            }
        }
        if (words > 0) {
            // A translation key is used, so the shown text comes from the language files.
            Component word = Component.m_237115_("message.ghostpig.wake_up");
            int tw = gui.m_93082_().m_92852_(word);
            graphics.m_280614_(gui.m_93082_(), word, (w - tw) / 2, h / 2 - 4, 0xFFE8E8E8, false);
        }
        // White-out over the last 40 ticks.
        if (ticks > total - 40) {
            // Reaches 0.9 alpha at total and holds there through the overrun until the ending.
            float white = Mth.m_14036_((time - (total - 40)) / 40.0F, 0.0F, 1.0F);
            graphics.m_280509_(0, 0, w, h, argb(white * 0.9F, 1.0F, 1.0F, 1.0F));
        }
        // The endings.
        if (ending >= 0) {
            float e = ending + partialTick;
            // The flash fades over the first 8 ending ticks. Black starts at tick 4 and is full by
            // tick 24, ten ticks before finish() runs.
            float flash = Mth.m_14036_(1.0F - e / 8.0F, 0.0F, 1.0F);
            graphics.m_280509_(0, 0, w, h, abrupt ? argb(flash, 0.7F, 0.0F, 0.0F) : argb(flash, 1.0F, 1.0F, 1.0F));
            black = Math.max(black, Mth.m_14036_((e - 4.0F) / 20.0F, 0.0F, 1.0F));
        }
        // Drawn last, on top of every other layer.
        if (black > 0.0F) graphics.m_280509_(0, 0, w, h, argb(black, 0.0F, 0.0F, 0.0F));
    }

    private static int argb(final float a, final float r, final float g, final float b) {
        // Only alpha is bounded before scaling; the colour channels must already be between 0 and
        // 1. An alpha of 0.75 gives 191 in the top byte.
        return ((int) (Mth.m_14036_(a, 0.0F, 1.0F) * 255.0F) << 24)
                | ((int) (r * 255.0F) << 16) | ((int) (g * 255.0F) << 8) | (int) (b * 255.0F);
    }
}
