// Stand-in for Minecraft's LivingEntityRenderer: a model and its layers; the layers run each frame between Forge's RenderLivingEvent.Pre and Post, nothing is drawn.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Runs the layers between the Forge events but never draws the model itself, unlike Minecraft,
 * which renders the model before its layers.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M>
{
    // model, layers
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius)
    {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    // addLayer
    public final boolean m_115326_(RenderLayer<T, M> layer)
    {
        return this.f_115291_.add(layer);
    }

    @Override
    public M m_7200_()
    {
        return this.f_115290_;
    }

    /** render: RenderLivingEvent.Pre (cancelled: not drawn); turned to the body, flipped into model space as Minecraft does; each layer; then RenderLivingEvent.Post. */
    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight)
    {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffers, packedLight)))
        {
            Minecraft.m_91087_().m_91290_().note(entity, " not drawn");
            return;
        }
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.f_20883_));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);
        float age = entity.f_19797_ + partialTick;
        float headYaw = entity.f_20885_ - entity.f_20883_;
        for (RenderLayer<T, M> layer : this.f_115291_)
        {
            // Limb swing and swing amount are always zero, and body yaw, head yaw and pitch are
            // the current values rather than lerped by partialTick, as Minecraft does.
            layer.m_6494_(poseStack, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, age, headYaw, entity.m_146909_());
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffers, packedLight));
    }
}
