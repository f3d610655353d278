// Stand-in for Minecraft's LevelChunk: one chunk of a level, as a view over the level's blocks (the flat world is loaded everywhere).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk
{
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos)
    {
        this.level = level;
        this.pos = pos;
    }

    // getBlockEntities: those standing in this chunk
    public Map<BlockPos, BlockEntity> m_62954_()
    {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        for (BlockEntity blockEntity : level.blockEntities())
        {
            BlockPos at = blockEntity.m_58899_();
            if (at.m_123341_() >> 4 == pos.f_45578_ && at.m_123343_() >> 4 == pos.f_45579_)
            {
                found.put(at, blockEntity);
            }
        }
        return found;
    }
}
