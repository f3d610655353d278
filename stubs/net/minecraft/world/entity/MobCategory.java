// Stand-in for Minecraft's MobCategory: the spawn categories of entity types, with their despawn distances.
package net.minecraft.world.entity;

public enum MobCategory
{
    MONSTER,
    CREATURE,
    AMBIENT,
    AXOLOTLS,
    UNDERGROUND_WATER_CREATURE,
    WATER_CREATURE,
    WATER_AMBIENT,
    MISC;

    public int getDespawnDistance()
    {
        return 128;
    }

    public int getNoDespawnDistance()
    {
        return 32;
    }
}
