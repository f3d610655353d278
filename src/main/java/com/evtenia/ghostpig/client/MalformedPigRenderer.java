/*
 * Renders MalformedPigEntity through GeckoLib, giving each renderer its own new MalformedPigModel.
 * The constructor sets f_114477_ to 0. getRenderType replaces the render type with
 * RenderType.m_110458_ for the given texture, and m_7392_ only forwards to the superclass.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class MalformedPigRenderer extends GeoEntityRenderer<MalformedPigEntity> {
    public MalformedPigRenderer(EntityRendererProvider.Context context) {
        super(context, new MalformedPigModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public RenderType getRenderType(MalformedPigEntity entity, ResourceLocation texture, MultiBufferSource buffers, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    public void m_7392_(MalformedPigEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }
}
