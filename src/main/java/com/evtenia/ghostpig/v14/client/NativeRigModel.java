/*
 * Reads a geometry JSON and a baked animation JSON through the client resource manager on first
 * use, then skins and writes vertices straight into a VertexConsumer on every render call. Each
 * bone's poly_mesh is unpacked into flat 16-float vertices, with four corners per polygon. Each
 * clip becomes a list of timed frames holding one 4x4 matrix per bone plus precomputed normal
 * matrices. render picks a frame by time, blends up to four joint matrices per vertex by weight,
 * scales to block units and applies the pose. Loading happens once under a lock, and after a
 * failure render does nothing.
 */
package com.evtenia.ghostpig.v14.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Self-contained Bedrock geometry and baked-matrix animation renderer. */
public final class NativeRigModel {
    /**
     * Float layout per vertex: position at 0-2, normal at 3-5, uv at 6-7, four joint indices at
     * 8-11 and four weights at 12-15.
     */
    private static final int VERTEX_STRIDE = 16;

    private final ResourceLocation geometryResource;
    private final ResourceLocation animationResource;
    /**
     * Volatile, so the unlocked fast path in load sees a fully built Rig. Once set, it is never
     * cleared.
     */
    private volatile Rig rig;
    /**
     * Once this is true, load returns null without retrying, so a broken resource is not read
     * again every frame.
     */
    private volatile boolean loadFailed;

    public NativeRigModel(ResourceLocation geometryResource, ResourceLocation animationResource) {
        this.geometryResource = geometryResource;
        this.animationResource = animationResource;
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, float animationTicks, String clipName,
                       int packedLight, float redFactor, float greenFactor, float blueFactor) {
        Rig loaded = load();
        if (loaded == null) {
            return;
        }

        // An unknown clip name falls back to "idle". If "idle" is missing too, clip is null and
        // the identity frame draws the unposed mesh.
        Clip clip = loaded.clips.getOrDefault(clipName, loaded.clips.get("idle"));
        Frame frame = clip == null
            ? loaded.identity
            : clip.sample(animationTicks / 20.0F);
        // If the clip has no frames, sample returns a frame with no matrices. Every joint then
        // fails the bounds check, and every vertex ends up at the origin with its source normal.
        Matrix4f[] skin = frame.matrices();
        Matrix3f[] normalSkin = frame.normalMatrices();

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f poseMatrix = pose.m_252922_();
        Matrix3f poseNormal = pose.m_252943_();
        // These scratch vectors are allocated once per call and reused for every vertex.
        Vector4f sourcePosition = new Vector4f();
        Vector4f transformedPosition = new Vector4f();
        Vector4f modelPosition = new Vector4f();
        Vector4f worldPosition = new Vector4f();
        Vector3f sourceNormal = new Vector3f();
        Vector3f transformedNormal = new Vector3f();
        Vector3f modelNormal = new Vector3f();
        Vector3f worldNormal = new Vector3f();

        int red = colorChannel(redFactor);
        int green = colorChannel(greenFactor);
        int blue = colorChannel(blueFactor);

        for (Bone bone : loaded.bones) {
            float[] vertices = bone.vertices;
            // Each step reads one 16-float vertex. Bones without poly_mesh have an empty array and
            // add nothing.
            for (int offset = 0; offset < vertices.length; offset += VERTEX_STRIDE) {
                sourcePosition.set(vertices[offset], vertices[offset + 1], vertices[offset + 2], 1.0F);
                sourceNormal.set(vertices[offset + 3], vertices[offset + 4], vertices[offset + 5]);

                float positionX = 0.0F;
                float positionY = 0.0F;
                float positionZ = 0.0F;
                float normalX = 0.0F;
                float normalY = 0.0F;
                float normalZ = 0.0F;
                for (int influence = 0; influence < 4; influence++) {
                    int joint = (int) vertices[offset + 8 + influence];
                    float weight = vertices[offset + 12 + influence];
                    // Skipped influences are not made up by renormalizing. For example, weights
                    // 0.5 and 0.5 on joints 2 and 99 with 10 matrices give half of joint 2's
                    // transformed position.
                    if (weight <= 0.0F || joint < 0 || joint >= skin.length) {
                        continue;
                    }
                    skin[joint].transform(sourcePosition, transformedPosition);
                    normalSkin[joint].transform(sourceNormal, transformedNormal);
                    positionX += transformedPosition.x * weight;
                    positionY += transformedPosition.y * weight;
                    positionZ += transformedPosition.z * weight;
                    normalX += transformedNormal.x * weight;
                    normalY += transformedNormal.y * weight;
                    normalZ += transformedNormal.z * weight;
                }

                // Blockbench documents are authored in model units, while
                // Minecraft's normalized entity matrix expects block units.
                modelPosition.set(positionX / 16.0F, positionY / 16.0F, positionZ / 16.0F, 1.0F);
                poseMatrix.transform(modelPosition, worldPosition);
                modelNormal.set(normalX, normalY, normalZ);
                // When all influences were skipped or the weighted normals cancel, the blended
                // normal is near zero and cannot be normalized, so the unskinned normal is used
                // instead.
                if (modelNormal.lengthSquared() < 0.000001F) {
                    modelNormal.set(sourceNormal);
                }
                modelNormal.normalize();
                // Normalized again because the pose's normal matrix can change length, for example
                // under the renderer's scale of 2.
                poseNormal.transform(modelNormal, worldNormal).normalize();

                // Alpha is fixed at 255, and V is stored flipped relative to what the buffer
                // receives, so a stored 0.25 is written as 0.75.
                buffer.m_5483_(worldPosition.x, worldPosition.y, worldPosition.z)
                    .m_6122_(red, green, blue, 255)
                    .m_7421_(vertices[offset + 6], 1.0F - vertices[offset + 7])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(packedLight)
                    .m_5601_(worldNormal.x, worldNormal.y, worldNormal.z)
                    .m_5752_();
            }
        }
    }

