// Stand-in for Forge's RenderPlayerEvent: a player is about to be drawn (Pre, cancelable); the stand-in leaves out the player renderer.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class RenderPlayerEvent extends PlayerEvent
{
    protected RenderPlayerEvent(Player player, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight)
    {
        super(player);
    }

    @Cancelable
    public static class Pre extends RenderPlayerEvent
    {
        public Pre(Player player, float partialTick, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight)
        {
            super(player, partialTick, poseStack, multiBufferSource, packedLight);
        }
    }
}
