// Stand-in for Minecraft's RandomSource: a seeded random; unseeded ones draw their seeds from a fixed sequence so runs repeat.
package net.minecraft.util;

import java.util.Random;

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
        Random random = new Random(seed);
        return new RandomSource()
        {
            @Override
            public int m_188503_(int bound)
            {
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_()
            {
                return random.nextFloat();
            }

            @Override
            public double m_188500_()
            {
                return random.nextDouble();
            }

            @Override
            public boolean m_188499_()
            {
                return random.nextBoolean();
            }

            @Override
            public long m_188505_()
            {
                return random.nextLong();
            }
        };
    }

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** nextBoolean */
    boolean m_188499_();

    /** nextLong */
    long m_188505_();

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
}
