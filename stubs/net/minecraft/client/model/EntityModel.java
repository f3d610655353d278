// Stand-in for Minecraft's EntityModel: an entity's model with the pose flags renderers set.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity>
{
    // attackTime, riding, young
    public float f_102608_;
    public boolean f_102609_;
    public boolean f_102610_ = true;

    // renderToBuffer
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red,
        float green, float blue, float alpha);
}
