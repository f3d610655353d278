// Stand-in for Minecraft's Explosion: a blast at a point of a level.
package net.minecraft.world.level;

import net.minecraft.world.phys.Vec3;

public class Explosion
{
    private final Vec3 position;

    public Explosion(Level level, double x, double y, double z, float radius)
    {
        this.position = new Vec3(x, y, z);
    }

    /** Forge's getPosition: the centre of the blast. */
    public Vec3 getPosition()
    {
        return position;
    }
}
