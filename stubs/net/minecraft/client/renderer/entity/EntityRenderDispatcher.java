// Stand-in for Minecraft's EntityRenderDispatcher: finds an entity's renderer and runs it (players by the player renderer, vanilla living entities by a plain one; other types without one are not drawn).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityRenderDispatcher
{
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private PlayerRenderer playerRenderer;
    private VanillaLivingRenderer vanillaRenderer;
    private final Map<Integer, String> drawn = new HashMap<>();
    private final Map<Integer, String> notes = new HashMap<>();

    /** onResourceManagerReload: the renderers are made afresh from the registered providers. */
    public void createRenderers(EntityRendererProvider.Context context)
    {
        this.renderers = EntityRenderers.createEntityRenderers(context);
        this.playerRenderer = new PlayerRenderer(context);
        this.vanillaRenderer = new VanillaLivingRenderer(context);
    }

    // getRenderer
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity)
    {
        if (entity instanceof Player)
        {
            return (EntityRenderer<? super T>) this.playerRenderer;
        }
        EntityRenderer<?> renderer = this.renderers.get(entity.m_6095_());
        if (renderer == null && entity instanceof LivingEntity && ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).m_135827_().equals("minecraft"))
        {
            renderer = this.vanillaRenderer;
        }
        return (EntityRenderer<? super T>) renderer;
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

    /** What the entity's renderer drew on the last frame (see BufferSource#tally), then what it noted of it, for `entities`. */
    public String drawn(Entity entity)
    {
        return this.drawn.getOrDefault(entity.m_19879_(), "") + this.notes.getOrDefault(entity.m_19879_(), "");
    }

    /** Whether the entity went through its renderer on the last frame. */
    public boolean rendered(Entity entity)
    {
        return this.drawn.containsKey(entity.m_19879_());
    }

    /** A renderer tells what became of this frame's draw beyond its vertices (" not drawn" when a handler cancelled it), shown by `entities`. */
    public void note(Entity entity, String text)
    {
        this.notes.merge(entity.m_19879_(), text, String::concat);
    }

    /** A new frame: nothing drawn yet. */
    public void newFrame()
    {
        this.drawn.clear();
        this.notes.clear();
    }

    /** The vanilla living entities' renderers, one plain one for them all: their model draws nothing, their texture is named after their type. */
    private static final class VanillaLivingRenderer extends LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>
    {
        VanillaLivingRenderer(EntityRendererProvider.Context context)
        {
            super(context, new EntityModel<>()
            {
                @Override
                public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
                    float red, float green, float blue, float alpha)
                {
                }
            }, 0.5F);
        }

        @Override
        public ResourceLocation m_5478_(LivingEntity entity)
        {
            ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            return new ResourceLocation(type.m_135827_(), "textures/entity/" + type.m_135815_() + ".png");
        }
    }
}
