/*
 * Turns per-layer clip playback into skinned vertices once per frame, and the calls must come in
 * order: animate(), then any turn/grow/drive adjustments, then solve(), then skin(). animate()
 * advances three layers from the shared AnimState and folds their poses onto a rest-valued
 * rotation, position and scale per bone. solve() turns that motion into world bone matrices
 * parents first, and skin() carries the rig's corners and normals through those matrices into the
 * public positions and normals arrays. Each layer cross-fades from a frozen copy of its last
 * output toward its freshly sampled clip.
 */
package com.evtenia.ghostpig.client.rig;

import com.evtenia.ghostpig.common.anim.AnimState;

import java.util.Map;

/** Plays a rig's clips on the world clock: the pose depends only on the time
 *  handed to animate(), so it does not stutter with the framerate. One instance
 *  per rig instance. Three layers are blended on top of each other. */
public final class Animator {

    /** How long each layer takes to fade to a newly-chosen clip, in the same time
     *  units animate() is fed (smoothstepped). */
    private static final float[] FADE = {8.0f, 2.0f, 4.0f};
    /** How long a looping or held clip on the eye layer keeps playing past its
     *  length, in seconds, before the layer returns to its loop. */
    private static final float EYE_HOLD = 2.5f;
    /** Time units per clip second. */
    private static final float TICKS_PER_SECOND = 20.0f;

    private final Rig rig;
    private final Map<String, Clip> clips;
    /**
     * Layer 0 carries the main loop, layer 1 only triggered clips and layer 2 the eye loop; each
     * is folded in later than the one before, so it overrides it by its weights.
     */
    private final Layer[] layers = new Layer[3];
    // The composed motion the skinner reads. Rebuilt from rest pose every frame,
    // so a layer that is not playing decays out cleanly.
    private final float[] rotation;
    private final float[] position;
    private final float[] scale;
    /**
     * Indexed bone*12, written by solve() and read by skin() and by any caller of matrices().
     */
    private final float[] matrices;   // 3x4 row-major per bone

    // Scratch for the composition, not state.
    private final float[] local = new float[12];
    private final float[] cofactors = new float[9];
    /**
     * Nine cofactor floats per bone, refilled at the start of every skin().
     */
    private final float[] allCofactors;

    /**
     * Same layout as rig.positions: three floats per quad corner.
     */
    public final float[] positions;  // skinned vertex positions
    public final float[] normals;    // skinned unit normals

    private float time = Float.NaN;  // NaN until the first update
    private float delta;             // time since the last update, clamped to 0..10

    public Animator(Rig rig, Map<String, Clip> clips) {
        this.rig = rig;
        this.clips = clips;
        int n = rig.bones();
        for (int i = 0; i < layers.length; i++) layers[i] = new Layer(i, n);
        rotation = new float[n * 3];
        position = new float[n * 3];
        scale = new float[n * 3];
        matrices = new float[n * 12];
        allCofactors = new float[n * 9];

        positions = new float[rig.positions.length];
        normals = new float[rig.normals.length];
    }

    public Rig rig() { return rig; }

    /** World time since the last update (0 the first time). */
    public float delta() { return delta; }

    /** The 3x4 row-major bone matrices of the last solve(), rest rotation applied. */
    public float[] matrices() { return matrices; }

    /** Feed the shared state. `mainLoop` plays on layer 0 whenever no triggered
     *  clip runs there; `eyeLoop` does the same on layer 2. */
    public void animate(AnimState state, float worldSeconds,
                        String mainLoop, String eyeLoop) {
        // Clamp a huge gap.
        boolean first = Float.isNaN(time);
        // The clamp keeps a long pause or a backwards clock from feeding a large or negative step:
        // time 100 then worldSeconds 130 yields 10, and 95 yields 0.
        delta = first ? 0f : Math.max(0f, Math.min(worldSeconds - time, 10f));
        time = worldSeconds;

        // `first` makes every clip change on the first update snap rather than fade in from an
        // empty pose.
        layers[0].update(state, mainLoop, worldSeconds, first);
        layers[1].update(state, null, worldSeconds, first);  // no loop on this layer
        layers[2].update(state, eyeLoop, worldSeconds, first);

        // All three arrays are n*3 long, so one loop resets them all to the rest values of
        // rotation 0, position 0 and scale 1.
        for (int i = 0; i < rotation.length; i++) {
            rotation[i] = 0f;
            position[i] = 0f;
            scale[i] = 1f;
        }
        // Collapse the layers into one motion, later layers over earlier ones.
        for (Layer layer : layers) {
            // Each layer pulls the values toward its own by its per-bone weight: weight 1 replaces
            // them, weight 0 skips them, and rotation 0 under a layer value of 1.0 at weight 0.25
            // becomes 0.25.
            mix(rotation, layer.out.rotation, layer.out.rotationWeight);
            mix(position, layer.out.position, layer.out.positionWeight);
            mix(scale, layer.out.scale, layer.out.scaleWeight);
        }
    }

