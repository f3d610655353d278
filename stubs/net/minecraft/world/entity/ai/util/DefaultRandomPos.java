// Stand-in for Minecraft's DefaultRandomPos: a random spot a mob can stand on near it, or away from a point.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos
{
    private DefaultRandomPos()
    {
    }

    /** getPos: within radius blocks horizontally and verticalDistance vertically. */
    @Nullable
    public static Vec3 m_148403_(PathfinderMob mob, int radius, int verticalDistance)
    {
        return generate(mob, radius, verticalDistance, null);
    }

    /** getPosAway: as getPos, but within 90 degrees of the direction away from the point. */
    @Nullable
    public static Vec3 m_148407_(PathfinderMob mob, int radius, int verticalDistance, Vec3 awayFrom)
    {
        return generate(mob, radius, verticalDistance, mob.m_20182_().m_82546_(awayFrom));
    }

    /** Ten tries; each picks a column and the standable spot in it closest to the mob's height. */
    @Nullable
    private static Vec3 generate(PathfinderMob mob, int radius, int verticalDistance, @Nullable Vec3 direction)
    {
        RandomSource random = mob.m_217043_();
        BlockPos origin = mob.m_20183_();
        for (int i = 0; i < 10; i++)
        {
            int dx;
            int dz;
            if (direction == null)
            {
                dx = random.m_188503_(2 * radius + 1) - radius;
                dz = random.m_188503_(2 * radius + 1) - radius;
            }
            else
            {
                double angle = Math.atan2(direction.f_82481_, direction.f_82479_) - Math.PI / 2.0D + (2.0D * random.m_188501_() - 1.0D) * Math.PI / 2.0D;
                double distance = Math.sqrt(random.m_188500_()) * Math.sqrt(2.0D) * radius;
                dx = (int) Math.floor(-distance * Math.sin(angle));
                dz = (int) Math.floor(distance * Math.cos(angle));
                if (Math.abs(dx) > radius || Math.abs(dz) > radius)
                {
                    continue;
                }
            }
            for (int dy = 0; dy <= verticalDistance; dy++)
            {
                for (int sign = 1; sign >= -1; sign -= 2)
                {
                    BlockPos pos = origin.m_7918_(dx, dy * sign, dz);
                    if (standable(mob.m_9236_(), pos))
                    {
                        return Vec3.m_82539_(pos);
                    }
                }
            }
        }
        return null;
    }

    private static boolean standable(Level level, BlockPos pos)
    {
        BlockPos below = pos.m_7495_();
        return level.m_46859_(pos) && level.m_46859_(pos.m_7494_()) && !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }
}
