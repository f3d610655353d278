/*
 * Derives a night number and an hour within each 24,000-tick cycle from the level's m_46468_
 * value, then combines them so only the dark hours of night 7 count as moonless.
 */
package com.evtenia.ghostpig.common.world;

import net.minecraft.world.level.Level;

/**
 * Night calendar. Minecraft's clock counts days; this counts <em>nights</em>,
 * and decides which one is moonless.
 */
public final class Nights {
    /** The night on which the moon does not rise. */
    public static final int MOONLESS = 7;

    private Nights() {}

    /** Night numbering starts at 1. */
    public static long night(Level level) {
        // Integer division floors, so 0 to 23,999 is night 1 and 158,000 gives 6 + 1 = 7.
        return level.m_46468_() / 24_000L + 1;
    }

    public static long hour(Level level) {
        return level.m_46468_() % 24_000L;
    }

    /** True for the dark part of the cycle only. */
    public static boolean isNight(Level level) {
        long hour = hour(level);
        return hour >= 13_000 && hour < 23_000;
    }

    /** A moonless night: the one that belongs to the pig. */
    public static boolean moonless(Level level) {
        return level.m_6042_().f_63858_() && night(level) == MOONLESS && isNight(level);
    }
}
