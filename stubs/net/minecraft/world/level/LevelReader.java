// Stand-in for Minecraft's LevelReader: a readable world (the stand-in's levels).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter
{
    // getMaxLocalRawBrightness
    int m_46803_(BlockPos pos);
}
