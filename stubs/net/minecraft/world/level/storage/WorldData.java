// Stand-in for Minecraft's WorldData: a world's saved settings, as the server hands them out.
package net.minecraft.world.level.storage;

public interface WorldData
{
    // getLevelName
    String m_5462_();
}
