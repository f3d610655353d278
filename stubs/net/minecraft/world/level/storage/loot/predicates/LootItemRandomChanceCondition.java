// Stand-in for Minecraft's LootItemRandomChanceCondition: passes with a fixed probability.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition
{
    // randomChance
    public static LootItemCondition.Builder m_81927_(float probability)
    {
        return () -> random -> random.m_188501_() < probability;
    }
}
