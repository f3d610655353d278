/*
 * Draws a weird animal from the rig its variant names (weird_pig, weird_cow, weird_sheep or
 * weird_chicken) with that rig's texture, through the two-argument puppet() so a variant change
 * rebuilds the puppet. The head follows the look direction while alive.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.PhotoCapture;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class WeirdAnimalRenderer extends RigRenderer<WeirdAnimalEntity> {

    public WeirdAnimalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, "weird_pig", false);
        f_114477_ = 0.5f;
    }

    @Override
    public ResourceLocation m_5478_(WeirdAnimalEntity entity) {
        return GhostPigMod.id("textures/entity/" + entity.rig() + ".png");
    }

    @Override
    public boolean m_5523_(WeirdAnimalEntity entity, Frustum frustum, double x, double y, double z) {
        return entity.m_6000_(x, y, z) && frustum.m_113029_(entity.m_6921_().m_82400_(0.8));
    }

    @Override
    public void m_7392_(WeirdAnimalEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (PhotoCapture.hides(entity)) return;
        Puppet puppet = puppet(entity, entity.rig());
        if (puppet == null) return;

        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        puppet.animator.animate(entity.animState(), entity.f_19797_ + partialTick, entity.mainLoop(), null);
        if (!entity.m_21224_()) lookAround(puppet, entity, partialTick, yaw, 0.8f);
        puppet.animator.solve();
        puppet.animator.skin();

        int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0f),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        draw(puppet, poseStack.m_85850_(), buffer.m_6299_(RenderType.m_110458_(m_5478_(entity))), packedLight, overlay, 1f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
