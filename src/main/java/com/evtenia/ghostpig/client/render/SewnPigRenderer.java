/*
 * Draws the sewn pig from the "sewn_pig" rig with an eye tracker. Entities that PhotoCapture hides
 * are skipped, as are frames where the rig is not loaded. Each frame animates with the entity's
 * main and eye loops, may turn the head, solves, aims the eyes at the viewer entity, solves again
 * and skins. It then draws every bone at the entity's light, except the eye bones, whose block
 * light is raised to at least 9.
 */
package com.evtenia.ghostpig.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.PhotoCapture;
import com.evtenia.ghostpig.common.entity.SewnPigEntity;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Renders the sewn pig rig. The head follows the look direction unless the pig is dead or in stance 1,
 * and the eyes track the camera entity.
 */
public class SewnPigRenderer extends RigRenderer<SewnPigEntity> {

    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/sewn_pig.png");

    /** Bones drawn at a raised block light so the eyes stay visible in the dark. */
    private static final String[] EYE_BONES = {"right_eye", "left_eye", "right_pupil", "left_pupil"};

    public SewnPigRenderer(EntityRendererProvider.Context context) {
        super(context, "sewn_pig", true);
        f_114477_ = 0.5F;
    }

    @Override
    public ResourceLocation m_5478_(SewnPigEntity thing) {
        return TEXTURE;
    }

    /** The pose can reach outside the bounding box, so culling tests an inflated box. */
    @Override
    public boolean m_5523_(SewnPigEntity thing, Frustum frustum, double camX, double camY, double camZ) {
        return thing.m_6000_(camX, camY, camZ) && frustum.m_113029_(thing.m_6921_().m_82400_(0.9));
    }

    @Override
    public void m_7392_(SewnPigEntity thing, float entityYaw, float partialTick, PoseStack poses,
                        MultiBufferSource buffers, int light) {
        if (PhotoCapture.hides(thing)) return;
        var puppet = puppet(thing);
        if (puppet == null) return;

        float bodyYaw = Mth.m_14189_(partialTick, thing.f_20884_, thing.f_20883_);
        puppet.animator.animate(thing.animState(), thing.f_19797_ + partialTick, thing.mainLoop(), thing.eyeLoop());

        // A dead pig or one in stance 1 keeps the clip's head pose. Otherwise the head follows the
        // look direction at 70 percent strength.
        if (!thing.m_21224_() && thing.getStance() != 1) {
            lookAround(puppet, thing, partialTick, bodyYaw, 0.7F);
        }
        // There are two solves because the eye tracker is fed after the first, and skinning comes
        // after the second.
        puppet.animator.solve();
        aimEyes(puppet, thing, partialTick, bodyYaw);
        puppet.animator.solve();
        puppet.animator.skin();

        // Eye bones get at least block light 9.
        Arrays.fill(puppet.lights, light);
        // For example, a light with block level 4 becomes block level 9 with its other component
        // kept, while block level 12 stays 12.
        int block = Math.max(LightTexture.m_109883_(light), 9);
        int bright = LightTexture.m_109885_(block, LightTexture.m_109894_(light));
        for (String eye : EYE_BONES) {
            int bone = puppet.animator.rig().bone(eye);
            // A negative index means the rig has no such bone, so that bone is skipped.
            if (bone >= 0) puppet.lights[bone] = bright;
        }

        // The overlay flag is set while either entity counter is positive.
        int overlay = OverlayTexture.m_118093_(OverlayTexture.m_118088_(0.0F),
                OverlayTexture.m_118096_(thing.f_20916_ > 0 || thing.f_20919_ > 0));

        poses.m_85836_();
        // Unlike MimicRenderer there is no flip or offset: the rig's own coordinates are used,
        // rotated only by body yaw.
        poses.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        drawLit(puppet, poses.m_85850_(), consumer, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
        poses.m_85849_();
        super.m_7392_(thing, entityYaw, partialTick, poses, buffers, light);
    }

    /**
     * Feeds the eye tracker the camera entity's eye position in the pig's body frame.
     */
    private void aimEyes(Puppet puppet, SewnPigEntity thing, float partialTick, float bodyYaw) {
        if (puppet.eyes == null) return;
        Entity viewer = Minecraft.m_91087_().m_91288_();
        // The tracker is always updated. aware is false when there is no viewer or the pig is
        // dead.
        boolean aware = viewer != null && !thing.m_21224_();
        float eyeX = 0.0F, eyeAbove = 0.3F, eyeZ = -1.0F; // straight ahead when there is no viewer
        if (viewer != null) {
            double dx = Mth.m_14139_(partialTick, viewer.f_19854_, viewer.m_20185_()) - Mth.m_14139_(partialTick, thing.f_19854_, thing.m_20185_());
            double dy = Mth.m_14139_(partialTick, viewer.f_19855_, viewer.m_20186_()) + viewer.m_20192_() - Mth.m_14139_(partialTick, thing.f_19855_, thing.m_20186_());
            double dz = Mth.m_14139_(partialTick, viewer.f_19856_, viewer.m_20189_()) - Mth.m_14139_(partialTick, thing.f_19856_, thing.m_20189_());
            // Rotates the world offset into the body frame. With a bodyYaw of 180 the angle is 0,
            // so eyeX equals dx and eyeZ equals dz.
            float angle = (bodyYaw - 180.0F) * (float) (Math.PI / 180.0);
            float cos = Mth.m_14089_(angle), sin = Mth.m_14031_(angle);
            eyeX = (float) (dx * cos + dz * sin);
            // The vertical offset is used unrotated and includes the viewer's m_20192_ term added
            // above.
            eyeAbove = (float) dy;
            eyeZ = (float) (-dx * sin + dz * cos);
        }
        // Pupil scale: smaller once revealed.
        float pupils = thing.isRevealed() ? 0.6F : 1.2F;
        puppet.eyes.update(puppet.animator, aware, eyeX, eyeAbove, eyeZ, pupils);
    }
}