    private static int colorChannel(float factor) {
        // Rounds, then clamps to 0..255. For example, 0.5 becomes 128 and 1.2 becomes 255.
        return Math.max(0, Math.min(255, Math.round(factor * 255.0F)));
    }

    private Rig load() {
        // Once a rig exists, it is returned without taking the lock.
        if (rig != null) {
            return rig;
        }
        if (loadFailed) {
            return null;
        }
        synchronized (this) {
            // Checked again under the lock, so two callers that both pass the first check build
            // the Rig only once.
            if (rig != null) {
                return rig;
            }
            try {
                rig = new Rig(readJson(geometryResource), readJson(animationResource));
                return rig;
            } catch (RuntimeException exception) {
                loadFailed = true;
                return null;
            }
        }
    }

    private JsonObject readJson(ResourceLocation location) {
        // The reader from m_215597_ is closed by try-with-resources, and the document root must be
        // a JSON object.
        try (BufferedReader reader = Minecraft.m_91087_().m_91098_().m_215597_(location)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to load native rig resource " + location, exception);
        }
    }

    /**
     * Reads 16 consecutive floats from offset in the order JOML's Matrix4f constructor takes them,
     * which is column-major, so each run of four values forms one column.
     */
    private static Matrix4f readMatrix(JsonArray values, int offset) {
        return new Matrix4f(
            values.get(offset).getAsFloat(), values.get(offset + 1).getAsFloat(),
            values.get(offset + 2).getAsFloat(), values.get(offset + 3).getAsFloat(),
            values.get(offset + 4).getAsFloat(), values.get(offset + 5).getAsFloat(),
            values.get(offset + 6).getAsFloat(), values.get(offset + 7).getAsFloat(),
            values.get(offset + 8).getAsFloat(), values.get(offset + 9).getAsFloat(),
            values.get(offset + 10).getAsFloat(), values.get(offset + 11).getAsFloat(),
            values.get(offset + 12).getAsFloat(), values.get(offset + 13).getAsFloat(),
            values.get(offset + 14).getAsFloat(), values.get(offset + 15).getAsFloat()
        );
    }

