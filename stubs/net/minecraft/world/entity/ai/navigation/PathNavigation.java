// Stand-in for Minecraft's PathNavigation: walks a mob in a straight line to its target spot (no path finding).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation
{
    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 target;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level)
    {
        this.mob = mob;
        this.level = level;
    }

    /** moveTo(x, y, z, speedModifier) */
    public boolean m_26519_(double x, double y, double z, double speedModifier)
    {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        return true;
    }

    /** moveTo(entity, speedModifier): toward where the entity stands now. */
    public boolean m_5624_(Entity entity, double speedModifier)
    {
        return this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speedModifier);
    }

    /** setSpeedModifier */
    public void m_26517_(double speedModifier)
    {
        this.speedModifier = speedModifier;
    }

    /** isDone */
    public boolean m_26571_()
    {
        return this.target == null;
    }

    /** isInProgress */
    public boolean m_26572_()
    {
        return this.target != null;
    }

    /** stop */
    public void m_26573_()
    {
        this.target = null;
    }

    /** Done once the mob stands within reach of the target horizontally; else the move control walks it there. */
    public void tick()
    {
        if (this.target == null)
        {
            return;
        }
        double dx = this.target.f_82479_ - this.mob.m_20185_();
        double dz = this.target.f_82481_ - this.mob.m_20189_();
        float width = this.mob.getBbWidth();
        double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        if (dx * dx + dz * dz < reach * reach)
        {
            this.target = null;
            return;
        }
        this.mob.getMoveControl().setWantedPosition(this.target.f_82479_, this.target.f_82480_, this.target.f_82481_, this.speedModifier);
    }

    public void stop() { m_26573_(); }
}
