// Stand-in for Minecraft's PoseStack: a stack of real JOML pose and normal matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Popping the only pose throws IllegalStateException here, where Minecraft's popPose just removes
 * it; scale takes an exact cube root, where Minecraft's uses the fast approximation
 * Mth.fastInvCubeRoot.
 */
public class PoseStack
{
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack()
    {
        this.poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    // translate
    public void m_85837_(double x, double y, double z)
    {
        this.m_252880_((float) x, (float) y, (float) z);
    }

    // translate
    public void m_252880_(float x, float y, float z)
    {
        this.m_85850_().pose.translate(x, y, z);
    }

    // scale: the normal matrix takes the inverse scale, kept unit-sized as Minecraft does
    public void m_85841_(float x, float y, float z)
    {
        Pose last = this.m_85850_();
        last.pose.scale(x, y, z);
        if (x == y && y == z)
        {
            if (x < 0.0F)
            {
                last.normal.scale(-1.0F);
            }
            return;
        }
        float ix = 1.0F / x;
        float iy = 1.0F / y;
        float iz = 1.0F / z;
        float unit = (float) (1.0 / Math.cbrt(ix * iy * iz));
        last.normal.scale(unit * ix, unit * iy, unit * iz);
    }

    // mulPose
    public void m_252781_(Quaternionf rotation)
    {
        Pose last = this.m_85850_();
        last.pose.rotate(rotation);
        last.normal.rotate(rotation);
    }

    // pushPose
    public void m_85836_()
    {
        Pose last = this.m_85850_();
        this.poses.addLast(new Pose(new Matrix4f(last.pose), new Matrix3f(last.normal)));
    }

    // popPose
    public void m_85849_()
    {
        if (this.poses.size() == 1)
        {
            throw new IllegalStateException("Pose stack is empty");
        }
        this.poses.removeLast();
    }

    // last
    public Pose m_85850_()
    {
        return this.poses.getLast();
    }

    public static final class Pose
    {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal)
        {
            this.pose = pose;
            this.normal = normal;
        }

        // pose
        public Matrix4f m_252922_()
        {
            return this.pose;
        }

        // normal
        public Matrix3f m_252943_()
        {
            return this.normal;
        }
    }
}
