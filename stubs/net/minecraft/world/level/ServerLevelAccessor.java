// Stand-in for Minecraft's ServerLevelAccessor: a server-side world, as spawn rules and finalizeSpawn see it.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor
{
}
