// Stand-in for Minecraft's DimensionType: the fixed traits of a kind of dimension (only the overworld here).
package net.minecraft.world.level.dimension;

public class DimensionType
{
    private final boolean hasSkyLight;

    public DimensionType(boolean hasSkyLight)
    {
        this.hasSkyLight = hasSkyLight;
    }

    /** hasSkyLight */
    public boolean f_63858_()
    {
        return hasSkyLight;
    }

    /** hasFixedTime: the stand-in's overworld has a day cycle */
    public boolean m_63967_()
    {
        return false;
    }

    /** natural: the overworld is */
    public boolean f_223549_()
    {
        return true;
    }

    public boolean hasSkyLight() { return f_63858_(); }
}
