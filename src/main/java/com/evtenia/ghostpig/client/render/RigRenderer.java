/*
 * Shared machinery for entity renderers drawn from a named rig. puppet() keeps one Puppet per
 * entity in its anim-state view and replaces it when the rig name or RigStore generation no longer
 * matches. loose() builds puppets that no entity owns, lookAround() turns the head bone, and
 * draw() and drawLit() emit the skinned quads. Drawing reads the animator's position and normal
 * arrays as they stand, so callers animate, solve and skin first. Per-bone light lives in the
 * puppet's lights array: draw() fills it with one value, while callers of drawLit() set it
 * themselves beforehand.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.ghostpig.client.rig.Animator;
import com.evtenia.ghostpig.client.rig.EyeTracker;
import com.evtenia.ghostpig.client.rig.Rig;
import com.evtenia.ghostpig.client.rig.RigStore;
import com.evtenia.ghostpig.common.anim.Animated;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The shared base of the rigged renderers — one animator per entity, its skinned quads drawn bone by bone.
 *
 * <p>Positions and normals are three floats a vertex, four vertices a quad, and the quads are bone-ordered,
 * so every bone can be drawn at its own packed light from {@link Puppet#lights}.
 */
public abstract class RigRenderer<T extends LivingEntity & Animated> extends EntityRenderer<T> {

    /**
     * This is the rig used by the one-argument puppet(entity).
     */
    private final String rigName;
    /**
     * Decides whether puppets made by puppet() get an EyeTracker; loose() takes its own flag
     * instead.
     */
    private final boolean eyes;

    protected RigRenderer(EntityRendererProvider.Context context, String rigName, boolean eyes) {
        super(context);
        this.rigName = rigName;
        this.eyes = eyes;
    }

    /**
     * One entity's animator on one rig. Rebuilt when the store's generation changes.
     */
    protected static final class Puppet {
        /**
         * The store generation at build time, compared with the current one to detect a reload.
         */
        final int generation;
        final String rig;
        final Animator animator;
        @Nullable
        final EyeTracker eyes;
        /**
         * Holds one packed light per bone, indexed like the rig's bones; drawLit() only reads it.
         */
        final int[] lights;
        /**
         * The index returned by bone("head"), which is the bone lookAround() turns.
         */
        final int head;

        float fade;

        private Puppet(int generation, String rig, RigStore.Entry entry, boolean eyes) {
            this.generation = generation;
            this.rig = rig;
            this.animator = new Animator(entry.rig(), entry.clips());
            this.eyes = eyes ? new EyeTracker(entry.rig()) : null;
            this.lights = new int[entry.rig().bones()];
            this.head = entry.rig().bone("head");
        }
    }

    /**
     * A puppet that belongs to no entity.
     */
    @Nullable
    static Puppet loose(String rigName, boolean eyes) {
        var entry = RigStore.INSTANCE.get(rigName);
        // The result is not cached here. The caller keeps it and checks its generation, as
        // PigCrossRenderer does.
        return entry == null ? null : new Puppet(RigStore.INSTANCE.generation(), rigName, entry, eyes);
    }

    /**
     * @return the entity's puppet on this renderer's rig, or null if the rig is not loaded
     */
    @Nullable
    protected Puppet puppet(T entity) {
        return puppet(entity, rigName);
    }

    @Nullable
    protected Puppet puppet(T entity, String rigName) {
        var entry = RigStore.INSTANCE.get(rigName);
        // With no rig under this name, null is returned before the entity's view is touched, so an
        // existing puppet survives until the rig loads.
        if (entry == null) return null;
        int generation = RigStore.INSTANCE.generation();
        var held = entity.animState().view();
        // The held puppet is reused only if it is a Puppet from the current generation on the same
        // rig name. Asking for a different rig name through this overload builds a new puppet with
        // a fresh Animator.
        if (held instanceof Puppet puppet && puppet.generation == generation && puppet.rig.equals(rigName))
            return puppet;

        var puppet = new Puppet(generation, rigName, entry, eyes);
        // The puppet is stored on the entity so the next frame finds it. The view holds one
        // puppet, so it is replaced rather than added to.
        entity.animState().view(puppet);
        return puppet;
    }

