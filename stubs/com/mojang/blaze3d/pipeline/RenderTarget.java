// Stand-in for Minecraft's RenderTarget: the frame buffer's size; nothing is drawn into it, so its pixels stay black.
package com.mojang.blaze3d.pipeline;

public class RenderTarget
{
    public int width;
    public int height;

    public RenderTarget(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
