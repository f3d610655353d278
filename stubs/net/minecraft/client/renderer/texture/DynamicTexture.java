// Stand-in for Minecraft's DynamicTexture: a texture made from an image in memory.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable
{
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels)
    {
        this.pixels = pixels;
    }

    @Override
    public void close()
    {
        if (this.pixels != null)
        {
            this.pixels.close();
            this.pixels = null;
        }
    }
}
