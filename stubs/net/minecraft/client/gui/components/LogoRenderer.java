// Stand-in for Minecraft's LogoRenderer: draws the "Minecraft" logo and edition banner of the title screen.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class LogoRenderer
{
    private static final ResourceLocation LOGO = new ResourceLocation("minecraft", "textures/gui/title/minecraft.png");
    private static final ResourceLocation EDITION = new ResourceLocation("minecraft", "textures/gui/title/edition.png");

    /**
     * The flag is ignored, so the logo always fades, unlike the real renderer.
     */
    public LogoRenderer(boolean keepLogoThroughFade)
    {
    }

    // renderLogo: at its usual height
    public void m_280037_(GuiGraphics graphics, int screenWidth, float transparency)
    {
        this.m_280118_(graphics, screenWidth, transparency, 30);
    }

    // renderLogo
    public void m_280118_(GuiGraphics graphics, int screenWidth, float transparency, int y)
    {
        graphics.m_280246_(1.0F, 1.0F, 1.0F, transparency);
        graphics.m_280163_(LOGO, screenWidth / 2 - 128, y, 0.0F, 0.0F, 256, 44, 256, 64);
        graphics.m_280163_(EDITION, screenWidth / 2 - 64, y + 37, 0.0F, 0.0F, 128, 14, 128, 16);
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
