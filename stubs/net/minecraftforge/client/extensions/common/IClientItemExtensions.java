// Stand-in for Forge's IClientItemExtensions: an item's client-side extras, here its custom item renderer.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions
{
    default BlockEntityWithoutLevelRenderer getCustomRenderer()
    {
        return new BlockEntityWithoutLevelRenderer();
    }
}
