// Stand-in for Minecraft's Vec3i: an integer x, y, z (the base of BlockPos).
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i>
{
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public int m_123341_()
    {
        return x;
    }

    /** getY */
    public int m_123342_()
    {
        return y;
    }

    /** getZ */
    public int m_123343_()
    {
        return z;
    }

    /** distSqr: squared distance between the two corners */
    public double m_123331_(Vec3i other)
    {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distToCenterSqr: squared distance from the middle of this block to a point */
    public double m_203193_(Position position)
    {
        double dx = x + 0.5 - position.m_7096_();
        double dy = y + 0.5 - position.m_7098_();
        double dz = z + 0.5 - position.m_7094_();
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Vec3i vec && vec.x == x && vec.y == y && vec.z == z;
    }

    @Override
    public int hashCode()
    {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(Vec3i other)
    {
        return y != other.y ? Integer.compare(y, other.y) : z != other.z ? Integer.compare(z, other.z) : Integer.compare(x, other.x);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, Doorstep)
    public int getX() { return m_123341_(); }
    public int getY() { return m_123342_(); }
    public int getZ() { return m_123343_(); }
    public double distSqr(Vec3i other) { return m_123331_(other); }

    /** distToCenterSqr: from the middle of this block to the point */
    public double distToCenterSqr(Position point)
    {
        double dx = m_123341_() + 0.5 - point.m_7096_();
        double dy = m_123342_() + 0.5 - point.m_7098_();
        double dz = m_123343_() + 0.5 - point.m_7094_();
        return dx * dx + dy * dy + dz * dz;
    }
}
