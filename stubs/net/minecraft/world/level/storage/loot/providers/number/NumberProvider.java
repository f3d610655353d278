// Stand-in for Minecraft's NumberProvider: a number drawn for loot (rolls, counts).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider
{
    // getInt
    int m_142683_(RandomSource random);
}
