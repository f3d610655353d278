// Stand-in for Minecraft's Window: a fixed 854x480 window with Minecraft's automatic GUI scale.
package com.mojang.blaze3d.platform;

public final class Window
{
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height)
    {
        this.width = width;
        this.height = height;
        int scale = 1;
        while (scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240)
        {
            scale++;
        }
        this.guiScale = scale;
    }

    // getGuiScale
    public double m_85449_()
    {
        return this.guiScale;
    }

    public int m_85445_()
    {
        // Integer division rounds down; Minecraft rounds the scaled size up when a remainder is
        // left.
        return this.width / this.guiScale;
    }

    public int m_85446_()
    {
        return this.height / this.guiScale;
    }
}
