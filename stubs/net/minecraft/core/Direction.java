// Stand-in for Minecraft's Direction: the six block faces with their steps and horizontal rotation.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

import net.minecraft.util.Mth;

public enum Direction
{
    DOWN(0, -1, 0, -1),
    UP(0, 1, 0, -1),
    NORTH(0, 0, -1, 2),
    SOUTH(0, 0, 1, 0),
    WEST(-1, 0, 0, 1),
    EAST(1, 0, 0, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(int stepX, int stepY, int stepZ, int data2d)
    {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    /** getStepX */
    public int m_122429_()
    {
        return stepX;
    }

    /** getStepY */
    public int m_122430_()
    {
        return stepY;
    }

    /** getStepZ */
    public int m_122431_()
    {
        return stepZ;
    }

    /** fromYRot: the horizontal direction an entity with that yaw faces */
    public static Direction m_122364_(double yRot)
    {
        int index = Mth.m_14107_(yRot / 90.0D + 0.5D) & 3;
        for (Direction direction : values())
        {
            if (direction.data2d == index)
            {
                return direction;
            }
        }
        throw new IllegalStateException();
    }

    /** getAxis */
    public Direction.Axis m_122434_()
    {
        return stepX != 0 ? Axis.X : stepY != 0 ? Axis.Y : Axis.Z;
    }

    /** getOpposite */
    public Direction m_122424_()
    {
        return values()[ordinal() ^ 1];
    }

    /** getClockWise (seen from above) */
    public Direction m_122427_()
    {
        switch (this)
        {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }


    /** toYRot: the yaw of an entity facing this way */
    public float m_122435_()
    {
        return (float) ((data2d & 3) * 90);
    }

    /** getNearest: the direction closest to the vector */
    public static Direction m_122366_(double x, double y, double z)
    {
        Direction best = NORTH;
        // For the zero vector every dot is 0, which beats this start, so DOWN, the first value,
        // comes back; Minecraft starts from the smallest positive float and returns NORTH there.
        double bestDot = -Double.MAX_VALUE;
        for (Direction direction : values())
        {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > bestDot)
            {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    public static Direction fromYRot(double yRot) { return m_122364_(yRot); }
    public static Direction getNearest(double x, double y, double z) { return m_122366_(x, y, z); }
    public Vec3i getNormal() { return new Vec3i(stepX, stepY, stepZ); }
    public Direction getOpposite() { return m_122424_(); }
    public Direction getClockWise() { return m_122427_(); }
    /**
     * For UP or DOWN this throws through getClockWise, with its message, where Minecraft's own
     * method reports a counter-clockwise facing.
     */
    public Direction getCounterClockWise() { return m_122427_().m_122424_(); }
    public float toYRot() { return m_122435_(); }

    @Override
    public String toString()
    {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public enum Axis
    {
        X,
        Y,
        Z
    }

    public enum Plane implements Iterable<Direction>
    {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final List<Direction> faces;

        Plane(Direction... faces)
        {
            this.faces = List.of(faces);
        }

        @Override
        public Iterator<Direction> iterator()
        {
            return faces.iterator();
        }
    }
}
