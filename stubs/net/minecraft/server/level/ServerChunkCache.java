// Stand-in for Minecraft's ServerChunkCache: hands out a server level's chunks (all of the flat world counts as loaded).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache
{
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level)
    {
        this.level = level;
    }

    // getChunkNow
    public LevelChunk m_7131_(int x, int z)
    {
        return new LevelChunk(level, new ChunkPos(x, z));
    }
}
