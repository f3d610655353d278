// Stand-in for Minecraft's DifficultyInstance: the difficulty at a place and time, handed to finalizeSpawn.
package net.minecraft.world;

public class DifficultyInstance
{
    private final Difficulty base;

    /** The stand-in keeps only the world's difficulty; time, inhabited time and moon do not scale it here. */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness)
    {
        this.base = base;
    }
}
