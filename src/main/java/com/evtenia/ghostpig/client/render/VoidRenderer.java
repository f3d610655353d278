/*
 * Draws what ClientEvents hands it at each stage of the frame, once the entities are drawn: the
 * hallucination figures (Hallucination.render, which checks its own state), and while the void
 * dream runs, its visions. Rig visions get a puppet of their own, cached in Vision.puppet and
 * rebuilt on a rig reload, animated on the dream's clock with their loop and drawn translucent,
 * tinted and full bright; hollows are glowing figures; the farm, eyes, fire and light are plain
 * coloured quads turned to the viewer. Nothing of the dream shows in ghost photos that hide
 * visions, and a glitching vision jerks sideways for its frame.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.Hallucination;
import com.evtenia.ghostpig.client.PhotoCapture;
import com.evtenia.ghostpig.client.VoidDream;
import com.evtenia.ghostpig.client.rig.RigStore;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class VoidRenderer {
    private static final int FULL_BRIGHT = LightTexture.m_109885_(15, 15);

    private VoidRenderer() {}

    public static void stage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        PoseStack poses = event.getPoseStack();
        Hallucination.render(poses, buffers, event.getCamera(), event.getPartialTick());
        if (VoidDream.active() && !PhotoCapture.hidesVisions()) {
            Vec3 cam = event.getCamera().m_90583_();
            float time = VoidDream.ticks() + event.getPartialTick();
            for (VoidDream.Vision v : VoidDream.VISIONS) {
                float alpha = v.alpha(time);
                if (alpha <= 0f) continue;
                double x = v.x - cam.f_82479_, y = v.y - cam.f_82480_, z = v.z - cam.f_82481_;
                // A glitch frame throws the vision up to a quarter block sideways.
                if (v.glitching(time)) x += ((v.salt + (int) time) % 7 - 3) * 0.08;
                switch (v.kind) {
                    case RIG, RUSH -> rig(v, poses, buffers, x, y, z, time, alpha);
                    case HOLLOW -> Hollows.draw(poses, buffers, x, y, z, v.yaw, 0f, 0f, alpha, FULL_BRIGHT, true);
                    default -> glow(v, poses.m_85850_().m_252922_(), buffers.m_6299_(RenderType.m_110502_()),
                            (float) x, (float) y, (float) z, time, alpha);
                }
            }
        }
        buffers.m_109911_();
    }

    private static void rig(VoidDream.Vision v, PoseStack poses, MultiBufferSource buffers,
                            double x, double y, double z, float time, float alpha) {
        RigRenderer.Puppet puppet = v.puppet instanceof RigRenderer.Puppet held
                && held.generation == RigStore.INSTANCE.generation() ? held : RigRenderer.loose(v.rig, false);
        if (puppet == null) return;
        v.puppet = puppet;
        puppet.animator.animate(v.state, time, v.loop, null);
        puppet.animator.solve();
        puppet.animator.skin();
        Arrays.fill(puppet.lights, FULL_BRIGHT);
        poses.m_85836_();
        poses.m_85837_(x, y, z);
        poses.m_252781_(Axis.f_252436_.m_252977_(180f - v.yaw));
        RigRenderer.drawLit(puppet, poses.m_85850_(),
                buffers.m_6299_(RenderType.m_110473_(GhostPigMod.id("textures/entity/" + v.rig + ".png"))),
                OverlayTexture.f_118083_, v.red, v.green, v.blue, alpha);
        poses.m_85849_();
    }

    /** The farm's dark barn, a pair of eyes, a flickering fire or the swelling light. */
    private static void glow(VoidDream.Vision v, Matrix4f m, VertexConsumer c, float x, float y, float z,
                             float time, float alpha) {
        switch (v.kind) {
            case FARM -> {
                quad(c, m, x, y + 2f, z, 3.5f, 2f, v.red, v.green, v.blue, alpha);
                quad(c, m, x, y + 4.6f, z, 2.4f, 0.6f, v.red, v.green, v.blue, alpha);
            }
            case EYES -> {
                // The pair sits side by side, across the line of sight.
                float length = Math.max(0.001f, Mth.m_14116_(x * x + z * z));
                float sx = -z / length * 0.11f, sz = x / length * 0.11f;
                quad(c, m, x - sx, y, z - sz, 0.05f, 0.035f, v.red, v.green, v.blue, alpha);
                quad(c, m, x + sx, y, z + sz, 0.05f, 0.035f, v.red, v.green, v.blue, alpha);
            }
            case FIRE -> {
                for (int k = 0; k < 3; k++) {
                    float high = 0.9f + 0.35f * Mth.m_14031_(time * 0.9f + k * 2.1f + v.salt);
                    quad(c, m, x, y + high / 2f, z, 0.45f - k * 0.12f, high / 2f,
                            v.red, Math.min(1f, v.green + 0.25f * k), v.blue, alpha * (0.8f - 0.2f * k));
                }
            }
            default -> {
                float wide = 0.4f + (time - v.from) * 0.02f;
                quad(c, m, x, y, z, wide, 40f, v.red, v.green, v.blue, alpha * 0.5f);
            }
        }
    }

    /** A rectangle standing upright at (x, y, z), turned to face the viewer at the origin. */
    private static void quad(VertexConsumer c, Matrix4f m, float x, float y, float z, float halfWide, float halfHigh,
                             float red, float green, float blue, float alpha) {
        float length = Math.max(0.001f, Mth.m_14116_(x * x + z * z));
        float rx = -z / length * halfWide, rz = x / length * halfWide;
        vertex(c, m, x - rx, y - halfHigh, z - rz, red, green, blue, alpha);
        vertex(c, m, x + rx, y - halfHigh, z + rz, red, green, blue, alpha);
        vertex(c, m, x + rx, y + halfHigh, z + rz, red, green, blue, alpha);
        vertex(c, m, x - rx, y + halfHigh, z - rz, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer c, Matrix4f m, float x, float y, float z,
                               float red, float green, float blue, float alpha) {
        Vector3f p = m.transformPosition(x, y, z, new Vector3f());
        c.m_5954_(p.x(), p.y(), p.z(), red, green, blue, alpha, 0f, 0f, OverlayTexture.f_118083_, FULL_BRIGHT, 0f, 1f, 0f);
    }
}