    /**
     * The order of bones in the geometry file defines the joint indices. The identity frame and
     * every clip frame hold one matrix per bone in that order.
     */
    private static final class Rig {
        private final List<Bone> bones = new ArrayList<>();
        private final Map<String, Clip> clips = new HashMap<>();
        private final Frame identity;

        private Rig(JsonObject geometryDocument, JsonObject animationDocument) {
            // Only the first entry of minecraft:geometry is used.
            JsonObject geometry = geometryDocument.getAsJsonArray("minecraft:geometry")
                .get(0)
                .getAsJsonObject();
            JsonArray entries = geometry.getAsJsonArray("bones");
            for (int index = 0; index < entries.size(); index++) {
                bones.add(new Bone(entries.get(index).getAsJsonObject(), index));
            }
            Matrix4f[] identityMatrices = new Matrix4f[bones.size()];
            for (int index = 0; index < identityMatrices.length; index++) {
                identityMatrices[index] = new Matrix4f();
            }
            // Identity matrices leave vertices where they are, giving the unposed mesh used when
            // no clip is found.
            identity = makeFrame(0.0F, identityMatrices);

            JsonObject animations = animationDocument.getAsJsonObject("animations");
            for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
                // The keys are the clip names render looks up. Each clip is parsed with the bone
                // count, so every frame has one matrix per bone.
                clips.put(entry.getKey(), new Clip(entry.getValue().getAsJsonObject(), bones.size()));
            }
        }
    }

    private static final class Bone {
        private final float[] vertices;

        private Bone(JsonObject object, int boneIndex) {
            // A bone without poly_mesh gets an empty array and draws nothing.
            vertices = object.has("poly_mesh")
                ? unpackVertices(object.getAsJsonObject("poly_mesh"), boneIndex)
                : new float[0];
        }

        private static float[] unpackVertices(JsonObject mesh, int boneIndex) {
            JsonArray positions = mesh.getAsJsonArray("positions");
            JsonArray normals = mesh.getAsJsonArray("normals");
            JsonArray uvs = mesh.getAsJsonArray("uvs");
            JsonArray joints = mesh.getAsJsonArray("joints");
            JsonArray weights = mesh.getAsJsonArray("weights");
            JsonArray polygons = mesh.getAsJsonArray("polys");
            // Every polygon yields exactly four corners, so the array is sized up front. For
            // example, 10 polys give 10 * 4 * 16 = 640 floats.
            float[] result = new float[polygons.size() * 4 * VERTEX_STRIDE];
            int output = 0;
            for (JsonElement polygonElement : polygons) {
                JsonArray polygon = polygonElement.getAsJsonArray();
                for (int corner = 0; corner < 4; corner++) {
                    // Corner 3 reuses the entry at index 2, so each output quad is built from the
                    // polygon's first three index triples. A triangle therefore becomes a quad
                    // with a repeated last corner.
                    JsonArray indices = polygon.get(Math.min(corner, 2)).getAsJsonArray();
                    int positionIndex = indices.get(0).getAsInt();
                    int normalIndex = indices.get(1).getAsInt();
                    int uvIndex = indices.get(2).getAsInt();
                    // Positions and normals hold 3 floats per index and uvs hold 2. For example,
                    // position index 5 reads floats 15 to 17.
                    int position = positionIndex * 3;
                    int normal = normalIndex * 3;
                    int uv = uvIndex * 2;

                    result[output++] = positions.get(position).getAsFloat();
                    result[output++] = positions.get(position + 1).getAsFloat();
                    result[output++] = positions.get(position + 2).getAsFloat();
                    result[output++] = normals.get(normal).getAsFloat();
                    result[output++] = normals.get(normal + 1).getAsFloat();
                    result[output++] = normals.get(normal + 2).getAsFloat();
                    result[output++] = uvs.get(uv).getAsFloat();
                    result[output++] = uvs.get(uv + 1).getAsFloat();

                    // Joints and weights are indexed by position, four per position, so position
                    // index 5 reads entries 20 to 23.
                    if (joints != null && weights != null) {
                        int skin = positionIndex * 4;
                        for (int influence = 0; influence < 4; influence++) {
                            result[output++] = joints.get(skin + influence).getAsFloat();
                        }
                        for (int influence = 0; influence < 4; influence++) {
                            result[output++] = weights.get(skin + influence).getAsFloat();
                        }
                    } else {
                        // Without skin arrays, each corner is bound fully to its own bone with
                        // weight 1 in the first slot. The zero weights in the other slots are
                        // skipped at render time.
                        result[output++] = boneIndex;
                        result[output++] = boneIndex;
                        result[output++] = boneIndex;
                        result[output++] = boneIndex;
                        result[output++] = 1.0F;
                        result[output++] = 0.0F;
                        result[output++] = 0.0F;
                        result[output++] = 0.0F;
                    }
                }
            }
            return result;
        }
    }

    private static final class Clip {
        private final float length;
        private final boolean loop;
        private final List<Frame> frames = new ArrayList<>();

        private Clip(JsonObject object, int boneCount) {
            // Clamped to at least 0.001, so the modulo divisor in sample is at least 10 and never
            // zero.
            length = Math.max(0.001F, object.get("animation_length").getAsFloat());
            // A clip loops only when "loop" is present and true.
            loop = object.has("loop") && object.get("loop").getAsBoolean();
            JsonArray frameEntries = object.getAsJsonArray("frames");
            // A clip without "frames" stays empty, and sample then returns a frame with no
            // matrices.
            if (frameEntries == null) {
                return;
            }
            for (JsonElement element : frameEntries) {
                JsonObject frameObject = element.getAsJsonObject();
                JsonArray values = frameObject.getAsJsonArray("matrices");
                Matrix4f[] matrices = new Matrix4f[boneCount];
                for (int bone = 0; bone < boneCount; bone++) {
                    // Matrices are stored flat, 16 floats per bone in bone order.
                    matrices[bone] = readMatrix(values, bone * 16);
                }
                // sample scans frames in file order, so it expects their times to ascend.
                frames.add(makeFrame(frameObject.get("time").getAsFloat(), matrices));
            }
        }

        private Frame sample(float seconds) {
            if (frames.isEmpty()) {
                return makeFrame(0.0F, new Matrix4f[0]);
            }
            float time = loop
                ? Math.floorMod((long) (seconds * 10000.0F), (long) (length * 10000.0F)) / 10000.0F
                : Math.min(seconds, length);
            Frame first = frames.get(0);
            // A single frame, or any time at or before the first frame, returns the first frame.
            if (frames.size() == 1 || time <= first.time) {
                return first;
            }
            Frame previous = first;
            for (int index = 1; index < frames.size(); index++) {
                Frame next = frames.get(index);
                if (time <= next.time) {
                    // Picks whichever bracketing frame is nearer. For example, frames at 0.0 and
                    // 0.5 with time 0.3 give progress 0.6, so the later frame is returned. The
                    // 0.00001 floor avoids dividing by zero when two frames share a time.
                    float progress = (time - previous.time) / Math.max(0.00001F, next.time - previous.time);
                    // Snap to the nearest authored frame instead of interpolating.
                    return progress < 0.5F ? previous : next;
                }
                previous = next;
            }
            // Times past the last frame hold the last frame.
            return previous;
        }
    }

    /**
     * normalMatrices holds, for each bone, the inverse transpose of that bone matrix's upper 3x3,
     * which render uses on normals.
     */
    private record Frame(float time, Matrix4f[] matrices, Matrix3f[] normalMatrices) {}

    private static Frame makeFrame(float time, Matrix4f[] matrices) {
        Matrix3f[] normalMatrices = new Matrix3f[matrices.length];
        for (int index = 0; index < matrices.length; index++) {
            // The inverse transpose keeps normals perpendicular to their surfaces when a bone
            // matrix scales unevenly.
            normalMatrices[index] = new Matrix3f(matrices[index]).invert().transpose();
        }
        return new Frame(time, matrices, normalMatrices);
    }
}
