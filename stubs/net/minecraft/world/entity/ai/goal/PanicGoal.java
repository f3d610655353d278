// Stand-in for Minecraft's PanicGoal: a mob that was just hurt runs to a random spot near by.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal
{
    protected final PathfinderMob mob;
    protected final double speedModifier;
    @Nullable
    private Vec3 wanted;

    public PanicGoal(PathfinderMob mob, double speedModifier)
    {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        // Minecraft's goal also panics a burning mob; this stub requires a last attacker.
        if (this.mob.m_21188_() == null)
        {
            return false;
        }
        this.wanted = DefaultRandomPos.m_148403_(this.mob, 5, 4);
        return this.wanted != null;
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
}
