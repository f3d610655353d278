// Stand-in for Minecraft's VertexConsumer: where vertices are written; the stand-in's buffer source counts them.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer
{
    // vertex: one whole vertex (position, colour, texture, overlay, light, normal)
    void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v, int overlay,
        int light, float normalX, float normalY, float normalZ);

    // vertex, color, uv, overlayCoords, uv2, normal, endVertex: a vertex given part by part
    default VertexConsumer m_5483_(double x, double y, double z)
    {
        return this;
    }

    default VertexConsumer m_6122_(int red, int green, int blue, int alpha)
    {
        return this;
    }

    default VertexConsumer m_7421_(float u, float v)
    {
        return this;
    }

    default VertexConsumer m_86008_(int overlay)
    {
        return this;
    }

    default VertexConsumer m_85969_(int light)
    {
        return this;
    }

    default VertexConsumer m_5601_(float x, float y, float z)
    {
        return this;
    }

    default void m_5752_()
    {
    }
}
