// Stand-in for GeckoLib's GeoRenderer: the render steps of a GeckoLib renderer; the animations run and the hooks are called, no vertex is drawn.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public interface GeoRenderer<T extends GeoAnimatable>
{
    GeoModel<T> getGeoModel();

    /** The id of the animatable's instance in its animation cache (entity id, block position, item stack id). */
    long getInstanceId(T animatable);

    default ResourceLocation getTextureLocation(T animatable)
    {
        return this.getGeoModel().getTextureResource(animatable);
    }

    default RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick)
    {
        return RenderType.m_110458_(texture);
    }

    default void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
        boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha)
    {
    }

    /** The controllers pick their animations; the bones would then be drawn (the stand-in drops their vertices). */
    default void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
        VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue,
        float alpha)
    {
        if (!isReRender)
        {
            this.getGeoModel().handleAnimations(animatable, this.getInstanceId(animatable), new AnimationState<>(animatable, 0.0F, 0.0F, partialTick, false));
        }
    }

    default void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, T animatable, BakedGeoModel model, boolean isReRender,
        float partialTick, int packedLight, int packedOverlay)
    {
        if (!isReRender && (widthScale != 1.0F || heightScale != 1.0F))
        {
            poseStack.m_85841_(widthScale, heightScale, widthScale);
        }
    }

    /** One render: the baked model and render type, preRender, then actuallyRender, inside their own pose. */
    default void defaultRender(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType, VertexConsumer buffer,
        float yaw, float partialTick, int packedLight)
    {
        poseStack.m_85836_();
        BakedGeoModel model = this.getGeoModel().getBakedModel(this.getGeoModel().getModelResource(animatable));
        if (renderType == null)
        {
            renderType = this.getRenderType(animatable, this.getTextureLocation(animatable), bufferSource, partialTick);
        }
        if (buffer == null)
        {
            buffer = bufferSource.m_6299_(renderType);
        }
        int overlay = OverlayTexture.f_118083_;
        this.preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        this.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight, overlay, 1.0F, 1.0F, 1.0F,
            1.0F);
        poseStack.m_85849_();
    }
}
