// Stand-in for Minecraft's EntityRenderer: the base of the mod's entity renderers; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity>
{
    // shadowRadius
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context)
    {
    }

    // getTextureLocation
    public abstract ResourceLocation m_5478_(T entity);

    // shouldRender: near enough to draw, and its culling box in view
    public boolean m_5523_(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ)
    {
        return entity.m_6000_(cameraX, cameraY, cameraZ) && frustum.m_113029_(entity.m_6921_().m_82400_(0.5));
    }

    // render: what is left after the subclass drew (the name tag) is dropped too
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight)
    {
    }

    // renderNameTag
    protected void m_7649_(T entity, Component name, PoseStack poseStack, MultiBufferSource buffers, int packedLight)
    {
    }
}
