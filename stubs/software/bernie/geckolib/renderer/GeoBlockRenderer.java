// Stand-in for GeckoLib's GeoBlockRenderer: a block entity renderer running a GeckoLib model.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T>
{
    protected final GeoModel<T> model;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoBlockRenderer(GeoModel<T> model)
    {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel()
    {
        return this.model;
    }

    @Override
    public long getInstanceId(T animatable)
    {
        return animatable.m_58899_().hashCode();
    }

    @Override
    public void m_6922_(T animatable, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay)
    {
        this.defaultRender(poseStack, animatable, bufferSource, null, null, 0.0F, partialTick, packedLight);
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
        boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha)
    {
        // Only moved to the block's centre here, with no turn for the block's facing; GeckoLib
        // also rotates the model by the block's facing property.
        poseStack.m_252880_(0.5F, 0.0F, 0.5F);
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
