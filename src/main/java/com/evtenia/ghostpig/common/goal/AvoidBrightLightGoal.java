/*
 * Moves the ghost pig toward a nearby spot with a lower m_46803_ reading when the reading at its
 * own position is 8 or more. m_8036_ checks canRunAiGoals and that reading, then calls
 * findDarkerSpot and stores the result in target. m_8056_ paths to that target at speed. m_8045_
 * keeps the goal running only while target is set, the navigation's m_26571_ is false and the
 * reading where the pig stands stays at 8 or above. Only the MOVE flag is claimed.
 */
package com.evtenia.ghostpig.common.goal;

import com.evtenia.ghostpig.common.entity.GhostPigEntity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class AvoidBrightLightGoal extends Goal
{
    private final GhostPigEntity ghostPig;
    /**
     * Half-width of the sampled area in x and z; the y offset is always -4..+4 regardless of this
     * value.
     */
    private final int radius;
    private final double speed;
    @Nullable
    private Vec3 target;

    public AvoidBrightLightGoal(GhostPigEntity ghostPig, int radius, double speed)
    {
        this.ghostPig = ghostPig;
        this.radius = radius;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        if (!this.ghostPig.canRunAiGoals() || this.ghostPig.m_9236_().m_46803_(this.ghostPig.m_20183_()) < 8)
        {
            return false;
        }
        // A null result, meaning no sampled spot was strictly lower than here, keeps the goal from
        // starting.
        this.target = this.findDarkerSpot();
        return this.target != null;
    }

    @Override
    public boolean m_8045_()
    {
        // The reading is taken again on every check, so the goal can stop as soon as the pig steps
        // into a spot below 8, before the path ends.
        return this.target != null && !this.ghostPig.m_21573_().m_26571_() && this.ghostPig.m_9236_().m_46803_(this.ghostPig.m_20183_()) >= 8;
    }

    @Override
    public void m_8056_()
    {
        if (this.target != null)
        {
            this.ghostPig.m_21573_().m_26519_(this.target.f_82479_, this.target.f_82480_, this.target.f_82481_, this.speed);
        }
    }

    // Samples random nearby spots and keeps the darkest one the pig can stand in.
    @Nullable
    private Vec3 findDarkerSpot()
    {
        BlockPos origin = this.ghostPig.m_20183_();
        BlockPos best = null;
        // Starts from the pig's own reading, so only spots strictly lower than where it stands
        // qualify, and each accepted spot lowers the bar for later samples.
        int bestLight = this.ghostPig.m_9236_().m_46803_(origin);
        for (int i = 0; i < 24; i++)
        {
            // With radius 6 the x and z bound is 13, so a draw of 0..12 minus 6 gives an offset of
            // -6..+6; y uses bound 9 minus 4, giving -4..+4.
            BlockPos spot = new BlockPos(
                    origin.m_123341_() + this.ghostPig.m_217043_().m_188503_(this.radius * 2 + 1) - this.radius,
                    origin.m_123342_() + this.ghostPig.m_217043_().m_188503_(9) - 4,
                    origin.m_123343_() + this.ghostPig.m_217043_().m_188503_(this.radius * 2 + 1) - this.radius);
            int light = this.ghostPig.m_9236_().m_46803_(spot);
            // A spot counts only if it and the block above pass m_46859_ and the block below
            // passes m_60783_ on its UP face.
            if (light < bestLight && this.ghostPig.m_9236_().m_46859_(spot) && this.ghostPig.m_9236_().m_46859_(spot.m_7494_())
                    && this.ghostPig.m_9236_().m_8055_(spot.m_7495_()).m_60783_(this.ghostPig.m_9236_(), spot.m_7495_(), Direction.UP))
            {
                best = spot;
                bestLight = light;
            }
        }
        return best == null ? null : Vec3.m_82539_(best);
    }
}
