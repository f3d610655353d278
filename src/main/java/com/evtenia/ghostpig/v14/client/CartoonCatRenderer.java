/*
 * Draws the cartoon cat through one NativeRigModel shared by all instances, which reads its
 * geometry and animation JSON from the mod's resources. One texture serves both the vertex buffer
 * and the texture query. Cats whose isPresent() is false are skipped both when drawing and in the
 * visibility test.
 */
package com.evtenia.ghostpig.v14.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.v14.entity.CartoonCatEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class CartoonCatRenderer extends EntityRenderer<CartoonCatEntity> {
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/cartoon_cat.png");
    /**
     * The rig is read lazily on the first render call, so creating this static field does no
     * resource reading.
     */
    private static final NativeRigModel MODEL = new NativeRigModel(GhostPigMod.id("geo/cartoon_cat.geo.json"),
        GhostPigMod.id("animations/cartoon_cat.animation.json"));

    public CartoonCatRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(CartoonCatEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        // An absent cat draws nothing, and the superclass call at the end is skipped as well.
        if (!entity.isPresent()) {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
        poseStack.m_85841_(2.0F, 2.0F, 2.0F);
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        // The tick counter plus partialTick gives a smooth time in ticks, and NativeRigModel
        // divides it by 20. For example, 30 ticks plus 0.5 samples the clip at 1.525 s. The three
        // 1.0 factors become channel value 255, so the texture colours are unchanged.
        MODEL.render(poseStack, buffer, entity.f_19797_ + partialTick, entity.nativeAnimation(), packedLight,
            1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(CartoonCatEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(CartoonCatEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // An absent cat is never visible. A present cat is tested against a box derived from the
        // entity with margins of 1.5, 2.0 and 1.5.
        return entity.isPresent()
            && frustum.m_113029_(entity.m_20191_().m_82377_(1.5D, 2.0D, 1.5D));
    }
}
