// Stand-in for Minecraft's AvoidEntityGoal: a mob that sees an entity of a kind near by runs to a spot away from it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal
{
    protected final PathfinderMob mob;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected final float maxDist;
    protected final Class<T> avoidClass;
    @Nullable
    protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier)
    {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_()
    {
        this.toAvoid = null;
        double best = Double.MAX_VALUE;
        // Minecraft also shrinks this range for hard-to-see entities, such as invisible ones.
        for (T candidate : this.mob.m_9236_().m_6443_(this.avoidClass, this.mob.m_20191_().m_82377_(this.maxDist, 3.0D, this.maxDist),
                e -> e != this.mob && this.mob.m_6779_(e) && !(e instanceof Player player && player.m_7500_())))
        {
            double distance = this.mob.m_20280_(candidate);
            if (distance <= this.maxDist * this.maxDist && distance < best && this.mob.m_142582_(candidate))
            {
                best = distance;
                this.toAvoid = candidate;
            }
        }
        if (this.toAvoid == null)
        {
            return false;
        }
        Vec3 pos = DefaultRandomPos.m_148407_(this.mob, 16, 7, this.toAvoid.m_20182_());
        if (pos == null || this.toAvoid.m_20238_(pos) < this.toAvoid.m_20280_(this.mob))
        {
            return false;
        }
        // Minecraft's canUse only plans a path, failing when none is found, and starts moving in
        // start; here the spot goes to the navigation from the check itself.
        this.mob.m_21573_().m_26519_(pos.f_82479_, pos.f_82480_, pos.f_82481_, this.walkSpeedModifier);
        return true;
    }

    @Override
    public boolean m_8045_()
    {
        return !this.mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8041_()
    {
        this.toAvoid = null;
    }

    @Override
    public void m_8037_()
    {
        this.mob.m_21573_().m_26517_(this.toAvoid != null && this.mob.m_20280_(this.toAvoid) < 49.0D ? this.sprintSpeedModifier : this.walkSpeedModifier);
    }
}
