// Stand-in for Minecraft's UseAnim: the arm pose while an item is in use.
package net.minecraft.world.item;

public enum UseAnim
{
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    SPEAR,
    CROSSBOW,
    SPYGLASS,
    TOOT_HORN,
    BRUSH
}
