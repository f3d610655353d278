// Stand-in for Minecraft's FastColor: the channels of packed ARGB colours.
package net.minecraft.util;

public final class FastColor
{
    private FastColor()
    {
    }

    public static final class ARGB32
    {
        private ARGB32()
        {
        }

        // alpha
        public static int m_13655_(int color)
        {
            return color >>> 24;
        }
    }
}
