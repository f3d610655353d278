// Stand-in for Minecraft's RandomSource: a seeded random; unseeded ones draw their seeds from a fixed sequence so runs repeat.
package net.minecraft.util;

import java.util.Random;

/**
 * Randoms that draw the same numbers as java.util.Random for the same seed. Unlike Minecraft,
 * whose create() takes a fresh unique seed on each call, the no-argument factory here takes the
 * next value of one shared java.util.Random. That Random is seeded from the standin.seed system
 * property or a fixed default, so runs repeat.
 */
public interface RandomSource
{
    /** create: a new random with the next seed of the host's seed sequence */
    static RandomSource m_216327_()
    {
        return m_216335_(Seeds.next());
    }

    /** create(seed) */
    static RandomSource m_216335_(long seed)
    {
        return new Legacy(seed);
    }

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** nextGaussian */
    double m_188583_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextLong */
    long m_188505_();

    /** Minecraft's LegacyRandomSource: java.util.Random's generator and draws (the same numbers), without its thread-safety. */
    final class Legacy implements RandomSource
    {
        private long seed;
        private double nextNextGaussian;
        private boolean haveNextNextGaussian;

        Legacy(long seed)
        {
            this.seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
        }

        private int next(int bits)
        {
            seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
            return (int) (seed >>> (48 - bits));
        }

        @Override
        public int m_188503_(int bound)
        {
            if (bound <= 0)
            {
                throw new IllegalArgumentException("bound must be positive");
            }
            int r = next(31);
            int m = bound - 1;
            if ((bound & m) == 0)
            {
                return (int) ((bound * (long) r) >> 31);
            }
            for (int u = r; u - (r = u % bound) + m < 0; u = next(31))
            {
            }
            return r;
        }

        @Override
        public float m_188501_()
        {
            return next(24) / (float) (1 << 24);
        }

        @Override
        public double m_188500_()
        {
            return (((long) next(26) << 27) + next(27)) * 0x1.0p-53;
        }

        @Override
        public double m_188583_()
        {
            if (haveNextNextGaussian)
            {
                haveNextNextGaussian = false;
                return nextNextGaussian;
            }
            double v1;
            double v2;
            double s;
            do
            {
                v1 = 2 * m_188500_() - 1;
                v2 = 2 * m_188500_() - 1;
                s = v1 * v1 + v2 * v2;
            }
            while (s >= 1 || s == 0);
            double multiplier = StrictMath.sqrt(-2 * StrictMath.log(s) / s);
            nextNextGaussian = v2 * multiplier;
            haveNextNextGaussian = true;
            return v1 * multiplier;
        }

        @Override
        public boolean m_188499_()
        {
            return next(1) != 0;
        }

        @Override
        public long m_188505_()
        {
            return ((long) next(32) << 32) + next(32);
        }
    }

    final class Seeds
    {
        private static final Random SEQUENCE = new Random(Long.getLong("standin.seed", 20230601L));

        private Seeds()
        {
        }

        static synchronized long next()
        {
            return SEQUENCE.nextLong();
        }
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents)
    default int nextInt(int bound) { return m_188503_(bound); }
    default float nextFloat() { return m_188501_(); }
    default double nextDouble() { return m_188500_(); }
}
