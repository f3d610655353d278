// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then a mob targets the nearest attackable entity of a kind.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal
{
    protected final Class<T> targetType;
    @Nullable
    protected LivingEntity target;

    /**
     * Minecraft's goal also offers constructors for a mustReach flag, a check interval and a
     * target filter; this stub fixes them at off, 10 and none.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee)
    {
        super(mob, mustSee);
        this.targetType = targetType;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_()
    {
        if (this.mob.m_217043_().m_188503_(reducedTickDelay(10)) != 0)
        {
            return false;
        }
        this.target = null;
        double range = this.getFollowDistance();
        double best = Double.MAX_VALUE;
        for (T candidate : this.mob.m_9236_().m_6443_(this.targetType, this.mob.m_20191_().m_82377_(range, 4.0D, range), e -> true))
        {
            double distance = this.mob.m_20280_(candidate);
            if (distance < best && this.canAttack(candidate, this.mustSee))
            {
                best = distance;
                this.target = candidate;
            }
        }
        return this.target != null;
    }

    @Override
    public void m_8056_()
    {
        this.mob.m_6710_(this.target);
        super.m_8056_();
    }
}
