// Stand-in for Minecraft's GameRules: the rules a new world is created with (none are read by the stand-in).
package net.minecraft.world.level;

public class GameRules
{
    public GameRules()
    {
    }
}
