// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: the item renderer for items drawn like block entities; draws nothing.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer
{
}
