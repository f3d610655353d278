package com.evtenia.ghostpig.client;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class GhostPigRenderer extends GeoEntityRenderer<GhostPigEntity> {
    public GhostPigRenderer(EntityRendererProvider.Context context) {
        super(context, new GhostPigModel());
        this.f_114477_ = 0.0F;
        withScale(1.0F);
    }

    @Override
    public RenderType getRenderType(GhostPigEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    public void m_7392_(GhostPigEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public void preRender(PoseStack poseStack, GhostPigEntity animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // Each machete cut hides one more limb
        int cuts = animatable.getMacheteCuts();
        model.getBone("right_arm").ifPresent(bone -> bone.setHidden(cuts >= 1));
        model.getBone("left_arm").ifPresent(bone -> bone.setHidden(cuts >= 2));
        model.getBone("right_leg").ifPresent(bone -> bone.setHidden(cuts >= 3));
        model.getBone("left_leg").ifPresent(bone -> bone.setHidden(cuts >= 4));
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }
}
