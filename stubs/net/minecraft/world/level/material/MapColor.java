// Stand-in for Minecraft's MapColor: the colour a block shows on maps (there are no maps, so only the choice is kept).
package net.minecraft.world.level.material;

public class MapColor
{
    /** The map colours the mod's blocks use. */
    public static final MapColor f_283761_ = new MapColor();
    public static final MapColor f_283784_ = new MapColor();
    public static final MapColor f_283819_ = new MapColor();
    public static final MapColor f_283820_ = new MapColor();
    public static final MapColor f_283825_ = new MapColor();
    public static final MapColor f_283930_ = new MapColor();

    private MapColor()
    {
    }
}
