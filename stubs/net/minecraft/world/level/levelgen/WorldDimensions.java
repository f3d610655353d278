// Stand-in for Minecraft's WorldDimensions: the dimensions a world preset builds (the stand-in's flat overworld).
package net.minecraft.world.level.levelgen;

public final class WorldDimensions
{
}
