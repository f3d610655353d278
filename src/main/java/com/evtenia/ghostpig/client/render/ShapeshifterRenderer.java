/*
 * Draws the shapeshifter from the "shapeshifter" rig with an eye tracker. Its eyes follow the
 * player it holds by the leg, or else the viewer, and its pupils swell while it hunts or holds.
 * The head follows the look direction only while it is free to look (not dying, not gnawing).
 * Hidden from ghost photos like the other rigged creatures.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.PhotoCapture;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ShapeshifterRenderer extends RigRenderer<ShapeshifterEntity> {
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/shapeshifter.png");

    public ShapeshifterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, "shapeshifter", true);
        f_114477_ = 0.6f;
    }

    @Override
    public ResourceLocation m_5478_(ShapeshifterEntity entity) {
        return TEXTURE;
    }

    @Override
    public boolean m_5523_(ShapeshifterEntity entity, Frustum frustum, double x, double y, double z) {
        return entity.m_6000_(x, y, z) && frustum.m_113029_(entity.m_6921_().m_82400_(1.2));
    }

    @Override
    public void m_7392_(ShapeshifterEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (PhotoCapture.hides(entity)) return;
        Puppet puppet = puppet(entity);
        if (puppet == null) return;

        float yaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        puppet.animator.animate(entity.animState(), entity.f_19797_ + partialTick, entity.mainLoop(), entity.eyeLoop());
        if (!entity.m_21224_() && !entity.isHolding()) lookAround(puppet, entity, partialTick, yaw, 0.6f);
        puppet.animator.solve();
        if (puppet.eyes != null) {
            // The target in the body frame, the inverse of the draw's 180 - yaw turn.
            Entity target = entity.isHolding() ? entity.m_9236_().m_6815_(entity.holdingId()) : Minecraft.m_91087_().m_91288_();
            Vec3 to = target == null ? new Vec3(0, 0.3, -1)
                    : target.m_20299_(partialTick).m_82546_(entity.m_20318_(partialTick));
            float angle = (yaw - 180f) * (float) (Math.PI / 180.0);
            float cos = Mth.m_14089_(angle), sin = Mth.m_14031_(angle);
            float x = target == null ? 0f : (float) (to.f_82479_ * cos + to.f_82481_ * sin);
            float z = target == null ? -1f : (float) (-to.f_82479_ * sin + to.f_82481_ * cos);
            puppet.eyes.update(puppet.animator, target != null && !entity.m_21224_(), x, (float) to.f_82480_, z,
                    entity.isHolding() || entity.isHunting() ? 1.5f : 1f);
            puppet.animator.solve();
        }
        puppet.animator.skin();

        int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0f),
                OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - yaw));
        draw(puppet, poseStack.m_85850_(), buffer.m_6299_(RenderType.m_110458_(TEXTURE)), packedLight, overlay, 1f);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
