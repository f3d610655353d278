// Stand-in for Minecraft's WorldBorder: the default border, 29,999,984 blocks out from 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder
{
    private static final double HALF_SIZE = 2.9999984E7;

    // isWithinBounds
    public boolean m_61937_(BlockPos pos)
    {
        return pos.m_123341_() + 1 > -HALF_SIZE && pos.m_123341_() < HALF_SIZE
            && pos.m_123343_() + 1 > -HALF_SIZE && pos.m_123343_() < HALF_SIZE;
    }
}
