// Stand-in for Minecraft's Screenshot: the frame's pixels; nothing is rendered, so the frame is opaque black.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot
{
    public static NativeImage m_92279_(RenderTarget target)
    {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++)
        {
            for (int x = 0; x < target.width; x++)
            {
                image.m_84988_(x, y, 0xFF000000);
            }
        }
        return image;
    }
}
