/*
 * Picks, on each frame, between two ways of drawing the abnormal pig. A pig with a ritual costume,
 * the big-ritual flag or any of five ritual flags in its persistent data is drawn here with a
 * shared NativeRigModel cultist rig, which this class rotates, scales and animates. Every other
 * pig goes to the inner GeckoLib NormalRenderer. The texture lookup uses the same test, so the
 * drawing path and the texture stay in step.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.v14.client.NativeRigModel;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class AbnormalPigRenderer extends EntityRenderer<AbnormalPigEntity>
{
    private static final ResourceLocation NORMAL_TEXTURE = GhostPigMod.id("textures/entity/abnormal_pig_textures.png");
    private static final ResourceLocation CULTIST_TEXTURE = GhostPigMod.id("textures/entity/cultist_abnormal_pig.png");
    /**
     * Static, so one rig is shared by every renderer instance and every cultist pig.
     */
    private static final NativeRigModel CULTIST_MODEL = new NativeRigModel(
        GhostPigMod.id("geo/cultist_abnormal_pig.geo.json"),
        GhostPigMod.id("animations/cultist_abnormal_pig.animation.json"));

    private final NormalRenderer normalRenderer;

    public AbnormalPigRenderer(EntityRendererProvider.Context context)
    {
        super(context);
        normalRenderer = new NormalRenderer(context);
        // Set on this outer renderer and again in NormalRenderer, so both paths use the same
        // value.
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AbnormalPigEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight)
    {
        // Returns early, so the super call at the end runs only on the cultist path.
        if (!isCultist(entity))
        {
            normalRenderer.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
            return;
        }

        // Pushed so the rotation and scale apply only to the rig, not to the base pass after the
        // pop.
        poseStack.m_85836_();
        // Turns the rig about the vertical axis by the negated yaw, so it faces the way the entity
        // does.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entityYaw));
        // Big ritual pigs are drawn at 2.0 times size, other cultists at 1.25.
        float scale = entity.isRitualBig() ? 2.0F : 1.25F;
        poseStack.m_85841_(scale, scale, scale);

        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(CULTIST_TEXTURE));
        // Squared horizontal motion above 0.002 plays run: 0.05 blocks per tick gives 0.0025 and
        // runs, while 0.04 gives 0.0016 and idles unless the run flag is set.
        String animation = entity.m_20184_().m_165925_() > 0.002 || entity.getPersistentData().m_128471_("GhostpigRitualRunAnimation")
                ? "run" : "idle";
        // Animation time is the tick count plus the partial tick, so playback moves smoothly
        // between ticks.
        CULTIST_MODEL.render(poseStack, buffer, entity.f_19797_ + partialTick, animation, packedLight, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        // The base render runs after the pop, outside the rig's transforms.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AbnormalPigEntity entity)
    {
        // Uses the same isCultist test as the render method, so the texture always matches the
        // path taken.
        return isCultist(entity) ? CULTIST_TEXTURE : NORMAL_TEXTURE;
    }

    /**
     * Flags are read with getBoolean, so a missing key counts as false; a costume above 0, the
     * big-ritual flag or any one true flag makes the pig a cultist.
     */
    private static boolean isCultist(AbnormalPigEntity entity)
    {
        return entity.getCampfireRitualCostume() > 0
                || entity.isRitualBig()
                || entity.getPersistentData().m_128471_("GhostpigRitualStanding")
                || entity.getPersistentData().m_128471_("GhostpigRitualPraying")
                || entity.getPersistentData().m_128471_("GhostpigRitualDancing")
                || entity.getPersistentData().m_128471_("GhostpigRitualControlled")
                || entity.getPersistentData().m_128471_("GhostpigRitualRunAnimation");
    }

    private static final class NormalRenderer extends GeoEntityRenderer<AbnormalPigEntity>
    {
        private NormalRenderer(EntityRendererProvider.Context context)
        {
            super(context, new AbnormalPigModel());
            this.f_114477_ = 0.0F;
            withScale(1.0F);
        }

        /**
         * Replaces GeckoLib's default render type with one built from the model's texture.
         */
        @Override
        public RenderType getRenderType(AbnormalPigEntity animatable, ResourceLocation texture,
                                        MultiBufferSource bufferSource, float partialTick)
        {
            return RenderType.m_110458_(texture);
        }

        @Override
        public void preRender(PoseStack poseStack, AbnormalPigEntity animatable, BakedGeoModel model,
                              MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                              float partialTick, int packedLight, int packedOverlay,
                              float red, float green, float blue, float alpha)
        {
            // Hidden state is written both ways on every frame because it stays on the bones
            // between renders; setting only one way would carry a costume or a cut over to the
            // next pig drawn.
            boolean costume = animatable.getCampfireRitualCostume() > 0;
            model.getBone("ritual_robe").ifPresent(bone -> bone.setHidden(!costume));
            model.getBone("ritual_hood").ifPresent(bone -> bone.setHidden(!costume));
            model.getBone("ritual_cloth_horns").ifPresent(bone -> bone.setHidden(!costume));
            model.getBone("ritual_symbol").ifPresent(bone -> bone.setHidden(!costume));
            model.getBone("ritual_belt").ifPresent(bone -> bone.setHidden(!costume));
            // The staff follows the fire-keeper flag rather than the costume.
            model.getBone("ritual_staff").ifPresent(bone -> bone.setHidden(!animatable.isCampfireFireKeeper()));

            // Legs vanish one per machete cut, in order: 2 cuts hide leg1 and leg2, 0 shows all
            // four, and 4 or more hide every leg.
            int cuts = animatable.getMacheteCuts();
            model.getBone("leg1").ifPresent(bone -> bone.setHidden(cuts >= 1));
            model.getBone("leg2").ifPresent(bone -> bone.setHidden(cuts >= 2));
            model.getBone("leg3").ifPresent(bone -> bone.setHidden(cuts >= 3));
            model.getBone("leg4").ifPresent(bone -> bone.setHidden(cuts >= 4));

            // Bones are set before super, so the base pass draws with this frame's visibility.
            super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
