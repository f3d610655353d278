// Stand-in for Minecraft's EntityDimensions: an entity's width and height (its hitbox), scalable.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class EntityDimensions
{
    public final float f_20377_;
    public final float f_20378_;

    public EntityDimensions(float width, float height)
    {
        this.f_20377_ = width;
        this.f_20378_ = height;
    }

    /** scalable */
    public static EntityDimensions m_20395_(float width, float height)
    {
        return new EntityDimensions(width, height);
    }

    /** scale */
    public EntityDimensions m_20388_(float factor)
    {
        return new EntityDimensions(this.f_20377_ * factor, this.f_20378_ * factor);
    }

    /** makeBoundingBox: the box of these dimensions standing at a point. */
    public AABB m_20393_(double x, double y, double z)
    {
        double half = this.f_20377_ / 2.0F;
        return new AABB(new Vec3(x - half, y, z - half), new Vec3(x + half, y + this.f_20378_, z + half));
    }
}
