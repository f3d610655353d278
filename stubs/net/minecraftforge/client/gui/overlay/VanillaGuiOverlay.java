// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD layers the mod names, in the HUD's order (the stand-in draws nothing for them).
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay
{
    HOTBAR, CROSSHAIR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, AIR_LEVEL, MOUNT_HEALTH, JUMP_BAR, EXPERIENCE_BAR, ITEM_NAME, POTION_ICONS;

    private final ResourceLocation id = new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT));
    private final NamedGuiOverlay type = new NamedGuiOverlay(this.id, (gui, graphics, partialTick, width, height) ->
    {
    });

    public ResourceLocation id()
    {
        return this.id;
    }

    public NamedGuiOverlay type()
    {
        return this.type;
    }
}
