// Stand-in for Minecraft's FloatGoal: a mob in water or lava keeps swimming up.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal
{
    private final Mob mob;

    public FloatGoal(Mob mob)
    {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_()
    {
        // Minecraft also floats in lava, and needs water deeper than a threshold.
        return this.mob.isInWater();
    }

    @Override
    public boolean requiresUpdateEveryTick()
    {
        return true;
    }

    @Override
    public void m_8037_()
    {
        if (this.mob.m_217043_().m_188501_() < 0.8F)
        {
            this.mob.setJumping(true);
        }
    }
}
