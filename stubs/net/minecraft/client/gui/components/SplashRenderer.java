// Stand-in for Minecraft's SplashRenderer: the yellow splash text beside the title logo.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class SplashRenderer
{
    private final String splash;

    public SplashRenderer(String splash)
    {
        this.splash = splash;
    }

    // render
    public void m_280672_(GuiGraphics graphics, int screenWidth, Font font, int alpha)
    {
        graphics.m_280137_(font, this.splash, screenWidth / 2 + 90, 70, 0xFFFF00 | alpha);
    }
}
