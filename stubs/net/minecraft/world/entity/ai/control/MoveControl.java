// Stand-in for Minecraft's MoveControl: turns a mob toward the wanted spot and sets its walking speed for the tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl
{
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    private boolean moving;

    public MoveControl(Mob mob)
    {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier)
    {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.moving = true;
    }

    public void tick()
    {
        if (!this.moving)
        {
            this.mob.zza = 0.0F;
            return;
        }
        this.moving = false;
        double dx = this.wantedX - this.mob.m_20185_();
        double dy = this.wantedY - this.mob.m_20186_();
        double dz = this.wantedZ - this.mob.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7D)
        {
            this.mob.zza = 0.0F;
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        this.mob.m_146922_(rotlerp(this.mob.m_146908_(), yaw, 90.0F));
        this.mob.m_7910_((float) (this.speedModifier * this.mob.m_21133_(Attributes.f_22279_)));
        // Minecraft also jumps when the block at the mob's feet has a collision shape rising above
        // them, doors and fences aside.
        if (dy > this.mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, this.mob.getBbWidth()))
        {
            this.mob.setJumping(true);
        }
    }

    protected static float rotlerp(float from, float to, float max)
    {
        float delta = (to - from) % 360.0F;
        if (delta >= 180.0F)
        {
            delta -= 360.0F;
        }
        if (delta < -180.0F)
        {
            delta += 360.0F;
        }
        // Minecraft's rotlerp also wraps the result into 0 to 360 degrees.
        return from + Math.max(-max, Math.min(max, delta));
    }
}
