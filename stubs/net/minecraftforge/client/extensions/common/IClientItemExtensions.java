// Stand-in for Forge's IClientItemExtensions: an item's client-side extras, here its custom item renderer.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions
{
    IClientItemExtensions DEFAULT = new IClientItemExtensions()
    {
    };

    /** The extensions the stack's item handed over in initializeClient, or DEFAULT. */
    static IClientItemExtensions of(ItemStack stack)
    {
        return stack.m_41720_().getRenderPropertiesInternal() instanceof IClientItemExtensions extensions ? extensions : DEFAULT;
    }

    default BlockEntityWithoutLevelRenderer getCustomRenderer()
    {
        return new BlockEntityWithoutLevelRenderer();
    }
}
