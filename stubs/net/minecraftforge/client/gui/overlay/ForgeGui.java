// Stand-in for Forge's ForgeGui: the HUD that HUD layers draw for.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

public class ForgeGui
{
    private final Minecraft minecraft;
    private final List<ResourceLocation> lastHidden = new ArrayList<>();
    private GuiGraphics lastFrame;

    public ForgeGui(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    // render: each HUD layer between Forge's RenderGuiOverlayEvent.Pre (cancelling skips the layer) and .Post, then RenderGuiEvent.Post
    public void m_280421_(GuiGraphics graphics, float partialTick)
    {
        Window window = this.minecraft.m_91268_();
        this.lastHidden.clear();
        for (NamedGuiOverlay overlay : GuiOverlayManager.getOverlays())
        {
            if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, graphics, partialTick, overlay)))
            {
                this.lastHidden.add(overlay.id());
                continue;
            }
            overlay.overlay().render(this, graphics, partialTick, window.m_85445_(), window.m_85446_());
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick, overlay));
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, graphics, partialTick));
        this.lastFrame = graphics;
    }

    /** What the HUD drew on its last frame (null before the first), and the layers cancelled on it. */
    public GuiGraphics lastFrame()
    {
        return this.lastFrame;
    }

    public List<ResourceLocation> lastHidden()
    {
        return List.copyOf(this.lastHidden);
    }

    // getFont
    public Font m_93082_()
    {
        return this.minecraft.f_91062_;
    }

    /** Health, food and the like are drawn: a player that can be hurt (not creative or spectator) is the camera. */
    public boolean shouldDrawSurvivalElements()
    {
        return this.minecraft.f_91074_ != null && this.minecraft.m_91288_() == this.minecraft.f_91074_
            && !this.minecraft.f_91074_.m_7500_() && !this.minecraft.f_91074_.m_5833_();
    }
}
