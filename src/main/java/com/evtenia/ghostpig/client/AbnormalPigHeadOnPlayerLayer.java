/*
 * Vanilla render layer for the player-shaped abnormal entity that draws an equipped abnormal pig
 * head item on the model's head. On each frame it checks clone mode and the head slot. It then
 * moves the pose stack onto the parent model's head part, applies the vanilla head-item placement
 * and draws the stack with the game's item renderer.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.ghostpig.common.entity.AbnormalPlayerEntity;
import com.evtenia.ghostpig.common.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class AbnormalPigHeadOnPlayerLayer extends RenderLayer<AbnormalPlayerEntity, PlayerModel<AbnormalPlayerEntity>>
{
    public AbnormalPigHeadOnPlayerLayer(RenderLayerParent<AbnormalPlayerEntity, PlayerModel<AbnormalPlayerEntity>> parent)
    {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbnormalPlayerEntity animatable,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch)
    {
        // In clone mode no head is drawn, even when one is equipped.
        if (animatable.isCloneMode()) return;

        ItemStack helmet = animatable.m_6844_(EquipmentSlot.HEAD);
        // Any other helmet is left alone; an empty stack is rejected before the item-type check.
        if (!helmet.m_41619_() && helmet.m_150930_(ModItems.ABNORMAL_PIG_HEAD.get()))
        {
            // Pushed so the head transforms below do not leak into later layers; the pop after the
            // draw restores the stack.
            poseStack.m_85836_();
            this.m_117386_().f_102808_.m_104299_(poseStack);
            CustomHeadLayer.m_174483_(poseStack, false);
            var itemRenderer = Minecraft.m_91087_().m_91291_();

            // The item is drawn in the HEAD display context with the entity's level, the layer's
            // packed light, no damage overlay and the entity id as seed, so it renders like a worn
            // hat.
            itemRenderer.m_269491_(
                    animatable,
                    helmet,
                    ItemDisplayContext.HEAD,
                    false,
                    poseStack,
                    buffer,
                    animatable.m_9236_(),
                    packedLight,
                    OverlayTexture.f_118083_,
                    animatable.m_19879_());

            poseStack.m_85849_();
        }
    }
}
