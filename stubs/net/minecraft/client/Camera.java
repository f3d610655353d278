// Stand-in for Minecraft's Camera: set each frame at the eyes of the entity the player sees through.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera
{
    private Vec3 position = Vec3.f_82478_;
    private Entity entity;

    /** setup: first person, at the entity's eyes. */
    public void m_90575_(Entity entity, float partialTick)
    {
        this.entity = entity;
        this.position = entity.m_146892_();
    }

    // getPosition
    public Vec3 m_90583_()
    {
        return this.position;
    }

    // getEntity
    public Entity m_90592_()
    {
        return this.entity;
    }
}
