// Stand-in for Minecraft's Goal: one behaviour of a mob, with the control flags it needs.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal
{
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse */
    public abstract boolean m_8036_();

    /** canContinueToUse */
    public boolean m_8045_()
    {
        return this.m_8036_();
    }

    public boolean isInterruptable()
    {
        return true;
    }

    /** start */
    public void m_8056_()
    {
    }

    /** stop */
    public void m_8041_()
    {
    }

    /** Goals that don't need every tick are ticked every other tick (delays halved to match). */
    public boolean requiresUpdateEveryTick()
    {
        return false;
    }

    /** tick */
    public void m_8037_()
    {
    }

    /** setFlags */
    public void m_7021_(EnumSet<Flag> flags)
    {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags()
    {
        return this.flags;
    }

    protected int adjustedTickDelay(int ticks)
    {
        return this.requiresUpdateEveryTick() ? ticks : reducedTickDelay(ticks);
    }

    protected static int reducedTickDelay(int ticks)
    {
        return (ticks + 1) / 2;
    }

    public enum Flag
    {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
