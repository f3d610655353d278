// Stand-in for Minecraft's RenderSystem: render state calls are accepted and dropped (nothing renders).
package com.mojang.blaze3d.systems;

public final class RenderSystem
{
    private RenderSystem()
    {
    }

    public static void enableBlend()
    {
    }

    public static void disableBlend()
    {
    }

    public static void defaultBlendFunc()
    {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha)
    {
    }
}
