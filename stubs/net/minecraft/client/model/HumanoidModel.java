// Stand-in for Minecraft's HumanoidModel: head, hat, body, arms and legs; drawing them draws nothing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T>
{
    // head, hat, body, rightArm, leftArm, rightLeg, leftLeg, crouching
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    public boolean f_102817_;

    public HumanoidModel(ModelPart root)
    {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    // setAllVisible
    public void m_8009_(boolean visible)
    {
        this.f_102808_.f_104207_ = visible;
        this.f_102809_.f_104207_ = visible;
        this.f_102810_.f_104207_ = visible;
        this.f_102811_.f_104207_ = visible;
        this.f_102812_.f_104207_ = visible;
        this.f_102813_.f_104207_ = visible;
        this.f_102814_.f_104207_ = visible;
    }

    /**
     * Draws nothing here, unlike Minecraft's HumanoidModel, which renders each part into the
     * buffer with the given light, overlay and colour.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green,
        float blue, float alpha)
    {
    }
}
