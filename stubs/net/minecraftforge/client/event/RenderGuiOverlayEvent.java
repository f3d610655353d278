// Stand-in for Forge's RenderGuiOverlayEvent: fired before (cancelable) and after each HUD layer is drawn.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event
{
    private final GuiGraphics guiGraphics;
    private final NamedGuiOverlay overlay;

    /**
     * The window and partialTick are dropped here; Forge's event keeps them for getWindow() and
     * getPartialTick().
     */
    protected RenderGuiOverlayEvent(Window window, GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay)
    {
        this.guiGraphics = guiGraphics;
        this.overlay = overlay;
    }

    public GuiGraphics getGuiGraphics()
    {
        return this.guiGraphics;
    }

    public NamedGuiOverlay getOverlay()
    {
        return this.overlay;
    }

    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent
    {
        public Pre(Window window, GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay)
        {
            super(window, guiGraphics, partialTick, overlay);
        }
    }

    public static class Post extends RenderGuiOverlayEvent
    {
        public Post(Window window, GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay)
        {
            super(window, guiGraphics, partialTick, overlay);
        }
    }
}