    /**
     * Turns the head bone toward the entity's head yaw relative to the body and its pitch, clamped to
     * 60 and 35 degrees and scaled by {@code eyesShare}.
     */
    protected static void lookAround(Puppet puppet, LivingEntity entity, float partialTick, float bodyYaw,
                                     float eyesShare) {
        // Head yaw is taken relative to the body before clamping. For example, a head yaw of 100
        // against a body yaw of 20 gives 80, which clamps to 60; at eyesShare 0.7 this passes -60
        // × π/180 × 0.7 ≈ -0.733 radians.
        float yaw = Mth.m_14177_(Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - bodyYaw);
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        // Both angles are negated and passed pitch first, then yaw, with the third angle 0.
        puppet.animator.turn(puppet.head,
                -Mth.m_14036_(pitch, -35.0F, 35.0F) * (float) (Math.PI / 180.0) * eyesShare,
                -Mth.m_14036_(yaw, -60.0F, 60.0F) * (float) (Math.PI / 180.0) * eyesShare, 0.0F);
    }

    /**
     * Draws the posed surface with every bone at the same light.
     *
     * @param light the packed light used for every bone
     */
    protected static void draw(Puppet puppet, PoseStack.Pose pose, VertexConsumer consumer,
                               int light, int overlay, float alpha) {
        // This overwrites any per-bone lights that an earlier caller of drawLit() set on this
        // puppet.
        Arrays.fill(puppet.lights, light);
        drawLit(puppet, pose, consumer, overlay, 1.0F, 1.0F, 1.0F, alpha);
    }

    /**
     * Draws the posed surface, each bone at its own light from {@link Puppet#lights}, tinted by the given colour.
     */
    protected static void drawLit(Puppet puppet, PoseStack.Pose pose, VertexConsumer consumer,
                                  int overlay, float red, float green, float blue, float alpha) {
        Rig rig = puppet.animator.rig();
        var vertices = puppet.animator.positions;
        var normals = puppet.animator.normals;
        var uvs = rig.uvs;
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // The matrix entries are read once into locals, so the per-vertex loop below does not call
        // the getters again.
        float m00 = matrix.m00();
        float m01 = matrix.m01();
        float m02 = matrix.m02();
        float m10 = matrix.m10();
        float m11 = matrix.m11();
        float m12 = matrix.m12();
        float m20 = matrix.m20();
        float m21 = matrix.m21();
        float m22 = matrix.m22();
        float m30 = matrix.m30();
        float m31 = matrix.m31();
        float m32 = matrix.m32();
        float n00 = normal.m00();
        float n01 = normal.m01();
        float n02 = normal.m02();
        float n10 = normal.m10();
        float n11 = normal.m11();
        float n12 = normal.m12();
        float n20 = normal.m20();
        float n21 = normal.m21();
        float n22 = normal.m22();

        for (int bone = 0; bone < rig.bones(); bone++) {
            int first = rig.firstQuad[bone];
            int last = first + rig.quadCount[bone];
            int light = puppet.lights[bone];
            for (int quad = first; quad < last; quad++) {
                for (int corner = 0; corner < 4; corner++) {
                    // Uses the same packing as the class doc: 12 floats per quad for positions and
                    // normals, and 8 for uvs.
                    int v = quad * 12 + corner * 3;
                    int uv = quad * 8 + corner * 2;
                    float nx = normals[v], ny = normals[v + 1], nz = normals[v + 2];
                    // Normals are rotated by the 3x3 matrix without translation, while positions
                    // below also add the m30 to m32 column.
                    float wx = n00 * nx + n10 * ny + n20 * nz;
                    float wy = n01 * nx + n11 * ny + n21 * nz;
                    float wz = n02 * nx + n12 * ny + n22 * nz;
                    float px = vertices[v], py = vertices[v + 1], pz = vertices[v + 2];
                    // Every vertex of a bone carries that bone's light and the same tint and
                    // overlay.
                    consumer.m_5954_(
                            m00 * px + m10 * py + m20 * pz + m30,
                            m01 * px + m11 * py + m21 * pz + m31,
                            m02 * px + m12 * py + m22 * pz + m32,
                            red, green, blue, alpha, uvs[uv], uvs[uv + 1],
                            overlay, light, wx, wy, wz);
                }
            }
        }
    }
}
