/*
 * Aims two eye bones of a rig at a world-space point each frame. update eases a tracking weight
 * and a pupil scale toward their wanted values, then hands both to each Eye. Each Eye carries the
 * point into its parent bone's local frame, derives pitch and yaw from its rest direction, scales,
 * clamps and eases them, and passes the results to the Animator. The two eyes differ only in
 * easing speed and angle factor.
 */
package com.evtenia.ghostpig.client.rig;

/**
 * Keeps the eye bones pointing at a target. Pitch and yaw ease toward the wanted angles
 * within a fixed limit, and the pupil scale eases toward {@code pupilScale}.
 */
public final class EyeTracker {
    private static final float LIMIT = 0.5f;
    private final Eye right;
    private final Eye left;
    private float pupil = 1f;
    /**
     * Tracking weight, eased toward 1 while tracking and toward 0 otherwise; it scales the pupil
     * change in follow and is passed to drive.
     */
    private float hold;
    private boolean settled;

    public EyeTracker(Rig rig) {
        this.right = new Eye(rig, "right_eye", "right_pupil", 9f, 1f);
        this.left = new Eye(rig, "left_eye", "left_pupil", 2.8f, 0.82f);
    }

    public void update(Animator anim, boolean tracking, float x, float y, float z, float pupilScale) {
        // On the first call a delta of 1000 makes every ease factor about 1, e.g. ease(4, 1000) =
        // 1 - e^-200, so everything snaps to its target instead of easing from rest.
        float delta = settled ? anim.delta() : 1000f;
        settled = true;
        hold += ((tracking ? 1f : 0f) - hold) * ease(4f, delta);
        pupil += (pupilScale - pupil) * ease(5f, delta);
        right.follow(anim, x, y, z, delta, hold, pupil);
        left.follow(anim, x, y, z, delta, hold, pupil);
    }

    /**
     * Two steps of delta d leave the same gap as one step of 2d, since (e^-x)^2 = e^-2x; rate 5
     * with delta 4 gives 1 - e^-1, about 0.63.
     */
    private static float ease(float rate, float delta) {
        return 1f - (float) Math.exp(-rate * delta / 20f);
    }

    private static final class Eye {
        private final int bone;
        private final int pupil;
        private final int parent;
        private final float speed;
        private final float reach;
        private final float px;
        private final float py;
        private final float pz;
        /**
         * Unit direction from the eye pivot to the pupil pivot; stays (0, 0, -1) when the pupil
         * bone is missing or sits on the pivot.
         */
        private float gx;
        private float gy = 0.0f;
        private float gz = -1.0f;
        private float pitch;
        private float yaw;
        private final float[] inverse = new float[9];

        private Eye(Rig rig, String bone, String pupil, float speed, float reach) {
            this.bone = rig.bone(bone);
            this.pupil = rig.bone(pupil);
            this.parent = this.bone < 0 ? -1 : rig.parents[this.bone];
            this.speed = speed;
            this.reach = reach;
            if (this.bone < 0) {
                this.pz = this.py = this.px = 0.0f;
                return;
            }
            this.px = rig.pivots[this.bone * 3];
            this.py = rig.pivots[this.bone * 3 + 1];
            this.pz = rig.pivots[this.bone * 3 + 2];
            if (this.pupil >= 0) {
                float dx = rig.pivots[this.pupil * 3] - this.px;
                float dy = rig.pivots[this.pupil * 3 + 1] - this.py;
                float dz = rig.pivots[this.pupil * 3 + 2] - this.pz;
                float l = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (l > 1.0E-5f) {
                    this.gx = dx / l;
                    this.gy = dy / l;
                    this.gz = dz / l;
                }
            }
        }

        private void follow(Animator anim, float x, float y, float z, float delta, float hold, float pupil) {
            // With no eye or parent there is no frame to aim in, so nothing is driven.
            if (this.bone < 0 || this.parent < 0) {
                return;
            }
            // m holds 12 floats per bone, read as a row-major 3x4 transform; i points at the
            // parent's block.
            float[] m = anim.matrices();
            int i = this.parent * 12;
            float dx = x - (m[i] * this.px + m[i + 1] * this.py + m[i + 2] * this.pz + m[i + 3]);
            float dy = y - (m[i + 4] * this.px + m[i + 5] * this.py + m[i + 6] * this.pz + m[i + 7]);
            float dz = z - (m[i + 8] * this.px + m[i + 9] * this.py + m[i + 10] * this.pz + m[i + 11]);
            float[] c = this.inverse;
            float det = Affine.cofactors(m, i, c);
            // When det is near zero aim is skipped, and the previous eased angles are driven
            // again.
            if (Math.abs(det) > 1.0E-8f) {
                float lx = c[0] * dx + c[3] * dy + c[6] * dz;
                float ly = c[1] * dx + c[4] * dy + c[7] * dz;
                float lz = c[2] * dx + c[5] * dy + c[8] * dz;
                float l = (float) Math.sqrt(lx * lx + ly * ly + lz * lz) * Math.signum(det);
                if (Math.abs(l) > 1.0E-6f) {
                    aim(lx / l, ly / l, lz / l, delta);
                }
            }
            anim.drive(this.bone, this.pitch, this.yaw, 0.0f, hold);
            // The pupil change is weighted by hold: pupil 1.6 and hold 0.5 pass 1.3.
            anim.grow(this.pupil, 1.0f + (pupil - 1.0f) * hold, 0.35f, 2.1f);
        }

        private void aim(float x, float y, float z, float delta) {
            float reach = (float) Math.sqrt(this.gy * this.gy + this.gz * this.gz);
            float pitch = 0.0f;
            float pz = this.gz;
            // With no y-z component in g, pitch cannot change it, so pitch stays 0 and only yaw
            // aims.
            if (reach > 1.0E-4f) {
                float axis = (float) Math.atan2(this.gz, this.gy);
                // Clamping y / reach keeps acos defined for targets higher than the tilt can
                // reach. Example: g = (0, 0, -1) gives axis = -pi/2; a target y of 0.5 gives acos
                // 0.5 = pi/3, so pitch = pi/6, about 0.52.
                pitch = -(float) Math.acos(Math.max(-1.0f, Math.min(y / reach, 1.0f))) - axis;
                pz = (float) (this.gy * Math.sin(pitch) + this.gz * Math.cos(pitch));
            }
            float yaw = (float) (Math.atan2(x, z) - Math.atan2(this.gx, pz));
            // Wrapping with atan2(sin, cos) brings the difference of two atan2 values back into
            // -pi..pi, so the eye never turns the long way round.
            yaw = (float) Math.atan2(Math.sin(yaw), Math.cos(yaw));
            pitch = (float) Math.atan2(Math.sin(pitch), Math.cos(pitch));
            // Factor, then clamp: the left eye's 0.82 turns pi/6 into about 0.43, under LIMIT,
            // while the right eye's 1.0 leaves 0.52, which is clamped to 0.5.
            pitch = Math.max(-LIMIT, Math.min(pitch * this.reach, LIMIT));
            yaw = Math.max(-LIMIT, Math.min(yaw * this.reach, LIMIT));
            float a = ease(this.speed, delta);
            this.pitch += (pitch - this.pitch) * a;
            this.yaw += (yaw - this.yaw) * a;
        }
    }
}
