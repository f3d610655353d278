/*
 * Draws UnknownPigEntity with a PigModel built from the context's baked ModelLayers.f_171205_
 * layer and one fixed texture. Beyond construction the renderer adds nothing, so all drawing is
 * left to MobRenderer.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.UnknownPigEntity;

import net.minecraft.client.model.PigModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class UnknownPigRenderer extends MobRenderer<UnknownPigEntity, PigModel<UnknownPigEntity>> {
    /**
     * Shared by every entity this renderer draws, so all instances look the same whatever their
     * state.
     */
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/unknown_pig.png");

    public UnknownPigRenderer(EntityRendererProvider.Context context) {
        super(context, new PigModel<>(context.m_174023_(ModelLayers.f_171205_)), 0.0F);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            UnknownPigEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        // Plain delegation with unchanged arguments; the override changes nothing about how the
        // entity is drawn.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(UnknownPigEntity entity) {
        return TEXTURE;
    }
}
