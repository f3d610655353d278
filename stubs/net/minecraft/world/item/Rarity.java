// Stand-in for Minecraft's Rarity: an item's rarity.
package net.minecraft.world.item;

public enum Rarity
{
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
