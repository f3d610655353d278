// Stand-in for Minecraft's WorldPreset: a world type; every one gives the stand-in's flat overworld.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset
{
    // createWorldDimensions
    public WorldDimensions m_247748_()
    {
        return new WorldDimensions();
    }
}
