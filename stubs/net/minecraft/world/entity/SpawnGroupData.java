// Stand-in for Minecraft's SpawnGroupData: data shared by the mobs of one spawn group (handed along by finalizeSpawn).
package net.minecraft.world.entity;

public interface SpawnGroupData
{
}
