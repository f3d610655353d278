// Stand-in for Forge's NamedGuiOverlay: a HUD layer and its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay)
{
}
