// Stand-in for Forge's GuiOverlayManager: the HUD layers in drawing order, vanilla ones and those mods register.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GuiOverlayManager
{
    private static List<NamedGuiOverlay> overlays = List.of();

    private GuiOverlayManager()
    {
    }

    public static List<NamedGuiOverlay> getOverlays()
    {
        return overlays;
    }

    /** At client start: the vanilla layers, then RegisterGuiOverlaysEvent on the mod bus places the mods' ones among them. */
    public static void init()
    {
        Map<ResourceLocation, IGuiOverlay> byId = new HashMap<>();
        List<ResourceLocation> order = new ArrayList<>();
        for (VanillaGuiOverlay vanilla : VanillaGuiOverlay.values())
        {
            byId.put(vanilla.id(), vanilla.type().overlay());
            order.add(vanilla.id());
        }
        FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterGuiOverlaysEvent(byId, order));
        List<NamedGuiOverlay> list = new ArrayList<>();
        for (ResourceLocation id : order)
        {
            list.add(new NamedGuiOverlay(id, byId.get(id)));
        }
        overlays = List.copyOf(list);
    }
}
