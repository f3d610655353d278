// Stand-in for Minecraft's HurtByTargetGoal: a mob targets whatever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal
{
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage)
    {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_()
    {
        LivingEntity attacker = this.mob.m_21188_();
        if (this.mob.m_21213_() == this.timestamp || attacker == null)
        {
            return false;
        }
        for (Class<?> ignored : this.toIgnoreDamage)
        {
            if (ignored.isAssignableFrom(attacker.getClass()))
            {
                return false;
            }
        }
        return this.canAttack(attacker, false);
    }

    @Override
    public void m_8056_()
    {
        this.mob.m_6710_(this.mob.m_21188_());
        this.targetMob = this.mob.m_5448_();
        this.timestamp = this.mob.m_21213_();
        this.unseenMemoryTicks = 300;
        // Minecraft's goal can also alert nearby mobs of the same kind here; this stub has no such
        // option.
        super.m_8056_();
    }
}
