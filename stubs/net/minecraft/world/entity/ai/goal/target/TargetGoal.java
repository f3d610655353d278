// Stand-in for Minecraft's TargetGoal: keeps a mob's target while it stays attackable, in follow range and (if needed) in sight.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal
{
    protected final Mob mob;
    protected final boolean mustSee;
    @Nullable
    protected LivingEntity targetMob;
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee)
    {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8045_()
    {
        LivingEntity target = this.mob.m_5448_() != null ? this.mob.m_5448_() : this.targetMob;
        // Minecraft's goal also drops a target on the mob's team; this stub has no team check.
        if (target == null || !this.mob.m_6779_(target))
        {
            return false;
        }
        double range = this.getFollowDistance();
        if (this.mob.m_20280_(target) > range * range)
        {
            return false;
        }
        if (this.mustSee)
        {
            if (this.mob.m_142582_(target))
            {
                this.unseenTicks = 0;
            }
            else if (++this.unseenTicks > reducedTickDelay(this.unseenMemoryTicks))
            {
                return false;
            }
        }
        this.mob.m_6710_(target);
        return true;
    }

    protected double getFollowDistance()
    {
        return this.mob.m_21133_(Attributes.f_22277_);
    }

    @Override
    public void m_8056_()
    {
        this.unseenTicks = 0;
    }

    @Override
    public void m_8041_()
    {
        this.mob.m_6710_(null);
        this.targetMob = null;
    }

    /** A target this mob may attack: not itself, attackable, in follow range, in sight when it must see. */
    protected boolean canAttack(@Nullable LivingEntity target, boolean checkSight)
    {
        // Minecraft also checks the mob's home restriction and, when the goal must reach, a path;
        // this stub checks neither.
        if (target == null || target == this.mob || !this.mob.m_6779_(target))
        {
            return false;
        }
        double range = this.getFollowDistance();
        return this.mob.m_20280_(target) <= range * range && (!checkSight || this.mob.m_142582_(target));
    }
}
