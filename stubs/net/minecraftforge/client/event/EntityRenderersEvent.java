// Stand-in for Forge's EntityRenderersEvent: the client's registration of entity and block entity renderers (mod bus).
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

/**
 * Only RegisterRenderers exists in this stub, while Forge also has RegisterLayerDefinitions,
 * AddLayers and CreateSkullModels.
 */
public abstract class EntityRenderersEvent extends Event
{
    public static class RegisterRenderers extends EntityRenderersEvent
    {
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider)
        {
            EntityRenderers.register(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider)
        {
            BlockEntityRenderers.register(type, provider);
        }
    }
}
