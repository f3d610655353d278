// Stand-in for GeckoLib's GeoEntityRenderer: an entity renderer running a GeckoLib model (scaled, turned to the entity's body), skipping an entity invisible to the viewer.
package software.bernie.geckolib.renderer;

import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> implements GeoRenderer<T>
{
    protected final GeoModel<T> model;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;
    protected Matrix4f modelRenderTranslations = new Matrix4f();
    private float yaw;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model)
    {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T> withScale(float scale)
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

    @Override
    public long getInstanceId(T animatable)
    {
        return animatable.m_19879_();
    }

    @Override
    public ResourceLocation m_5478_(T animatable)
    {
        return this.getTextureLocation(animatable);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight)
    {
        this.yaw = entityYaw;
        // An invisible entity is skipped here before animations run or the parent render is
        // called; GeckoLib still processes the model and only leaves out the drawing.
        if (entity.m_20177_(Minecraft.m_91087_().f_91074_))
        {
            Minecraft.m_91087_().m_91290_().note(entity, " not drawn");
            return;
        }
        this.defaultRender(poseStack, entity, bufferSource, null, null, entityYaw, partialTick, packedLight);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public void preRender(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer,
        boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha)
    {
        this.scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, T animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource,
        VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue,
        float alpha)
    {
        poseStack.m_85836_();
        // Every entity is turned by the yaw passed to render here; GeckoLib turns a living entity
        // by its body rotation, interpolated over the partial tick, and adds poses such as the
        // death tilt.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - this.yaw));
        GeoRenderer.super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight,
            packedOverlay, red, green, blue, alpha);
        this.modelRenderTranslations = new Matrix4f(poseStack.m_85850_().m_252922_());
        poseStack.m_85849_();
        StringJoiner hidden = new StringJoiner(",", " hidden=", "").setEmptyValue("");
        hiddenBones(model.topLevelBones(), hidden);
        Minecraft.m_91087_().m_91290_().note(animatable, hidden + (alpha < 1.0F ? String.format(Locale.ROOT, " alpha=%.2f", alpha) : ""));
    }

    /** The bones left out of this draw (hidden by the renderer's hooks), for `entities`. */
    private static void hiddenBones(List<GeoBone> bones, StringJoiner hidden)
    {
        for (GeoBone bone : bones)
        {
            if (bone.isHidden())
            {
                hidden.add(bone.getName());
            }
            hiddenBones(bone.getChildBones(), hidden);
        }
    }
}
