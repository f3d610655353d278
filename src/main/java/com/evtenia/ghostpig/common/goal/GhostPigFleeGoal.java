/*
 * Sends the ghost pig away from the closest player or iron golem nearby, or to a random nearby
 * spot when none is found, once wantsToFlee reports true. m_8036_ picks the destination through
 * findEscapeTarget and starts only when one exists. m_8056_ switches the pig to
 * GhostPigState.FLEE, clears its target with m_6710_(null) and paths there. The goal keeps running
 * while isFleeing holds and the navigation's m_26571_ is false.
 */
package com.evtenia.ghostpig.common.goal;

import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigState;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class GhostPigFleeGoal extends Goal
{
    private final GhostPigEntity ghostPig;
    private final double speed;
    @Nullable
    private Vec3 target;

    public GhostPigFleeGoal(GhostPigEntity ghostPig, double speed)
    {
        this.ghostPig = ghostPig;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        if (!this.ghostPig.wantsToFlee())
        {
            return false;
        }
        this.target = this.findEscapeTarget();
        return this.target != null;
    }

    @Override
    public boolean m_8045_()
    {
        // Neither wantsToFlee nor target is checked again here; continuation depends only on the
        // fleeing state and the active path.
        return this.ghostPig.isFleeing() && !this.ghostPig.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_()
    {
        this.ghostPig.setGhostPigState(GhostPigState.FLEE);
        this.ghostPig.m_6710_(null);
        if (this.target != null)
        {
            this.ghostPig.m_21573_().m_26519_(this.target.f_82479_, this.target.f_82480_, this.target.f_82481_, this.speed);
        }
    }

    @Nullable
    private Vec3 findEscapeTarget()
    {
        LivingEntity threat = this.findThreat();
        if (threat != null)
        {
            // Either DefaultRandomPos call may return null, and then m_8036_ reports false. With a
            // threat the search uses ranges 18 and 7 relative to the threat's position; without
            // one it uses 14 and 7.
            return DefaultRandomPos.m_148407_(this.ghostPig, 18, 7, threat.m_20182_());
        }
        return DefaultRandomPos.m_148403_(this.ghostPig, 14, 7);
    }

    @Nullable
    private LivingEntity findThreat()
    {
        // Search box: the pig's bounding box grown by 18 in x and z and by 8 in y.
        AABB area = this.ghostPig.m_20191_().m_82377_(18.0D, 8.0D, 18.0D);
        LivingEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        // Only Player and IronGolem instances pass the filter. Both are LivingEntity subclasses,
        // so the cast below always holds.
        for (Entity entity : this.ghostPig.m_9236_().m_6249_(this.ghostPig, area, entity -> entity instanceof Player || entity instanceof IronGolem))
        {
            double distance = entity.m_20280_(this.ghostPig);
            // Because the comparison is strict, a tie keeps the entity seen first.
            if (distance < closestDistance)
            {
                closestDistance = distance;
                closest = (LivingEntity) entity;
            }
        }
        return closest;
    }
}
