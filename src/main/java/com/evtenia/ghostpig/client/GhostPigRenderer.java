/*
 * Draws ghost pigs with GeckoLib in one of three looks. A disguised entity is handed to the
 * renderer of an ordinary Pig that is kept in step with it. A phantom uses a different render type
 * and is drawn faint unless the ghost camera is raised. Otherwise the GeckoLib model is drawn with
 * limbs hidden according to machete cuts, and the texture follows the same disguise split.
 */
package com.evtenia.ghostpig.client;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class GhostPigRenderer extends GeoEntityRenderer<GhostPigEntity> {
    /**
     * One Pig per renderer instance, reused across frames and entities and rebuilt only when the
     * level changes.
     */
    private Pig disguise;

    public GhostPigRenderer(EntityRendererProvider.Context context) {
        super(context, new GhostPigModel());
        this.f_114477_ = 0.0F;
        withScale(1.0F);
    }

    @Override
    public RenderType getRenderType(GhostPigEntity animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // Phantoms use m_110473_ and every other mode uses m_110458_, chosen on each call from the
        // current mode.
        return animatable.getMode() == GhostPigEntity.Mode.PHANTOM ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture);
    }

    @Override
    public ResourceLocation m_5478_(GhostPigEntity entity) {
        // The texture is taken from whatever renderer the dispatcher returns for the disguise pig,
        // so it matches the disguised drawing.
        if (entity.isDisguised()) {
            Pig pig = disguise(entity);
            return Minecraft.m_91087_().m_91290_().m_114382_(pig).m_5478_(pig);
        }
        return super.m_5478_(entity);
    }

    @Override
    public void m_7392_(GhostPigEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // While disguised it is drawn as the vanilla pig is
        if (entity.isDisguised()) {
            Pig pig = disguise(entity);
            Minecraft.m_91087_().m_91290_().m_114382_(pig).m_7392_(pig, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
            return;
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /* The ordinary pig it passes for, standing and turned as it is. */
    private Pig disguise(GhostPigEntity entity) {
        // The levels are compared by reference: when the ghost pig's level differs from the cached
        // pig's, a new pig is created in that level; within one level the same pig is only
        // repositioned.
        if (this.disguise == null || this.disguise.m_9236_() != entity.m_9236_()) {
            this.disguise = EntityType.f_20510_.m_20615_(entity.m_9236_());
        }
        // Position, both angles and the four fields after them are copied on every call, so the
        // shared pig matches whichever entity is being drawn on this frame.
        this.disguise.m_7678_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
        this.disguise.f_20883_ = entity.f_20883_;
        this.disguise.f_20884_ = entity.f_20884_;
        this.disguise.f_20885_ = entity.f_20885_;
        this.disguise.f_20886_ = entity.f_20886_;
        return this.disguise;
    }

    @Override
    public void actuallyRender(PoseStack poseStack, GhostPigEntity animatable, BakedGeoModel model, RenderType renderType,
                               MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick,
                               int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // A phantom is almost invisible, clear only through the raised ghost camera
        if (animatable.getMode() == GhostPigEntity.Mode.PHANTOM && !ClientState.cameraRaised()) {
            // Only alpha is scaled, so a full alpha of 1.0 drops to 0.15; with the camera raised,
            // phantoms draw at the alpha they were given.
            alpha *= 0.15F;
        }
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void preRender(PoseStack poseStack, GhostPigEntity animatable, BakedGeoModel model,
                          @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer,
                          boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                          float red, float green, float blue, float alpha) {
        // Each machete cut hides one more limb
        int cuts = animatable.getMacheteCuts();
        // Each bone is set hidden or shown on every render from the current count, so 2 cuts hide
        // both arms while the legs show, and 4 or more hide all four; a missing bone is skipped.
        model.getBone("right_arm").ifPresent(bone -> bone.setHidden(cuts >= 1));
        model.getBone("left_arm").ifPresent(bone -> bone.setHidden(cuts >= 2));
        model.getBone("right_leg").ifPresent(bone -> bone.setHidden(cuts >= 3));
        model.getBone("left_leg").ifPresent(bone -> bone.setHidden(cuts >= 4));
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }
}