    /** Ease each weighted bone's three components toward `over`. */
    private static void mix(float[] values, float[] over, float[] weights) {
        for (int bone = 0; bone < weights.length; bone++) {
            float w = weights[bone];
            if (w <= 0f) continue;
            for (int i = bone * 3; i < bone * 3 + 3; i++) values[i] += (over[i] - values[i]) * w;
        }
    }

    /** Add a rotation to one bone of the composed motion; a negative bone is ignored. */
    public void turn(int bone, float x, float y, float z) {
        // No upper bound is checked, and since animate() resets the composed motion, a turn lasts
        // only until the next animate() and must come before solve() to be seen.
        if (bone < 0) return;
        rotation[bone * 3] += x;
        rotation[bone * 3 + 1] += y;
        rotation[bone * 3 + 2] += z;
    }

    /** Multiply one bone's composed scale by `factor`, clamped to [least, most]. */
    public void grow(int bone, float factor, float least, float most) {
        if (bone < 0) return;
        for (int i = bone * 3; i < bone * 3 + 3; i++) {
            // Example: scale 1, factor 1.5 and range [0.5, 1.2] gives 1.2 on all three axes.
            scale[i] = Math.max(least, Math.min(scale[i] * factor, most));
        }
    }

    /** Ease one bone's composed rotation toward (x, y, z) by `weight`. The wanted
     *  rotation is first overridden by layers 1 and 2 as far as they weigh on the
     *  bone, so those layers keep priority. */
    public void drive(int bone, float x, float y, float z, float weight) {
        if (bone < 0 || weight <= 0f) return;
        float[] wanted = {x, y, z};
        // Layers 1 and 2 bend the target toward their own rotation first. A target x of 1.0 under
        // layer 2 weight 1 at 0.2 becomes 0.2, and with weight 0.5 a current 0 then moves to 0.1.
        for (int j = 1; j < 3; j++) {
            Pose over = layers[j].out;
            float w = over.rotationWeight[bone];
            for (int axis = 0; axis < 3; axis++)
                wanted[axis] += (over.rotation[bone * 3 + axis] - wanted[axis]) * w;
        }
        for (int axis = 0; axis < 3; axis++) {
            int k = bone * 3 + axis;
            rotation[k] += (wanted[axis] - rotation[k]) * weight;
        }
    }

    /** Compose every bone's matrix from the composed motion, parents first. */
    public void solve() {
        float[] pivots = rig.pivots;
        float[] rest = rig.rest;
        // A parent's slot is read as already written this pass, so every parent must sit at a
        // lower bone index than its children.
        for (int bone = 0; bone < rig.bones(); bone++) {
            int i = bone * 3;
            int parent = rig.parents[bone];
            // A root writes straight into its slot; a child goes through `local`.
            Affine.bone(parent < 0 ? matrices : local, parent < 0 ? bone * 12 : 0,
                    pivots[i], pivots[i + 1], pivots[i + 2],
                    position[i], position[i + 1], position[i + 2],
                    rotation[i] + rest[i], rotation[i + 1] + rest[i + 1], rotation[i + 2] + rest[i + 2],
                    scale[i], scale[i + 1], scale[i + 2]);
            // The world matrix is the parent's world matrix times this bone's local one; the
            // result overwrites the child's slot, never `local` or the parent's slot.
            if (parent >= 0) Affine.multiply(matrices, parent * 12, local, 0, matrices, bone * 12);
        }
    }

