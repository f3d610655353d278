// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector
{
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    /** addGoal: a lower priority number wins. */
    public void m_25352_(int priority, Goal goal)
    {
        // Minecraft's wrapped goals compare equal by their goal, so adding one goal twice keeps a
        // single entry; here each call adds a separate entry.
        this.availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** Stops goals that can't go on, starts usable goals whose flags are free or held by lower-priority interruptable goals, ticks the running ones. */
    public void tick()
    {
        for (WrappedGoal wrapped : this.availableGoals)
        {
            if (wrapped.running && (!wrapped.goal.m_8045_() || !Collections.disjoint(wrapped.goal.getFlags(), this.disabledFlags)))
            {
                wrapped.stop();
            }
        }
        this.lockedFlags.entrySet().removeIf(entry -> !entry.getValue().running);
        for (WrappedGoal wrapped : this.availableGoals)
        {
            if (!wrapped.running && Collections.disjoint(wrapped.goal.getFlags(), this.disabledFlags) && this.flagsFreeFor(wrapped)
                && wrapped.goal.m_8036_())
            {
                for (Goal.Flag flag : wrapped.goal.getFlags())
                {
                    WrappedGoal holder = this.lockedFlags.get(flag);
                    if (holder != null)
                    {
                        holder.stop();
                    }
                    this.lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        this.tickRunningGoals(true);
    }

    /** setControlFlag: goals needing a disabled flag stop and can't start. */
    public void m_25360_(Goal.Flag flag, boolean enabled)
    {
        if (enabled)
        {
            this.disabledFlags.remove(flag);
        }
        else
        {
            this.disabledFlags.add(flag);
        }
    }

    public void tickRunningGoals(boolean all)
    {
        for (WrappedGoal wrapped : this.availableGoals)
        {
            if (wrapped.running && (all || wrapped.goal.requiresUpdateEveryTick()))
            {
                wrapped.goal.m_8037_();
            }
        }
    }

    private boolean flagsFreeFor(WrappedGoal wrapped)
    {
        for (Goal.Flag flag : wrapped.goal.getFlags())
        {
            WrappedGoal holder = this.lockedFlags.get(flag);
            if (holder != null && !(holder.goal.isInterruptable() && wrapped.priority < holder.priority))
            {
                return false;
            }
        }
        return true;
    }

    private static final class WrappedGoal
    {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal)
        {
            this.priority = priority;
            this.goal = goal;
        }

        private void start()
        {
            if (!this.running)
            {
                this.running = true;
                this.goal.m_8056_();
            }
        }

        private void stop()
        {
            if (this.running)
            {
                this.running = false;
                this.goal.m_8041_();
            }
        }
    }
}
