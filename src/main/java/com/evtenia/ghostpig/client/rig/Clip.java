/*
 * Reads each animation in a .animation.json into a Clip whose tracks are indexed by the rig's
 * bones, converting degrees and pixels to engine units at load time. readAll() hands each entry to
 * read(), which builds one Track per bone and channel through Track.read() and vector(). At play
 * time, sample() maps the time by the clip's mode and writes every channel that has a track into a
 * Pose at weight 1.
 */
package com.evtenia.ghostpig.client.rig;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Parsed keyframes of one animation, baked at resolve time into per-bone
 *  arrays of (time, values). Sampling finds the bracketing keys by binary
 *  search and interpolates linearly. */
public final class Clip {

    /** Play mode read from an animation's "loop" tag. */
    public static final int ONCE = 0, LOOP = 1, HOLD = 2;

    /**
     * PIXEL is 1/16, and RADIANS is π/180, which turns degrees into radians.
     */
    private static final float PIXEL = 0.0625f;
    private static final float RADIANS = 0.017453292f;

    public final String name;
    public final float length;
    public final int mode;

    // Per-bone tracks. A null Track = "channel inactive, contributes nothing".
    private final Track[] rotation;
    private final Track[] position;
    private final Track[] scale;

    private Clip(String name, float length, int mode, int bones) {
        this.name = name;
        this.length = length;
        this.mode = mode;
        this.rotation = new Track[bones];
        this.position = new Track[bones];
        this.scale = new Track[bones];
    }

