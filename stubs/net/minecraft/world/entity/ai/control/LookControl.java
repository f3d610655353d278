// Stand-in for Minecraft's LookControl: turns a mob's head (and pitch) toward a point or entity for a couple of ticks.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl
{
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob)
    {
        this.mob = mob;
    }

    /** setLookAt(Entity) */
    public void m_148051_(Entity entity)
    {
        this.m_24946_(entity.m_20185_(), wantedY(entity), entity.m_20189_());
    }

    /** setLookAt(Entity, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle)
    {
        this.m_24950_(entity.m_20185_(), wantedY(entity), entity.m_20189_(), yMaxRotSpeed, xMaxRotAngle);
    }

    /** setLookAt(x, y, z) */
    public void m_24946_(double x, double y, double z)
    {
        // Minecraft takes these from the mob's head turn speed and maximum head pitch, overridable
        // methods defaulting to 10 and 40; here they are fixed.
        this.m_24950_(x, y, z, 10.0F, 40.0F);
    }

    /** setLookAt(x, y, z, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle)
    {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = 2;
    }

    private static double wantedY(Entity entity)
    {
        return entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_() + entity.m_20206_() / 2.0D;
    }

    /**
     * Unlike Minecraft, the head yaw is never clamped to the mob's maximum turn from its body
     * while it follows a path.
     */
    public void tick()
    {
        this.mob.m_146926_(0.0F);
        if (this.lookAtCooldown > 0)
        {
            this.lookAtCooldown--;
            double dx = this.wantedX - this.mob.m_20185_();
            double dy = this.wantedY - this.mob.m_20188_();
            double dz = this.wantedZ - this.mob.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dz) > 1.0E-5D || Math.abs(dx) > 1.0E-5D)
            {
                float yaw = (float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
                this.mob.f_20885_ = MoveControl.rotlerp(this.mob.f_20885_, yaw, this.yMaxRotSpeed);
            }
            if (Math.abs(dy) > 1.0E-5D || horizontal > 1.0E-5D)
            {
                float pitch = (float) -(Math.atan2(dy, horizontal) * 180.0D / Math.PI);
                this.mob.m_146926_(MoveControl.rotlerp(this.mob.m_146909_(), pitch, this.xMaxRotAngle));
            }
        }
        else
        {
            this.mob.f_20885_ = MoveControl.rotlerp(this.mob.f_20885_, this.mob.f_20883_, 10.0F);
        }
    }

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) { m_24960_(entity, yMaxRotSpeed, xMaxRotAngle); }
}
