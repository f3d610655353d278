// Stand-in for Minecraft's ItemRenderer: items with a custom (block-entity-like) renderer have it run; other items draw nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ItemRenderer
{
    // renderStatic (held or worn by an entity)
    public void m_269491_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack,
        MultiBufferSource buffers, Level level, int packedLight, int packedOverlay, int seed)
    {
        if (!stack.m_41619_())
        {
            IClientItemExtensions.of(stack).getCustomRenderer().m_108829_(stack, context, poseStack, buffers, packedLight, packedOverlay);
        }
    }
}
