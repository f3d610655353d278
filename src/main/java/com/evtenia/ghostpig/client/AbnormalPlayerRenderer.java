/*
 * Draws the abnormal player entity with a player model and an added AbnormalPigHeadOnPlayerLayer,
 * and picks a skin linked to the entity's synced target UUID. The skin lookup tries the client's
 * f_91074_ player first, then the network player info for the target, then a default skin.
 * Rendering hides the model's head parts while a head item is worn outside clone mode, then
 * restores them.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.ghostpig.common.entity.AbnormalPlayerEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public final class AbnormalPlayerRenderer extends HumanoidMobRenderer<AbnormalPlayerEntity, PlayerModel<AbnormalPlayerEntity>> {
    public AbnormalPlayerRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0F);
        this.m_115326_(new AbnormalPigHeadOnPlayerLayer(this));
        this.f_114477_ = 0F;
    }

    @Override
    public ResourceLocation m_5478_(AbnormalPlayerEntity entity) {
        UUID targetId = entity.getSyncedTargetUuid();
        Minecraft minecraft = Minecraft.m_91087_();

        // This first match needs f_91074_ to be non-null and either its m_20148_() to equal the
        // target UUID or its profile name to equal the entity's m_7755_() string, so a name match
        // copies that player's skin even before a target UUID has synced.
        if (minecraft.f_91074_ != null && (
                (targetId != null && minecraft.f_91074_.m_20148_().equals(targetId))
                        || minecraft.f_91074_.m_36316_().getName().equals(entity.m_7755_().getString())
        )) {
            return minecraft.f_91074_.m_108560_();
        }

        if (targetId != null && minecraft.m_91403_() != null) {
            PlayerInfo info = minecraft.m_91403_().m_104949_(targetId);
            if (info != null) {
                return info.m_105337_();
            }
        }

        // With no target the no-argument default is used; otherwise the default is chosen from the
        // UUID, so one target keeps the same fallback skin.
        return targetId == null ? DefaultPlayerSkin.m_118626_() : DefaultPlayerSkin.m_118627_(targetId);
    }

    @Override
    public void m_7392_(AbnormalPlayerEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Head parts are visible in clone mode or when the HEAD slot stack is empty by m_41619_(),
        // and hidden otherwise.
        boolean showRealHead = entity.isCloneMode() || entity.m_6844_(EquipmentSlot.HEAD).m_41619_();
        this.f_115290_.f_102808_.f_104207_ = showRealHead;
        this.f_115290_.f_102809_.f_104207_ = showRealHead;
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // Visibility is reset right after super renders because this renderer reuses one model for
        // every entity it draws; leaving it false would hide heads on the next entity.
        this.f_115290_.f_102808_.f_104207_ = true;
        this.f_115290_.f_102809_.f_104207_ = true;
    }
}
