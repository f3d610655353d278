/*
 * Draws the bleeding pig from a rigged puppet supplied by RigRenderer. Each frame the puppet is
 * posed from the entity's animation state and time, may be turned by lookAround, and is then
 * solved and skinned. It is drawn with one texture under a yaw rotation, plus a tip-over roll
 * while f_20919_ is positive. Nothing is drawn when PhotoCapture hides the entity or no puppet
 * exists.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.PhotoCapture;
import com.evtenia.ghostpig.common.entity.BleedingPigEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class BleedingPigRenderer extends RigRenderer<BleedingPigEntity> {
    private static final ResourceLocation TEXTURE =
            GhostPigMod.id("textures/entity/bleeding_pig.png");

    public BleedingPigRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, "bleeding_pig", false);
        f_114477_ = 0.45f;
    }

    @Override
    public ResourceLocation m_5478_(BleedingPigEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(BleedingPigEntity entity, Frustum frustum, double x, double y, double z) {
        // Both tests must pass; the frustum check uses the m_6921_ box after m_82377_(1.6, 1.2,
        // 1.6), not the plain one.
        return entity.m_6000_(x, y, z)
                && frustum.m_113029_(entity.m_6921_().m_82377_(1.6, 1.2, 1.6));
    }

    @Override
    public void m_7392_(BleedingPigEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (PhotoCapture.hides(entity)) return;
        Puppet puppet = puppet(entity);
        if (puppet == null) return;

        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // The clock is f_19797_ plus partialTick, so poses advance smoothly between ticks.
        puppet.animator.animate(entity.animState(), entity.f_19797_ + partialTick,
                entity.mainLoop(), null);
        // lookAround runs after animate and before solve, so its weight-0.8 change is in place
        // when the rig is solved.
        if (!entity.m_21224_() && entity.looksAround()) {
            lookAround(puppet, entity, partialTick, yaw, 0.8f);
        }
        puppet.animator.solve();
        puppet.animator.skin();

        // The second flag is set while f_20916_ or f_20919_ is positive.
        int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0f),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        if (entity.f_20919_ > 0) {
            // The argument reaches 1 when f_20919_ + partialTick is 13.5, and Math.min caps the
            // factor at 1, so the roll never passes 90 degrees.
            float falling = Math.min(1f,
                    Mth.m_14116_((entity.f_20919_ + partialTick - 1f) / 20f * 1.6f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(falling * 90f));
        }
        VertexConsumer vb = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        draw(puppet, poseStack.m_85850_(), vb, packedLight, overlay, 1f);
        poseStack.m_85849_();
        // super runs after the pop, so its drawing isn't rotated.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
