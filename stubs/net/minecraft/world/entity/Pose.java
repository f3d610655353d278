// Stand-in for Minecraft's Pose: how an entity holds its body (only standing is modelled).
package net.minecraft.world.entity;

public enum Pose
{
    STANDING
}
