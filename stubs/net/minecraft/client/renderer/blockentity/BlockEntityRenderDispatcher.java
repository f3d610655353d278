// Stand-in for Minecraft's BlockEntityRenderDispatcher: runs the renderer of each block entity within its view distance.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher
{
    private Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = Map.of();
    private final Map<BlockPos, String> drawn = new HashMap<>();

    /** onResourceManagerReload: the renderers are made afresh from the registered providers. */
    public void createRenderers(BlockEntityRendererProvider.Context context)
    {
        this.renderers = BlockEntityRenderers.createEntityRenderers(context);
    }

    // getRenderer
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity)
    {
        return (BlockEntityRenderer<E>) this.renderers.get(blockEntity.m_58903_());
    }

    /** render: the block entity's renderer, when it has one and the camera is within its view distance. */
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight,
        Vec3 camera)
    {
        BlockEntityRenderer<E> renderer = this.m_112265_(blockEntity);
        if (renderer != null && Vec3.m_82512_(blockEntity.m_58899_()).m_82557_(camera) < (double) renderer.m_142163_() * renderer.m_142163_())
        {
            if (buffers instanceof MultiBufferSource.BufferSource source)
            {
                source.mark();
            }
            renderer.m_6922_(blockEntity, partialTick, poseStack, buffers, packedLight, OverlayTexture.f_118083_);
            if (buffers instanceof MultiBufferSource.BufferSource source)
            {
                this.drawn.put(blockEntity.m_58899_(), source.tally());
            }
        }
    }

    /** What the block entity's renderer drew on the last frame (see BufferSource#tally), for `entities`. */
    public String drawn(BlockEntity blockEntity)
    {
        return this.drawn.getOrDefault(blockEntity.m_58899_(), "");
    }

    /** A new frame: nothing drawn yet. */
    public void newFrame()
    {
        this.drawn.clear();
    }
}
