// Stand-in for Minecraft's LevelSettings: name, game mode and difficulty a new world is created with.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public final class LevelSettings
{
    private final String levelName;
    private final GameType gameType;
    private final Difficulty difficulty;

    /** Hardcore, commands, game rules and data packs change nothing in the stand-in, so they are not kept. */
    public LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands,
        GameRules gameRules, WorldDataConfiguration dataConfiguration)
    {
        this.levelName = levelName;
        this.gameType = gameType;
        this.difficulty = difficulty;
    }

    public String levelName()
    {
        return levelName;
    }

    public GameType gameType()
    {
        return gameType;
    }

    public Difficulty difficulty()
    {
        return difficulty;
    }
}
