// Stand-in for Minecraft's PrimaryLevelData: a world's name, seed, difficulty and times, kept in level.dat.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;

public class PrimaryLevelData implements WorldData
{
    private final String levelName;
    private final long seed;
    private final Difficulty difficulty;
    private long gameTime;
    private long dayTime;

    public PrimaryLevelData(String levelName, long seed, Difficulty difficulty)
    {
        this.levelName = levelName;
        this.seed = seed;
        this.difficulty = difficulty;
    }

    /** Reads the "Data" compound of level.dat. */
    public static PrimaryLevelData parse(CompoundTag data)
    {
        // A Difficulty number outside the enum throws here; Minecraft wraps out-of-range ids
        // instead.
        PrimaryLevelData levelData = new PrimaryLevelData(data.m_128461_("LevelName"), data.m_128454_("Seed"),
            Difficulty.values()[data.m_128451_("Difficulty")]);
        levelData.gameTime = data.m_128454_("Time");
        levelData.dayTime = data.m_128454_("DayTime");
        return levelData;
    }

    /** The "Data" compound of level.dat. */
    public CompoundTag createTag()
    {
        CompoundTag data = new CompoundTag();
        data.m_128359_("LevelName", levelName);
        data.m_128356_("Seed", seed);
        // Stored as an int tag; Minecraft writes Difficulty into level.dat as a byte.
        data.m_128405_("Difficulty", difficulty.ordinal());
        data.m_128356_("Time", gameTime);
        data.m_128356_("DayTime", dayTime);
        return data;
    }

    /** isHardcore: the stand-in makes no hardcore worlds */
    public boolean m_5466_()
    {
        return false;
    }

    @Override
    public String m_5462_()
    {
        return levelName;
    }

    public long getSeed()
    {
        return seed;
    }

    public Difficulty getDifficulty()
    {
        return difficulty;
    }

    public long getGameTime()
    {
        return gameTime;
    }

    public void setGameTime(long gameTime)
    {
        this.gameTime = gameTime;
    }

    public long getDayTime()
    {
        return dayTime;
    }

    public void setDayTime(long dayTime)
    {
        this.dayTime = dayTime;
    }
}
