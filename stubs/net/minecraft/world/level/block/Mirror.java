// Stand-in for Minecraft's Mirror: mirroring a block left-right or front-back (structures mirror blocks with it).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror
{
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** getRotation: mirroring a facing is a half turn when the facing lies across the mirror */
    public Rotation m_54846_(Direction facing)
    {
        Direction.Axis axis = facing.m_122434_();
        return this == LEFT_RIGHT && axis == Direction.Axis.Z || this == FRONT_BACK && axis == Direction.Axis.X
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
