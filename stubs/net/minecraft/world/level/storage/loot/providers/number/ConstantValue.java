// Stand-in for Minecraft's ConstantValue: a number provider that is always the same.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public class ConstantValue implements NumberProvider
{
    private final float value;

    private ConstantValue(float value)
    {
        this.value = value;
    }

    // exactly
    public static ConstantValue m_165692_(float value)
    {
        return new ConstantValue(value);
    }

    @Override
    public int m_142683_(RandomSource random)
    {
        return Math.round(value);
    }
}