    /** Transform every quad corner by its bone, blended with an optional second
     *  bone, into `positions` and `normals`. */
    public void skin() {
        float[] m = matrices;
        float[] c = allCofactors;
        float[] source = rig.positions;
        float[] sourceNormals = rig.normals;
        int[] blendBone = rig.blendBone;
        float[] blendWeight = rig.blendWeight;
        // All cofactors are computed before any corner is moved, because a blended corner reads a
        // second bone's cofactors as well as its own.
        for (int bone = 0; bone < rig.bones(); bone++) {
            Affine.cofactors(m, bone * 12, cofactors);
            System.arraycopy(cofactors, 0, c, bone * 9, 9);
        }
        for (int bone = 0; bone < rig.bones(); bone++) {
            int count = rig.quadCount[bone];
            if (count == 0) continue;
            int firstQuad = rig.firstQuad[bone];
            // Each bone owns quadCount consecutive quads from firstQuad; a quad has four corners
            // and a corner three floats, which gives i = corner * 3.
            for (int corner = firstQuad * 4; corner < (firstQuad + count) * 4; corner++) {
                int i = corner * 3;
                int at = bone * 12;
                int ct = bone * 9;
                float x = source[i], y = source[i + 1], z = source[i + 2];
                float px = m[at] * x + m[at + 1] * y + m[at + 2] * z + m[at + 3];
                float py = m[at + 4] * x + m[at + 5] * y + m[at + 6] * z + m[at + 7];
                float pz = m[at + 8] * x + m[at + 9] * y + m[at + 10] * z + m[at + 11];
                float u = sourceNormals[i], v = sourceNormals[i + 1], w = sourceNormals[i + 2];
                // This is the cofactor matrix times the rest normal; it keeps the direction right
                // under non-uniform scale but is not unit length until the end.
                float nx = c[ct] * u + c[ct + 1] * v + c[ct + 2] * w;
                float ny = c[ct + 3] * u + c[ct + 4] * v + c[ct + 5] * w;
                float nz = c[ct + 6] * u + c[ct + 7] * v + c[ct + 8] * w;
                int other = blendBone[corner];
                float share = blendWeight[corner];
                // A corner with a second bone mixes the two transformed positions linearly: with
                // share 0.25, three quarters of the result comes from its own bone and one quarter
                // from the other.
                if (other >= 0 && share > 0f) {
                    int ot = other * 12;
                    int oc = other * 9;
                    float keep = 1f - share;
                    px = px * keep + (m[ot] * x + m[ot + 1] * y + m[ot + 2] * z + m[ot + 3]) * share;
                    py = py * keep + (m[ot + 4] * x + m[ot + 5] * y + m[ot + 6] * z + m[ot + 7]) * share;
                    pz = pz * keep + (m[ot + 8] * x + m[ot + 9] * y + m[ot + 10] * z + m[ot + 11]) * share;
                    // Blend the two normals after normalizing each.
                    float ln = (float) Math.sqrt(nx * nx + ny * ny + nz * nz) + 1e-9f;
                    float ox = c[oc] * u + c[oc + 1] * v + c[oc + 2] * w;
                    float oy = c[oc + 3] * u + c[oc + 4] * v + c[oc + 5] * w;
                    float oz = c[oc + 6] * u + c[oc + 7] * v + c[oc + 8] * w;
                    float lo = (float) Math.sqrt(ox * ox + oy * oy + oz * oz) + 1e-9f;
                    nx = nx / ln * keep + ox / lo * share;
                    ny = ny / ln * keep + oy / lo * share;
                    nz = nz / ln * keep + oz / lo * share;
                }
                positions[i] = px;
                positions[i + 1] = py;
                positions[i + 2] = pz;
                float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                // A near-zero length comes from a bone scaled to 0 or from two blended normals
                // cancelling out.
                if (length < 1e-9f) {
                    // Degenerate normal: point it up.
                    normals[i] = 0f;
                    normals[i + 1] = 1f;
                    normals[i + 2] = 0f;
                } else {
                    normals[i] = nx / length;
                    normals[i + 1] = ny / length;
                    normals[i + 2] = nz / length;
                }
            }
        }
    }

    /** One layer: its clip and fade state, owned by the Animator so its time
     *  never leaks across an instance. */
    private final class Layer {
        /**
         * Chooses this layer's slot in AnimState and its fade time in FADE.
         */
        private final int index;
        /**
         * `sampled` is this frame's raw clip pose, `from` is the output frozen at the last clip
         * change, and `out` is the mix of the two that Animator reads.
         */
        private final Pose sampled;
        private final Pose from;
        private final Pose out;
        private Clip clip;
        private float start;
        /**
         * With negative infinity, k comes out as +∞ and is clamped to 1, so the layer shows the
         * new clip at once.
         */
        private float fadeStart = Float.NEGATIVE_INFINITY;  // NEGATIVE_INFINITY = snap, no fade
        private boolean triggered;
        /**
         * The last serial acted on; because it starts at 0, a state serial of 0 is never taken as
         * a trigger.
         */
        private int serial;

