/*
 * Holds camera-feel state in static fields that tick() advances once per game tick. Each *O field
 * keeps the previous tick's value so angles() and fov() can interpolate by partial tick. tick()
 * eases roll toward a target, runs dip as a damped spring kicked by landings and jumps, and eases
 * mine and fov. angles() adds the results as offsets to the event's angles, and fov() returns a
 * multiplier. The shake term from shake() and ClientCues.shake is not scaled by the strength
 * setting. reset() leaves lastYaw, grounded, fallSpeed and age untouched.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;

/** Camera feel: roll from the body's sideways motion and its turn rate, pitch impulses from landing and
 *  jumping, a mining tremor, a slow breathing drift, a sprint FOV pull-in and a damped shake. The config
 *  strength scales the motion, zero turns it off; the shake applies in every view. The whole module is
 *  quiet while the void dream is active. */
public final class CameraMotion {

    private static float roll;
    private static float rollO;
    private static float dip;
    private static float dipO;
    private static float dipSpeed;
    private static float fov = 1.0f;
    private static float fovO = 1.0f;
    private static float mine;
    private static float mineO;
    private static float lastYaw;
    private static boolean grounded = true;
    private static double fallSpeed;
    private static int shakeTicks;
    /**
     * Starts at 1 and is never set below 1, so the divisions in shake() and angles() cannot divide
     * by zero.
     */
    private static int shakeMax = 1;
    private static float shakeStrength;
    private static int age;

    private CameraMotion() {
    }

    /** A new shake replaces the current one only if it is at least as strong as what remains of it. */
    public static void shake(int ticks, int strength) {
        float power = strength / 100f;
        // Strength is in hundredths. Example: a 10-tick shake at 100 with 5 ticks left has 0.5
        // remaining, so a new shake at 40 is ignored and one at 50 replaces it.
        if (shakeTicks > 0 && power < shakeStrength * ((float) shakeTicks / shakeMax)) {
            return;
        }
        shakeTicks = ticks;
        shakeMax = Math.max(1, ticks);
        shakeStrength = power;
    }

    private static float strength() {
        return GhostPigConfig.CAMERA_MOTION.get() ? GhostPigConfig.CAMERA_MOTION_STRENGTH.get().floatValue() : 0f;
    }

    /* ---------------------------------------------------------------------------------- ticking */

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        // Previous values are copied before any update, and before the null-player return, so
        // interpolation settles when there is no player.
        rollO = roll;
        dipO = dip;
        fovO = fov;
        mineO = mine;
        age++;
        if (shakeTicks > 0) {
            shakeTicks--;
        }
        if (player == null) {
            return;
        }
        Vec3 motion = player.m_20184_();
        float rad = player.m_146908_() * (float) (Math.PI / 180);
        // Projects the velocity onto the axis perpendicular to facing, giving the sideways speed.
        double sideways = motion.f_82479_ * Mth.m_14089_(rad) + motion.f_82481_ * Mth.m_14031_(rad);
        // Wrapping keeps a turn across ±180 small. lastYaw is refreshed every tick, so yawTurn is
        // the change per tick.
        float yawTurn = Mth.m_14177_(player.m_146908_() - lastYaw);
        lastYaw = player.m_146908_();
        // The sideways part gives 14 per unit, clamped to ±2.2; the turn part gives 0.05 per
        // degree, clamped to ±1.6. For example, 0.1 sideways plus a 20° turn gives 1.4 + 1.0 =
        // 2.4. Roll then closes 22% of the gap each tick.
        float sought = (float) Mth.m_14008_(-sideways * 14.0, -2.2, 2.2) + Mth.m_14036_(yawTurn * 0.05f, -1.6f, 1.6f);
        roll += (sought - roll) * 0.22f;

        // Landings impulse the pitch downward in proportion to the fall; a jump lifts it.
        boolean ground = player.m_20096_();
        if (!grounded && ground && !player.m_20069_()) {
            // fallSpeed is the previous tick's vertical speed, so the kick uses the speed before
            // touchdown. -0.5 gives (0.5-0.1)×9 = 3.6, falls slower than 0.1 give nothing, the cap
            // is 7, and no kick is given while m_20069_ is true.
            dipSpeed += (float) Mth.m_14008_((-fallSpeed - 0.1) * 9.0, 0.0, 7.0);
        } else if (grounded && !ground && motion.f_82480_ > 0.2) {
            // A jump is leaving the ground with an upward speed above 0.2.
            dipSpeed -= 1.1f;
        }
        grounded = ground;
        fallSpeed = motion.f_82480_;
        // Spring step: pull back by 0.34 of the dip, damp to 60%, then integrate into dip.
        dipSpeed += -dip * 0.34f;
        dipSpeed *= 0.6f;
        dip += dipSpeed;

