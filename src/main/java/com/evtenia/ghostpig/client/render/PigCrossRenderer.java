/*
 * Renders each pig cross block entity as a rig puppet looping the "hang" clip, turned to the
 * block's facing, with hidden bones skipped. Puppets are cached per block entity in a weak map and
 * rebuilt whenever RigStore's generation moves on, so a reloaded rig replaces the stale one. If
 * the rig is not loaded, nothing is drawn. Each frame animates, solves and skins, in that order,
 * before draw() transforms every quad corner by the current pose and writes it to the buffer.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.rig.Rig;
import com.evtenia.ghostpig.client.rig.RigStore;
import com.evtenia.ghostpig.common.anim.AnimState;
import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the pig cross as a hanging rig puppet turned to the block's facing. The note bone is hidden once
 * taken, the pig bone once the cross is bare.
 */
public class PigCrossRenderer implements BlockEntityRenderer<PigCrossBlockEntity> {

    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/pig_cross.png");

    /** One cross's puppet and animation state, rebuilt when the rig store's generation changes. */
    private static final class Hung {
        final RigRenderer.Puppet puppet;
        final AnimState state = new AnimState();
        /**
         * These bone indices are looked up once per rebuild, and draw() compares each bone index
         * in its loop against them.
         */
        final int note;
        final int pig;

        Hung(RigRenderer.Puppet puppet) {
            this.puppet = puppet;
            this.note = puppet.animator.rig().bone("note");
            this.pig = puppet.animator.rig().bone("pig");
        }
    }

    /**
     * Weak keys let the puppet of a block entity that is no longer referenced be dropped without
     * explicit cleanup.
     */
    private final Map<PigCrossBlockEntity, Hung> puppets = new WeakHashMap<>();

    public PigCrossRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(PigCrossBlockEntity cross, float partialTick, PoseStack poses, MultiBufferSource buffers,
                        int light, int overlay) {
        var hung = puppets.get(cross);
        // A generation change means the store was reloaded, so the old puppet's bone layout and
        // indices may no longer match.
        if (hung == null || hung.puppet.generation != RigStore.INSTANCE.generation()) {
            var puppet = RigRenderer.loose("pig_cross", false);
            // With the rig missing, this frame is skipped. Nothing new is cached, so the lookup is
            // retried next frame.
            if (puppet == null) return;
            hung = new Hung(puppet);
            puppets.put(cross, hung);
        }

        BlockPos at = cross.m_58899_();
        // Time is the level's game time modulo 24000, plus partialTick, plus 0 to 255 taken from
        // the position hash. At game time 24100, with a hash low byte of 7 and partialTick 0.5,
        // this gives 100 + 0.5 + 7 = 107.5. Without a level, the base is 0.
        float time = (cross.m_58904_() == null ? 0L : cross.m_58904_().m_46467_() % 24000L)
                + partialTick + (at.hashCode() & 0xff); // offset by position so neighbouring crosses swing out of step
        // draw() reads the animator's positions and normals as they stand after these three steps,
        // so the order matters.
        hung.puppet.animator.animate(hung.state, time, "hang", null);
        hung.puppet.animator.solve();
        hung.puppet.animator.skin();

        // A block state without the facing property is drawn facing NORTH.
        Direction facing = cross.m_58900_().m_61138_(PigCrossBlock.f_54117_)
                ? cross.m_58900_().m_61143_(PigCrossBlock.f_54117_) : Direction.NORTH;

        poses.m_85836_();
        // The cross is moved to the block's horizontal centre before rotating, so it turns about
        // its own middle rather than a corner.
        poses.m_252880_(0.5F, 0.0F, 0.5F);
        // The turn is 180 minus the facing's angle: an angle of 90 gives 90 degrees, and 0 gives
        // 180.
        poses.m_252781_(Axis.f_252436_.m_252977_(180.0F - facing.m_122435_()));
        draw(hung, cross.isTaken(), cross.isBare(), poses.m_85850_(), buffers.m_6299_(RenderType.m_110458_(TEXTURE)), light);
        poses.m_85849_();
    }

    private static void draw(Hung hung, boolean taken, boolean bare, PoseStack.Pose pose,
                             VertexConsumer consumer, int light) {
        var puppet = hung.puppet;
        Rig rig = puppet.animator.rig();
        var positions = puppet.animator.positions;
        var normals = puppet.animator.normals;
        var uvs = rig.uvs;
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        for (int bone = 0; bone < rig.bones(); bone++) {
            // Both bones can be skipped at once when the cross is both taken and bare.
            if (taken && bone == hung.note) continue;
            if (bare && bone == hung.pig) continue;
            int first = rig.firstQuad[bone];
            for (int quad = first; quad < first + rig.quadCount[bone]; quad++) {
                for (int corner = 0; corner < 4; corner++) {
                    // Positions and normals use 12 floats per quad (4 corners × xyz), and uvs use
                    // 8. For example, corner 2 of quad 5 reads floats 66 to 68 and uvs 44 to 45.
                    int v = quad * 12 + corner * 3;
                    int uv = quad * 8 + corner * 2;
                    float nx = normals[v], ny = normals[v + 1], nz = normals[v + 2];
                    float px = positions[v], py = positions[v + 1], pz = positions[v + 2];
                    // Positions go through the 4x4 pose matrix with w taken as 1, and normals
                    // through the 3x3 normal matrix. Colour is white and every bone shares one
                    // light, unlike RigRenderer.drawLit.
                    consumer.m_5954_(
                            matrix.m00() * px + matrix.m10() * py + matrix.m20() * pz + matrix.m30(),
                            matrix.m01() * px + matrix.m11() * py + matrix.m21() * pz + matrix.m31(),
                            matrix.m02() * px + matrix.m12() * py + matrix.m22() * pz + matrix.m32(),
                            1.0F, 1.0F, 1.0F, 1.0F,
                            uvs[uv], uvs[uv + 1], OverlayTexture.f_118083_, light,
                            normal.m00() * nx + normal.m10() * ny + normal.m20() * nz,
                            normal.m01() * nx + normal.m11() * ny + normal.m21() * nz,
                            normal.m02() * nx + normal.m12() * ny + normal.m22() * nz);
                }
            }
        }
    }

    @Override
    public boolean m_5932_(PigCrossBlockEntity cross) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 96;
    }
}
