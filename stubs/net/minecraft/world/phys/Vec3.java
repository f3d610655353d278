// Stand-in for Minecraft's Vec3: an immutable double vector.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position
{
    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);

    /** x */
    public final double f_82479_;
    /** y */
    public final double f_82480_;
    /** z */
    public final double f_82481_;
    /** x, y and z under their Mojang names, for the mod files written with them */
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z)
    {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** atCenterOf */
    public static Vec3 m_82512_(Vec3i pos)
    {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    /** atBottomCenterOf */
    public static Vec3 m_82539_(Vec3i pos)
    {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
    }

    /** directionFromRotation(xRot, yRot): the unit look vector for that pitch and yaw */
    public static Vec3 m_82498_(float xRot, float yRot)
    {
        // Minecraft computes this in float with Mth's table-based sine and cosine; this stub uses
        // double Math.sin and Math.cos, so results can differ in the last digits.
        double yaw = -yRot * (Math.PI / 180.0D) - Math.PI;
        double pitch = -xRot * (Math.PI / 180.0D);
        double horizontal = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    @Override
    public double m_7096_()
    {
        return f_82479_;
    }

    @Override
    public double m_7098_()
    {
        return f_82480_;
    }

    @Override
    public double m_7094_()
    {
        return f_82481_;
    }

    /** add(Vec3) */
    public Vec3 m_82549_(Vec3 other)
    {
        return m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    /** add(x, y, z) */
    public Vec3 m_82520_(double x, double y, double z)
    {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    /** subtract(Vec3) */
    public Vec3 m_82546_(Vec3 other)
    {
        return m_82520_(-other.f_82479_, -other.f_82480_, -other.f_82481_);
    }

    /** scale */
    public Vec3 m_82490_(double factor)
    {
        return m_82542_(factor, factor, factor);
    }

    /** multiply(x, y, z) */
    public Vec3 m_82542_(double x, double y, double z)
    {
        return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z);
    }

    /** normalize: the zero vector stays zero */
    public Vec3 m_82541_()
    {
        double length = m_82553_();
        return length < 1.0E-4D ? f_82478_ : new Vec3(f_82479_ / length, f_82480_ / length, f_82481_ / length);
    }

    /** dot */
    public double m_82526_(Vec3 other)
    {
        return f_82479_ * other.f_82479_ + f_82480_ * other.f_82480_ + f_82481_ * other.f_82481_;
    }

    /** length */
    public double m_82553_()
    {
        return Math.sqrt(m_82556_());
    }

    /** lengthSqr */
    public double m_82556_()
    {
        return m_82526_(this);
    }

    /** horizontalDistance */
    public double m_165924_()
    {
        return Math.sqrt(m_165925_());
    }

    /** horizontalDistanceSqr */
    public double m_165925_()
    {
        return f_82479_ * f_82479_ + f_82481_ * f_82481_;
    }

    /** distanceToSqr(Vec3) */
    public double m_82557_(Vec3 other)
    {
        return m_82546_(other).m_82556_();
    }

    /** lerp(to, delta) */
    public Vec3 m_165921_(Vec3 to, double delta)
    {
        return new Vec3(f_82479_ + (to.f_82479_ - f_82479_) * delta, f_82480_ + (to.f_82480_ - f_82480_) * delta,
                f_82481_ + (to.f_82481_ - f_82481_) * delta);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Vec3 vec && Double.compare(vec.f_82479_, f_82479_) == 0
                && Double.compare(vec.f_82480_, f_82480_) == 0 && Double.compare(vec.f_82481_, f_82481_) == 0;
    }

    @Override
    public int hashCode()
    {
        return java.util.Objects.hash(f_82479_, f_82480_, f_82481_);
    }

    @Override
    public String toString()
    {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }

    /** distanceTo */
    public double m_82554_(Vec3 other)
    {
        return Math.sqrt(this.m_82557_(other));
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents)
    public static final Vec3 ZERO = f_82478_;
    public static Vec3 atCenterOf(Vec3i pos) { return m_82512_(pos); }
    public static Vec3 atBottomCenterOf(Vec3i pos) { return m_82539_(pos); }
    public static Vec3 atLowerCornerOf(Vec3i pos) { return new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }
    public Vec3 add(double x, double y, double z) { return m_82520_(x, y, z); }
    public Vec3 add(Vec3 other) { return m_82549_(other); }
    public Vec3 subtract(Vec3 other) { return m_82546_(other); }
    public Vec3 scale(double factor) { return m_82490_(factor); }
    public Vec3 normalize() { return m_82541_(); }
    public double dot(Vec3 other) { return m_82526_(other); }
    public double length() { return m_82553_(); }
    public double distanceToSqr(Vec3 other) { return m_82557_(other); }
}