        // Mining: ease toward the breaking state, faster in than out.
        boolean breaking = mc.f_91072_ != null && mc.f_91072_.m_105296_();
        // Eases in at 30% per tick and out at 20%.
        mine += ((breaking ? 1f : 0f) - mine) * (breaking ? 0.3f : 0.2f);

        // The sprint pull-in: FOV widens with speed and while sprinting, and narrows during a landing dip.
        double speed = motion.m_165924_();
        // Speed adds 0.18 per unit up to 0.04, sprinting adds 0.045, and a positive dip subtracts
        // 0.004 per unit (dip 3.6 gives -0.0144), so the target is at most 1.085.
        float wantFov = 1.0f + (float) Mth.m_14008_(speed * 0.18, 0.0, 0.04) + (player.m_20142_() ? 0.045f : 0f)
                - Math.max(0f, dip) * 0.004f;
        fov += (wantFov - fov) * 0.18f;
    }

    /* ----------------------------------------------------------------------------------- camera */

    public static void angles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || VoidDream.active()) {
            return;
        }
        float partial = (float) event.getPartialTick();
        float t = age + partial;
        float power = strength();
        float yaw = 0f;
        float pitch = 0f;
        float roll = 0f;
        // Skipped when the strength is zero or the camera-type check m_90612_ fails.
        if (power > 0f && mc.f_91066_.m_92176_().m_90612_()) {
            boolean bob = mc.f_91066_.m_231830_().m_231551_();
            // With the bob option off, roll and tremor drop to 35%; dip and breathing are
            // unchanged.
            float scale = bob ? 1.0f : 0.35f;
            // The local roll shadows the field, hence CameraMotion.roll.
            roll += Mth.m_14179_(partial, rollO, CameraMotion.roll) * scale;
            pitch += Mth.m_14179_(partial, dipO, dip) * 0.9f;
            // Mining tremor.
            float mined = Mth.m_14179_(partial, mineO, mine);
            roll += Mth.m_14031_(t * 1.9f) * 0.45f * mined * scale;
            pitch += Mth.m_14031_(t * 2.7f) * 0.35f * mined * scale;
            // Breathing: a vanishingly slow drift, felt rather than seen.
            pitch += Mth.m_14031_(t * 0.05f) * 0.12f;
            // The strength scales the summed motion. The shake below is added afterwards and is
            // not scaled.
            roll *= power;
            pitch *= power;
        }
        // The damped shake, together with the grab cue's shake, applies in every view.
        float shake = shakeTicks <= 0 ? 0f
                : shakeStrength * Mth.m_14036_((shakeTicks - partial) / shakeMax, 0f, 1f);
        float held = ClientCues.shake(partial);
        // Takes the larger of the two shakes rather than their sum.
        shake = Math.max(shake, held * 0.55f);
        if (shake > 0f) {
            roll += Mth.m_14031_(t * 4.1f) * 6.0f * shake;
            pitch += Mth.m_14031_(t * 5.3f) * 3.0f * shake;
            yaw += Mth.m_14031_(t * 3.7f) * 2.0f * shake;
        }
        // Offsets are added to the angles already in the event.
        event.setRoll(event.getRoll() + roll);
        event.setPitch(event.getPitch() + pitch);
        event.setYaw(event.getYaw() + yaw);
    }

    /** The sprint pull-in, scaled by the vanilla FOV effect option and the config strength. */
    public static float fov(float partial) {
        float power = strength();
        if (power <= 0f || VoidDream.active()) {
            return 1.0f;
        }
        // Combines the vanilla option with the strength. Option 0.5 at strength 1 turns an
        // interpolated 1.08 into 1.04.
        float vanilla = Minecraft.m_91087_().f_91066_.m_231925_().m_231551_().floatValue() * power;
        return 1.0f + (Mth.m_14179_(partial, fovO, fov) - 1.0f) * vanilla;
    }

    public static void reset() {
        roll = rollO = dip = dipO = dipSpeed = mine = mineO = 0f;
        fov = fovO = 1.0f;
        shakeTicks = 0;
    }
}
