// Stand-in for Minecraft's RotationSegment: a yaw or direction turned into one of the 16 rotations of signs and skulls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

public class RotationSegment
{
    public static int convertToSegment(float yaw)
    {
        return Mth.m_14107_(yaw / 22.5F + 0.5F) & 15;
    }

    public static int convertToSegment(Direction direction)
    {
        return convertToSegment(direction.m_122435_());
    }
}