    /** Resolve every animation in a {@code .animation.json} against a rig.
     *  Bones with no track for a channel are left null (skipped). Bone names the
     *  rig lacks are ignored. */
    public static Map<String, Clip> readAll(JsonObject root, Rig rig) {
        Map<String, Clip> clips = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry
                : root.getAsJsonObject("animations").entrySet()) {
            clips.put(entry.getKey(), read(entry.getKey(),
                                           entry.getValue().getAsJsonObject(), rig));
        }
        return clips;
    }

    private static Clip read(String name, JsonObject json, Rig rig) {
        // A loop string other than "hold_on_last_frame" leaves the mode as ONCE.
        int mode = ONCE;  // "loop": boolean true/false, or "hold_on_last_frame"
        if (json.has("loop")) {
            JsonElement loop = json.get("loop");
            if (loop.getAsJsonPrimitive().isBoolean()) mode = loop.getAsBoolean() ? LOOP : ONCE;
            else if ("hold_on_last_frame".equals(loop.getAsString())) mode = HOLD;
        }
        // A missing length counts as 0, so even a looping clip then takes the clamp branch and
        // always samples t = 0.
        float length = json.has("animation_length")
            ? json.get("animation_length").getAsFloat() : 0f;
        Clip clip = new Clip(name, length, mode, rig.bones());
        if (!json.has("bones")) return clip;
        for (Map.Entry<String, JsonElement> entry
                : json.getAsJsonObject("bones").entrySet()) {
            int bone = rig.bone(entry.getKey());
            if (bone < 0) continue;  // bones the rig lacks are skipped
            JsonObject channels = entry.getValue().getAsJsonObject();
            // rotation: degrees -> radians, X and Y negated. position: pixels ->
            // engine units = /16, X negated. scale: dimensionless.
            clip.rotation[bone] = Track.read(channels.get("rotation"),  -RADIANS, -RADIANS, RADIANS);
            clip.position[bone] = Track.read(channels.get("position"),  -PIXEL, PIXEL, PIXEL);
            clip.scale[bone]    = Track.read(channels.get("scale"),     1f,  1f,  1f);
        }
        return clip;
    }

    /** Write the clip's pose at `seconds` into `out`. Loops wrap; the others
     *  clamp to [0, length]. Channels this clip has no track for leave their
     *  weight untouched. */
    void sample(float seconds, Pose out) {
        float t;
        if (mode == LOOP && length > 0f) {
            // Java's % keeps the sign of its left operand, so a negative remainder is moved back
            // into range: with length 2, -0.5 gives 1.5 and 5 gives 1.
            t = seconds % length;
            if (t < 0) t += length;
        } else {
            // ONCE and HOLD clamp, so past the end they keep giving the last key.
            t = Math.max(0f, Math.min(seconds, length));
        }
        // A channel with no track leaves both the value and the weight in `out` as they were,
        // which is why the caller clears the pose first.
        for (int b = 0; b < rotation.length; b++) {
            if (rotation[b] != null) { rotation[b].sample(t, out.rotation, b * 3); out.rotationWeight[b] = 1f; }
            if (position[b] != null) { position[b].sample(t, out.position, b * 3); out.positionWeight[b] = 1f; }
            if (scale[b] != null)    { scale[b].sample(t, out.scale, b * 3);       out.scaleWeight[b] = 1f; }
        }
    }

    /** One channel's keyframes as parallel arrays of times and xyz values. */
    private static final class Track {
        private final float[] times, values;

        private Track(float[] times, float[] values) {
            this.times = times; this.values = values;
        }

        /** Read one channel block — a single value or a keyframe map keyed by
         *  time. `sx`, `sy`, `sz` convert raw vector values to engine units per
         *  component. Returns null when the channel is absent or empty. */
        static Track read(JsonElement json, float sx, float sy, float sz) {
            if (json == null) return null;
            TreeMap<Float, float[]> posts = new TreeMap<>();
            // A bare number, an array, or an object holding "vector" counts as one constant value;
            // any other object is read as a map from time strings to keyframes.
            if (!json.isJsonObject() || json.getAsJsonObject().has("vector")) {
                posts.put(0f, vector(json));  // single value: one key at t=0
            } else {
                for (Map.Entry<String, JsonElement> key : json.getAsJsonObject().entrySet()) {
                    // TreeMap sorts the times numerically whatever their order in the JSON; keys
                    // that parse to the same float, like "0" and "0.0", collapse to the one read
                    // last.
                    posts.put(Float.parseFloat(key.getKey()), vector(key.getValue()));
                }
            }
            // This happens only for an empty keyframe object.
            if (posts.isEmpty()) return null;
            float[] times = new float[posts.size()];
            float[] values = new float[posts.size() * 3];
            int i = 0;
            for (Map.Entry<Float, float[]> post : posts.entrySet()) {
                times[i] = post.getKey();
                // A uniform value is multiplied by different per-axis factors, so a rotation of 10
                // loads as about (-0.1745, -0.1745, 0.1745).
                values[i * 3]     = post.getValue()[0] * sx;
                values[i * 3 + 1] = post.getValue()[1] * sy;
                values[i * 3 + 2] = post.getValue()[2] * sz;
                i++;
            }
            return new Track(times, values);
        }

        /** A keyframe value is either a float (all three axes equal) or a vector
         *  block: {"post":[...], ...} or {"vector":[...]}. We take the vector, else
         *  the post point. */
        private static float[] vector(JsonElement json) {
            if (json.isJsonObject()) {
                JsonObject point = json.getAsJsonObject();
                // When both "vector" and "post" are present, "vector" wins.
                json = point.has("vector") ? point.get("vector") : point.get("post");
            }
            if (json.isJsonArray()) {
                JsonArray array = json.getAsJsonArray();
                return new float[] {
                    array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()
                };
            }
            float uniform = json.getAsFloat();
            return new float[] { uniform, uniform, uniform };
        }

        /** Write the channel's value at `time` into out[at..at+3), linearly
         *  interpolated between the bracketing keys. */
        void sample(float time, float[] out, int at) {
            int n = times.length - 1;
            // n is the index of the last key; a single key, or a time at or before the first key,
            // gives the first value.
            if (n == 0 || time <= times[0]) {
                System.arraycopy(values, 0, out, at, 3);
                return;
            }
            if (time >= times[n]) {
                System.arraycopy(values, n * 3, out, at, 3);
                return;
            }
            // Binary search for the keys with times[lo] <= time < times[hi].
            int lo = 0, hi = n;
            while (hi - lo > 1) {
                // Addition binds tighter than >>>, so this is (lo + hi) >>> 1, which keeps the
                // invariant times[lo] <= time < times[hi].
                int middle = lo + hi >>> 1;
                if (times[middle] <= time) lo = middle;
                else hi = middle;
            }
            float span = times[hi] - times[lo];
            // Example: with times {0, 1, 2} and time 1.5, the search ends at lo 1, hi 2, so u =
            // 0.5 and the result lies halfway between keys 1 and 2.
            float u = span > 0f ? (time - times[lo]) / span : 0f;
            for (int axis = 0; axis < 3; axis++) {
                float from = values[lo * 3 + axis];
                out[at + axis] = from + (values[hi * 3 + axis] - from) * u;
            }
        }
    }
}
