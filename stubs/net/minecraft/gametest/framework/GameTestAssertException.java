// Stand-in for Minecraft's GameTestAssertException: a game test's check failed.
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException
{
    public GameTestAssertException(String message)
    {
        super(message);
    }
}
