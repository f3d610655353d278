// Stand-in for Minecraft's LootItemCondition: a test a loot pool or entry must pass.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;

public interface LootItemCondition
{
    boolean test(RandomSource random);

    interface Builder
    {
        // build
        LootItemCondition m_6409_();
    }
}
