/*
 * Keeps a client-only map from block position to crack data. set() fills it, tick() prunes it and
 * render() draws it each frame. tick() advances a private clock, and the pruning work runs only on
 * every 20th tick. For each cracked block within 64 blocks of the camera, render() draws two
 * camera-relative textured quads, one on each side of the block. They lie in planes chosen by the
 * stored axis, with a texture chosen by stage.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Glass cracks, drawn as textured quads on both sides of a block. Cracks expire 12000 ticks after
 *  they were last set, blocks that are no longer glass lose theirs, and set() keeps the strongest
 *  stage per block. */
public final class ClientCracks {

    /**
     * Indexed by stage - 1; render clamps the stage to at most 3.
     */
    private static final ResourceLocation[] TEXTURES = {
            GhostPigMod.id("textures/misc/glass_crack_1.png"),
            GhostPigMod.id("textures/misc/glass_crack_2.png"),
            GhostPigMod.id("textures/misc/glass_crack_3.png") };
    /** block -> { stage, axis (0 plane normal x / 1 plane normal z), clock when last set } */
    private static final Map<BlockPos, int[]> CRACKS = new HashMap<>();
    /**
     * Only tick() advances the clock; entries record it for expiry.
     */
    private static int clock;

    private ClientCracks() {
    }

    /**
     * A stage of 0 or less removes the entry. Otherwise the stored stage only grows (set 2 then 1
     * keeps 2), while the axis and time always take the latest call.
     */
    public static void set(BlockPos pos, int stage, int axis) {
        if (stage <= 0) {
            CRACKS.remove(pos);
            return;
        }
        int[] old = CRACKS.get(pos);
        CRACKS.put(pos.m_7949_(), new int[] { Math.max(stage, old == null ? 0 : old[0]), axis, clock });
    }

    public static void reset() {
        CRACKS.clear();
    }

    public static void tick(Minecraft mc) {
        clock++;
        // The clock advances even without a level. Pruning runs once per 20 ticks, so entries can
        // outlive the 12000-tick limit by up to 19 ticks.
        if (mc.f_91073_ == null || clock % 20 != 0) {
            return;
        }
        CRACKS.entrySet().removeIf(e -> !GhostPigEntity.isGlass(mc.f_91073_.m_8055_(e.getKey()))
                || clock - e.getValue()[2] > 12000);
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, Camera camera) {
        Minecraft mc = Minecraft.m_91087_();
        if (CRACKS.isEmpty() || mc.f_91073_ == null) {
            return;
        }
        Vec3 cam = camera.m_90583_();
        Matrix4f m = pose.m_85850_().m_252922_();
        for (Map.Entry<BlockPos, int[]> e : CRACKS.entrySet()) {
            BlockPos pos = e.getKey();
            // The result is compared with 64 squared, so blocks beyond 64 are skipped.
            if (pos.m_203193_(cam) > 64 * 64) {
                continue;
            }
            BlockState state = mc.f_91073_.m_8055_(pos);
            int[] d = e.getValue();
            // Stored stages are at least 1, so stage - 1 is a valid index.
            int stage = Math.min(3, d[0]);
            boolean x = d[1] == 0;
            // Bars and panes get planes close to their thin middle; full blocks just outside their faces.
            boolean iron = state.m_60734_() instanceof IronBarsBlock;
            // The offset is from the block centre. 0.07 puts the planes at 0.43 and 0.57; 0.503
            // puts them at -0.003 and 1.003.
            float off = iron ? 0.07f : 0.503f;
            int light = LevelRenderer.m_109541_(mc.f_91073_, pos);
            // The buffer is fetched per block because each stage has its own texture.
            VertexConsumer c = buffers.m_6299_(RenderType.m_110473_(TEXTURES[stage - 1]));
            // Camera-relative floats keep precision near the viewer.
            float px = (float) (pos.m_123341_() - cam.f_82479_);
            float py = (float) (pos.m_123342_() - cam.f_82480_);
            float pz = (float) (pos.m_123343_() - cam.f_82481_);
            // Side -1 and +1 give the two planes, and the normal points out along the side.
            for (int side = -1; side <= 1; side += 2) {
                float plane = 0.5f + side * off;
                if (x) {
                    quad(c, m, px + plane, py, pz, px + plane, py, pz + 1, px + plane, py + 1, pz + 1,
                            px + plane, py + 1, pz, side, 0, light);
                } else {
                    quad(c, m, px, py, pz + plane, px + 1, py, pz + plane, px + 1, py + 1, pz + plane,
                            px, py + 1, pz + plane, 0, side, light);
                }
            }
        }
    }

    private static void quad(VertexConsumer c, Matrix4f m, float ax, float ay, float az, float bx, float by,
            float bz, float cx, float cy, float cz, float dx, float dy, float dz, float nx, float nz,
            int light) {
        // v is 1 on the lower edge and 0 on the upper, with u running from a to b.
        vertex(c, m, ax, ay, az, 0, 1, nx, nz, light);
        vertex(c, m, bx, by, bz, 1, 1, nx, nz, light);
        vertex(c, m, cx, cy, cz, 1, 0, nx, nz, light);
        vertex(c, m, dx, dy, dz, 0, 0, nx, nz, light);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, float x, float y, float z, float u, float v,
            float nx, float nz, int light) {
        Vector3f p = m.transformPosition(x, y, z, new Vector3f());
        // Opaque white tint, no overlay, the block's light, and a normal with zero y.
        c.m_5954_(p.x(), p.y(), p.z(), 1f, 1f, 1f, 1f, u, v, OverlayTexture.f_118083_, light, nx, 0f, nz);
    }
}
