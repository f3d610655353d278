// Stand-in for Minecraft's LevelResource: a path inside a world's save folder.
package net.minecraft.world.level.storage;

public final class LevelResource
{
    // ROOT
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id)
    {
        this.id = id;
    }

    // getId
    public String m_78187_()
    {
        return id;
    }
}