        private Layer(int index, int bones) {
            this.index = index;
            sampled = new Pose(bones);
            from = new Pose(bones);
            out = new Pose(bones);
        }

        private void update(AnimState state, String loop, float now, boolean first) {
            // A new serial on the state means a triggered clip to play.
            if (state.serial(index) != serial) {
                serial = state.serial(index);
                // An unknown clip name still uses up the serial but changes nothing, so whatever
                // the layer was playing goes on.
                Clip next = clips.get(state.name(index));
                if (next != null) {
                    // The start is the state's start time rather than now, so a clip noticed late
                    // is still in step with the time it was triggered.
                    change(next, state.started(index), now, first);
                    triggered = true;
                }
            }
            if (triggered && over(now)) triggered = false;
            if (!triggered) {
                Clip wanted = loop == null ? null : clips.get(loop);
                // Clips are compared by identity, and change() restarts the loop at time 0. A null
                // loop name gives a null clip, so the layer fades out to an empty pose.
                if (wanted != clip) change(wanted, now, now, first);
            }
            sampled.clear();
            // Elapsed units are divided by 20 to give clip seconds: 30 units after the start
            // samples at 1.5 s.
            if (clip != null) clip.sample((now - start) / TICKS_PER_SECOND, sampled);
            float k = (now - fadeStart) / FADE[index];
            // Smoothstep of the fade fraction. On layer 1, with FADE 2, half a unit in gives k =
            // 0.25 → 0.0625 × 2.5 = 0.156, and one unit in gives 0.5.
            k = k >= 1f ? 1f : k <= 0f ? 0f : k * k * (3f - 2f * k);
            blend(from.rotation, from.rotationWeight, sampled.rotation, sampled.rotationWeight,
                    out.rotation, out.rotationWeight, k);
            blend(from.position, from.positionWeight, sampled.position, sampled.positionWeight,
                    out.position, out.positionWeight, k);
            blend(from.scale, from.scaleWeight, sampled.scale, sampled.scaleWeight,
                    out.scale, out.scaleWeight, k);
        }

        private void change(Clip next, float start, float now, boolean first) {
            // The fade starts from whatever was showing, even a fade still in progress, so a
            // change never jumps.
            from.copy(out);
            fadeStart = first ? Float.NEGATIVE_INFINITY : now;
            clip = next;
            this.start = start;
        }

        /** Whether the triggered clip is done. Only once-clips end on their own;
         *  others end only on the eye layer, EYE_HOLD past their length. */
        private boolean over(float now) {
            if (clip == null) return true;
            float played = (now - start) / TICKS_PER_SECOND;
            if (clip.mode == Clip.ONCE) return played >= clip.length;
            // On the eye layer, a looping clip of length 1.0 ends at 3.5 s. On the other layers, a
            // non-once triggered clip runs until a new serial replaces it.
            return index == 2 && played >= clip.length + EYE_HOLD;
        }
    }

    /** Cross-fade pose a into pose b by k, weighting each bone by its channel weights. */
    private static void blend(float[] a, float[] aWeight, float[] b, float[] bWeight,
                              float[] out, float[] outWeight, float k) {
        // Both inputs contribute in proportion to their weights, and the summed weight is kept. A
        // bone weighted 1 in a but absent from b at k = 0.5 keeps a's value at weight 0.5 and so
        // fades out, not toward zero.
        for (int bone = 0; bone < aWeight.length; bone++) {
            float fa = aWeight[bone] * (1f - k);
            float fb = bWeight[bone] * k;
            float sum = fa + fb;
            outWeight[bone] = sum;
            if (sum > 1e-6f) {
                for (int i = bone * 3; i < bone * 3 + 3; i++) out[i] = (a[i] * fa + b[i] * fb) / sum;
            } else {
                // Values are left as they were here, which is harmless because mix() skips bones
                // of weight 0.
                outWeight[bone] = 0f;
            }
        }
    }
}
