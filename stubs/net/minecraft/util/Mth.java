// Stand-in for Minecraft's Mth: the math helpers the ghostpig mod calls.
package net.minecraft.util;

public final class Mth
{
    private Mth()
    {
    }

    /** clamp(float) */
    public static float m_14036_(float value, float min, float max)
    {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max)
    {
        return Math.min(Math.max(value, min), max);
    }

    /** floor(double) */
    public static int m_14107_(double value)
    {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    /** atan2 */
    public static double m_14136_(double y, double x)
    {
        return Math.atan2(y, x);
    }

    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float degrees)
    {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F)
        {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F)
        {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** rotateIfNecessary: keeps the angle within maxDifference degrees of the target */
    public static float m_14094_(float current, float target, float maxDifference)
    {
        float difference = m_14036_(m_14177_(target - current), -maxDifference, maxDifference);
        return target - difference;
    }

    /** approachDegrees: turns from current toward target by at most step degrees */
    public static float m_14148_(float current, float target, float step)
    {
        float limit = current + m_14177_(target - current);
        step = Math.abs(step);
        return current < limit ? m_14036_(current + step, current, limit) : m_14036_(current - step, limit, current);
    }

    /** clamp(double) */
    public static double m_14008_(double value, double min, double max)
    {
        return value < min ? min : Math.min(value, max);
    }

    /** sin(float) */
    public static float m_14031_(float radians)
    {
        return (float) Math.sin(radians);
    }

    /** cos(float) */
    public static float m_14089_(float radians)
    {
        return (float) Math.cos(radians);
    }

    /** sqrt(float) */
    public static float m_14116_(float value)
    {
        return (float) Math.sqrt(value);
    }

    /** approach: moves value toward target by at most step */
    public static float m_14121_(float value, float target, float step)
    {
        step = Math.abs(step);
        return value < target ? m_14036_(value + step, value, target) : m_14036_(value - step, target, value);
    }

    /** lerp(double) */
    public static double m_14139_(double delta, double start, double end)
    {
        return start + delta * (end - start);
    }

    /** lerp(float) */
    public static float m_14179_(float delta, float start, float end)
    {
        return start + delta * (end - start);
    }

    /** frac(float): the part after the floor */
    public static float m_14187_(float value)
    {
        return value - (float) Math.floor(value);
    }

    /** rotLerp: the short way round between two angles in degrees */
    public static float m_14189_(float delta, float start, float end)
    {
        return start + delta * m_14177_(end - start);
    }

    /** clampedMap: value mapped from [fromMin, fromMax] to [toMin, toMax], clamped */
    public static float m_184631_(float value, float fromMin, float fromMax, float toMin, float toMax)
    {
        return m_14179_(m_14036_((value - fromMin) / (fromMax - fromMin), 0.0F, 1.0F), toMin, toMax);
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents)
    public static final float RAD_TO_DEG = 57.29578F;
    public static int floor(double value) { return m_14107_(value); }
    public static double atan2(double y, double x) { return m_14136_(y, x); }
}
