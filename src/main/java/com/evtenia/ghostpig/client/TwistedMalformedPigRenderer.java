package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class TwistedMalformedPigRenderer extends GeoEntityRenderer<TwistedMalformedPigEntity> {
    public TwistedMalformedPigRenderer(EntityRendererProvider.Context context) {
        super(context, new TwistedMalformedPigModel());
        this.f_114477_ = 0.0F;
    }

    @Override
    public RenderType getRenderType(TwistedMalformedPigEntity entity, ResourceLocation texture, MultiBufferSource buffers, float partialTick) {
        return RenderType.m_110458_(texture);
    }

    @Override
    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, TwistedMalformedPigEntity entity,
                                    BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        // The server grows the pig through its synced render scale
        float scale = entity.getRenderScale();
        super.scaleModelForRender(widthScale * scale, heightScale * scale, poseStack, entity, model, isReRender, partialTick,
                packedLight, packedOverlay);
    }
}
