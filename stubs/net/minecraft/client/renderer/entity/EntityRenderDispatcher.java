// Stand-in for Minecraft's EntityRenderDispatcher: finds an entity's renderer and runs it (types without one are not drawn).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher
{
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private final Map<Integer, String> drawn = new HashMap<>();

    /** onResourceManagerReload: the renderers are made afresh from the registered providers. */
    public void createRenderers(EntityRendererProvider.Context context)
    {
        this.renderers = EntityRenderers.createEntityRenderers(context);
    }

    // getRenderer
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity)
    {
        return (EntityRenderer<? super T>) this.renderers.get(entity.m_6095_());
    }

    // shouldRender
    public <E extends Entity> boolean m_114397_(E entity, Frustum frustum, double cameraX, double cameraY, double cameraZ)
    {
        EntityRenderer<? super E> renderer = this.m_114382_(entity);
        return renderer != null && renderer.m_5523_(entity, frustum, cameraX, cameraY, cameraZ);
    }

    // render: at the entity's offset from the camera
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yRot, float partialTick, PoseStack poseStack,
        MultiBufferSource buffers, int packedLight)
    {
        EntityRenderer<? super E> renderer = this.m_114382_(entity);
        if (renderer == null)
        {
            return;
        }
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        if (buffers instanceof MultiBufferSource.BufferSource source)
        {
            source.mark();
            renderer.m_7392_(entity, yRot, partialTick, poseStack, buffers, packedLight);
            this.drawn.put(entity.m_19879_(), source.tally());
        }
        else
        {
            renderer.m_7392_(entity, yRot, partialTick, poseStack, buffers, packedLight);
        }
        poseStack.m_85849_();
    }

    /** What the entity's renderer drew on the last frame (see BufferSource#tally), for `entities`. */
    public String drawn(Entity entity)
    {
        return this.drawn.getOrDefault(entity.m_19879_(), "");
    }

    /** A new frame: nothing drawn yet. */
    public void newFrame()
    {
        this.drawn.clear();
    }
}
