// Stand-in for GeckoLib's GeoItemRenderer: an item renderer running a GeckoLib model for the stack drawn; nothing is drawn.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer implements GeoRenderer<T>
{
    protected final GeoModel<T> model;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;
    protected ItemStack currentItemStack;

    public GeoItemRenderer(GeoModel<T> model)
    {
        this.model = model;
    }

    public GeoItemRenderer<T> withScale(float scale)
    {
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        return this;
    }

    @Override
    public GeoModel<T> getGeoModel()
    {
        return this.model;
    }

    /** GeoItem's id of the stack being drawn (its GeckoLibID tag), as GeckoLib keeps one animation instance per stack. */
    @Override
    public long getInstanceId(T animatable)
    {
        CompoundTag tag = this.currentItemStack == null ? null : this.currentItemStack.m_41783_();
        return tag == null ? Long.MAX_VALUE : tag.m_128454_("GeckoLibID");
    }

    // renderByItem
    @Override
    @SuppressWarnings("unchecked")
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
        int packedOverlay)
    {
        this.currentItemStack = stack;
        poseStack.m_85836_();
        poseStack.m_252880_(0.5F, 0.51F, 0.5F);
        // The partial tick is fixed at zero and GUI display takes no separate path here; GeckoLib
        // passes the frame's partial tick and draws GUI items with its own lighting setup.
        this.defaultRender(poseStack, (T) stack.m_41720_(), bufferSource, null, null, 0.0F, 0.0F, packedLight);
        poseStack.m_85849_();
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
        boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha)
    {
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }
}
