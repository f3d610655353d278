// Stand-in for Minecraft's MeleeAttackGoal: a mob walks to its target and hits it when in reach (20 ticks apart).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public class MeleeAttackGoal extends Goal
{
    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;
    private long lastCanUseCheck;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen)
    {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_()
    {
        // Unlike Minecraft's goal, which also needs a path to the target or the target within
        // attack reach, this stub starts for any living target once 20 ticks have passed since its
        // last check.
        long time = this.mob.m_9236_().m_46467_();
        if (time - this.lastCanUseCheck < 20L)
        {
            return false;
        }
        this.lastCanUseCheck = time;
        LivingEntity target = this.mob.m_5448_();
        return target != null && target.m_6084_();
    }

    @Override
    public boolean m_8045_()
    {
        LivingEntity target = this.mob.m_5448_();
        if (target == null || !target.m_6084_())
        {
            return false;
        }
        if (!this.followingTargetEvenIfNotSeen)
        {
            return !this.mob.m_21573_().m_26571_();
        }
        return !(target instanceof Player player && (player.m_5833_() || player.m_7500_()));
    }

    @Override
    public void m_8056_()
    {
        // Minecraft's goal also marks the mob aggressive here and clears that in stop; this stub
        // does neither.
        this.mob.m_21573_().m_5624_(this.mob.m_5448_(), this.speedModifier);
        this.ticksUntilNextPathRecalculation = 0;
        this.ticksUntilNextAttack = 0;
    }

    @Override
    public void m_8041_()
    {
        if (this.mob.m_5448_() instanceof Player player && (player.m_5833_() || player.m_7500_()))
        {
            this.mob.m_6710_(null);
        }
        this.mob.m_21573_().m_26573_();
    }

    @Override
    public boolean requiresUpdateEveryTick()
    {
        return true;
    }

    @Override
    public void m_8037_()
    {
        LivingEntity target = this.mob.m_5448_();
        if (target == null)
        {
            return;
        }
        this.mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distance = this.mob.m_20280_(target);
        this.ticksUntilNextPathRecalculation = Math.max(this.ticksUntilNextPathRecalculation - 1, 0);
        if ((this.followingTargetEvenIfNotSeen || this.mob.m_142582_(target)) && this.ticksUntilNextPathRecalculation <= 0)
        {
            this.ticksUntilNextPathRecalculation = 4 + this.mob.m_217043_().m_188503_(7);
            if (distance > 1024.0D)
            {
                this.ticksUntilNextPathRecalculation += 10;
            }
            else if (distance > 256.0D)
            {
                this.ticksUntilNextPathRecalculation += 5;
            }
            this.mob.m_21573_().m_5624_(target, this.speedModifier);
        }
        this.ticksUntilNextAttack = Math.max(this.ticksUntilNextAttack - 1, 0);
        double reach = this.mob.getBbWidth() * 2.0F * this.mob.getBbWidth() * 2.0F + target.getBbWidth();
        if (distance <= reach && this.ticksUntilNextAttack <= 0)
        {
            this.ticksUntilNextAttack = 20;
            this.mob.m_6674_(InteractionHand.MAIN_HAND);
            this.mob.m_7327_(target);
        }
    }
}
