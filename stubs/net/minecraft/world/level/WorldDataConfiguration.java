// Stand-in for Minecraft's WorldDataConfiguration: the data packs and features of a new world.
package net.minecraft.world.level;

public final class WorldDataConfiguration
{
    // DEFAULT
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration();

    private WorldDataConfiguration()
    {
    }
}
