// Stand-in for Minecraft's PlayerRenderer: a player drawn with the player model in its skin, between Forge's RenderPlayerEvent.Pre and Post.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<Player, PlayerModel<Player>>
{
    public PlayerRenderer(EntityRendererProvider.Context context)
    {
        // This always uses the wide model and adds no layers, whereas Minecraft picks slim or wide
        // and adds armour and held-item layers.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Player player)
    {
        // This gives a default skin chosen by id, never the player's own skin as Minecraft uses.
        return DefaultPlayerSkin.m_118627_(player.m_20148_());
    }

    /** render: cancelled by a RenderPlayerEvent.Pre handler, the player is not drawn. */
    @Override
    public void m_7392_(Player player, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight)
    {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, partialTick, poseStack, buffers, packedLight)))
        {
            Minecraft.m_91087_().m_91290_().note(player, " not drawn");
            return;
        }
        super.m_7392_(player, entityYaw, partialTick, poseStack, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, partialTick, poseStack, buffers, packedLight));
    }
}
