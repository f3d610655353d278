/*
 * Draws the cultist from the "cultist" rig, scaled like its hitbox (twice a person, more when
 * big). The torch bone is shrunk away while the cultist carries none, and while it does, the
 * world-space tip of the torch is written back to the entity, whose client tick spawns the
 * flames there. The head follows the look direction unless the cultist is dying; the death clip
 * plays out without the vanilla tip-over.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.PhotoCapture;
import com.evtenia.ghostpig.common.entity.CultistEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class CultistRenderer extends RigRenderer<CultistEntity> {
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/cultist.png");

    public CultistRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, "cultist", false);
        f_114477_ = 0.5f * CultistEntity.SCALE;
    }

    @Override
    public ResourceLocation m_5478_(CultistEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(CultistEntity entity, Frustum frustum, double x, double y, double z) {
        return entity.m_6000_(x, y, z) && frustum.m_113029_(entity.m_6921_().m_82400_(1.0));
    }

    @Override
    public void m_7392_(CultistEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (PhotoCapture.hides(entity)) return;
        Puppet puppet = puppet(entity);
        if (puppet == null) return;

        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        float scale = CultistEntity.SCALE * (entity.isBig() ? CultistEntity.BIG_SCALE : 1f);
        puppet.animator.animate(entity.animState(), entity.f_19797_ + partialTick, entity.mainLoop(), null);
        if (!entity.m_21224_()) lookAround(puppet, entity, partialTick, yaw, 0.8f);
        int torch = puppet.animator.rig().bone("torch");
        // Without a torch the bone (and any flame under it) collapses to nothing.
        if (!entity.hasTorch()) puppet.animator.grow(torch, 0f, 0f, 0f);
        puppet.animator.solve();
        puppet.animator.skin();
        entity.torchTip = entity.hasTorch() ? tip(puppet, torch, entity, partialTick, yaw, scale) : null;

        int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0f),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        poseStack.m_85841_(scale, scale, scale);
        draw(puppet, poseStack.m_85850_(), buffer.m_6299_(RenderType.m_110458_(TEXTURE)), packedLight, overlay, 1f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Where the torch's tip is in the world: the "torch_tip" bone's pivot if the rig has one, else
     * the torch bone's, carried through its bone matrix and the same turn and scale as the draw.
     */
    private static Vec3 tip(Puppet puppet, int torch, CultistEntity entity, float partialTick, float yaw, float scale) {
        int bone = puppet.animator.rig().bone("torch_tip");
        if (bone < 0) bone = torch;
        if (bone < 0) return null;
        float[] m = puppet.animator.matrices();
        float[] p = puppet.animator.rig().pivots;
        int i = bone * 12;
        float px = p[bone * 3], py = p[bone * 3 + 1], pz = p[bone * 3 + 2];
        float x = (m[i] * px + m[i + 1] * py + m[i + 2] * pz + m[i + 3]) * scale;
        float y = (m[i + 4] * px + m[i + 5] * py + m[i + 6] * pz + m[i + 7]) * scale;
        float z = (m[i + 8] * px + m[i + 9] * py + m[i + 10] * pz + m[i + 11]) * scale;
        // The same turn as the draw: 180 - yaw degrees about Y.
        float angle = (180f - yaw) * (float) (Math.PI / 180.0);
        float cos = Mth.m_14089_(angle), sin = Mth.m_14031_(angle);
        return entity.m_20318_(partialTick).m_82520_(x * cos + z * sin, y, -x * sin + z * cos);
    }
}
