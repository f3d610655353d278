// Stand-in for Minecraft's WorldOptions: the seed (and generation switches) of a new world.
package net.minecraft.world.level.levelgen;

public class WorldOptions
{
    private final long seed;

    /** No world generation here, so only the seed is kept. */
    public WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest)
    {
        this.seed = seed;
    }

    public long seed()
    {
        return seed;
    }
}
