// Stand-in for Minecraft's ServerPlayerGameMode: the game mode of a server player.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode
{
    private GameType gameMode = GameType.SURVIVAL;

    /** One per player (the stand-in has no abilities or block breaking progress for it to drive). */
    public ServerPlayerGameMode(ServerPlayer player)
    {
    }

    // getGameModeForPlayer
    public GameType m_9290_()
    {
        return gameMode;
    }

    /** Sets the mode; false when the player is already in it. */
    public boolean changeGameModeForPlayer(GameType gameMode)
    {
        if (gameMode == this.gameMode)
        {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }
}
