// Stand-in for Forge's RenderGuiEvent: fired once a frame around the whole HUD (Post: after every HUD layer).
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiEvent extends Event
{
    private final GuiGraphics guiGraphics;

    protected RenderGuiEvent(Window window, GuiGraphics guiGraphics, float partialTick)
    {
        this.guiGraphics = guiGraphics;
    }

    public GuiGraphics getGuiGraphics()
    {
        return this.guiGraphics;
    }

    public static class Post extends RenderGuiEvent
    {
        public Post(Window window, GuiGraphics guiGraphics, float partialTick)
        {
            super(window, guiGraphics, partialTick);
        }
    }
}
