// Stand-in for Minecraft's RandomStrollGoal: now and then (1 in 60 checks) a mob walks to a random standable spot near by.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal
{
    protected final PathfinderMob mob;
    protected final double speedModifier;
    @Nullable
    private Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier)
    {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        // Minecraft's goal also refuses while the mob carries a rider and can be forced to
        // trigger; this stub has neither.
        if (this.mob.getNoActionTime() >= 100 || this.mob.m_217043_().m_188503_(reducedTickDelay(120)) != 0)
        {
            return false;
        }
        this.wanted = this.getPosition();
        return this.wanted != null;
    }

    @Nullable
    protected Vec3 getPosition()
    {
        return DefaultRandomPos.m_148403_(this.mob, 10, 7);
    }

    @Override
    public boolean m_8045_()
    {
        return !this.mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_()
    {
        this.mob.m_21573_().m_26519_(this.wanted.f_82479_, this.wanted.f_82480_, this.wanted.f_82481_, this.speedModifier);
    }

    @Override
    public void m_8041_()
    {
        this.mob.m_21573_().m_26573_();
    }
}
