// Stand-in for Forge's RegisterGuiOverlaysEvent: mods place their HUD layers among the vanilla ones (ids in the mod's namespace).
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event
{
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> order;

    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> order)
    {
        this.overlays = overlays;
        this.order = order;
    }

    /** Below all others: each one goes under those registered before it, as in Forge. */
    public void registerBelowAll(String id, IGuiOverlay overlay)
    {
        this.register(0, id, overlay);
    }

    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay)
    {
        int at = this.order.indexOf(other);
        if (at < 0)
        {
            throw new IllegalArgumentException("Attempted to order against an unregistered overlay: " + other);
        }
        this.register(at + 1, id, overlay);
    }

    public void registerAboveAll(String id, IGuiOverlay overlay)
    {
        this.register(this.order.size(), id, overlay);
    }

    private void register(int at, String id, IGuiOverlay overlay)
    {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        // A repeated id throws IllegalStateException in this stub; Forge checks this with
        // Preconditions.checkArgument, which throws IllegalArgumentException.
        if (this.overlays.putIfAbsent(key, overlay) != null)
        {
            throw new IllegalStateException("Overlay already registered: " + key);
        }
        this.order.add(at, key);
    }
}
