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
}
