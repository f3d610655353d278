// Stand-in for Minecraft's PushReaction: what a piston does to a block (only kept as a property).
package net.minecraft.world.level.material;

public enum PushReaction
{
    NORMAL,
    DESTROY,
    BLOCK
}
