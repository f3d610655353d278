// Stand-in for Minecraft's BlockPathTypes: kinds of path node a mob can be told to avoid.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes
{
    TRAPDOOR,
    WATER,
    LAVA,
    DANGER_FIRE,
    DAMAGE_FIRE
}
