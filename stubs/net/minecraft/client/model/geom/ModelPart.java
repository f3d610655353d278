// Stand-in for Minecraft's ModelPart: a part's pose, scale, visibility and children; it has no cubes and draws nothing.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

public final class ModelPart
{
    // x, y, z, xRot, yRot, zRot, xScale, yScale, zScale, visible
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children = new HashMap<>();

    // getChild
    public ModelPart m_171324_(String name)
    {
        return this.children.computeIfAbsent(name, n -> new ModelPart());
    }

    // setRotation
    public void m_171327_(float xRot, float yRot, float zRot)
    {
        this.f_104203_ = xRot;
        this.f_104204_ = yRot;
        this.f_104205_ = zRot;
    }

    // copyFrom: pose and scale
    public void m_104315_(ModelPart from)
    {
        this.f_233553_ = from.f_233553_;
        this.f_233554_ = from.f_233554_;
        this.f_233555_ = from.f_233555_;
        this.f_104203_ = from.f_104203_;
        this.f_104204_ = from.f_104204_;
        this.f_104205_ = from.f_104205_;
        this.f_104200_ = from.f_104200_;
        this.f_104201_ = from.f_104201_;
        this.f_104202_ = from.f_104202_;
    }

    // translateAndRotate: into the part's pose (offset in pixels, then Z, Y, X rotation and its scale)
    public void m_104299_(PoseStack poseStack)
    {
        poseStack.m_252880_(this.f_104200_ / 16.0F, this.f_104201_ / 16.0F, this.f_104202_ / 16.0F);
        if (this.f_104203_ != 0.0F || this.f_104204_ != 0.0F || this.f_104205_ != 0.0F)
        {
            poseStack.m_252781_(new Quaternionf().rotationZYX(this.f_104205_, this.f_104204_, this.f_104203_));
        }
        if (this.f_233553_ != 1.0F || this.f_233554_ != 1.0F || this.f_233555_ != 1.0F)
        {
            poseStack.m_85841_(this.f_233553_, this.f_233554_, this.f_233555_);
        }
    }

    // render: nothing to draw
    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay)
    {
    }
}
