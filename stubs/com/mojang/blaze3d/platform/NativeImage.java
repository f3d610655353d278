// Stand-in for Minecraft's NativeImage: RGBA pixels kept in memory (ABGR ints, as Minecraft packs them), PNG via ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable
{
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored: a Java array always starts zeroed, while Minecraft leaves the memory
     * uninitialised unless calloc is asked for.
     */
    public NativeImage(int width, int height, boolean useCalloc)
    {
        if (width <= 0 || height <= 0)
        {
            throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    // read(byte[]): a PNG from memory
    public static NativeImage m_271751_(byte[] data) throws IOException
    {
        return m_85058_(new java.io.ByteArrayInputStream(data));
    }

    public static NativeImage m_85058_(InputStream input) throws IOException
    {
        BufferedImage image = ImageIO.read(input);
        if (image == null)
        {
            throw new IOException("Could not load image: not a readable PNG");
        }
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        for (int y = 0; y < result.height; y++)
        {
            for (int x = 0; x < result.width; x++)
            {
                result.m_84988_(x, y, argbToAbgr(image.getRGB(x, y)));
            }
        }
        return result;
    }

    public int m_84982_()
    {
        return this.width;
    }

    public int m_85084_()
    {
        return this.height;
    }

    public int m_84985_(int x, int y)
    {
        return this.pixels[index(x, y)];
    }

    public void m_84988_(int x, int y, int abgr)
    {
        this.pixels[index(x, y)] = abgr;
    }

    public byte[] m_85121_() throws IOException
    {
        checkOpen();
        BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < this.height; y++)
        {
            for (int x = 0; x < this.width; x++)
            {
                image.setRGB(x, y, argbToAbgr(this.pixels[y * this.width + x]));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Override
    public void close()
    {
        this.pixels = null;
    }

    private int index(int x, int y)
    {
        checkOpen();
        if (x < 0 || y < 0 || x >= this.width || y >= this.height)
        {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, this.width, this.height));
        }
        return y * this.width + x;
    }

    private void checkOpen()
    {
        if (this.pixels == null)
        {
            throw new IllegalStateException("Image is not allocated.");
        }
    }

    /** Swaps the red and blue bytes: ARGB (Java) <-> ABGR (Minecraft); the same swap both ways. */
    private static int argbToAbgr(int color)
    {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }
}
