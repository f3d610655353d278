// Stand-in for Minecraft's RenderType: names the kind of drawing and its texture; nothing is drawn.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType
{
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture)
    {
        this.name = name;
        this.texture = texture;
    }

    // entityCutoutNoCull
    public static RenderType m_110458_(ResourceLocation texture)
    {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    // entityTranslucent
    public static RenderType m_110473_(ResourceLocation texture)
    {
        return new RenderType("entity_translucent", texture);
    }

    // entityTranslucentEmissive
    public static RenderType m_234338_(ResourceLocation texture)
    {
        return new RenderType("entity_translucent_emissive", texture);
    }

    // lightning: untextured, coloured, translucent quads
    public static RenderType m_110502_()
    {
        return new RenderType("lightning", null);
    }

    @Override
    public String toString()
    {
        return this.name + "[" + this.texture + "]";
    }
}
