// Stand-in for Minecraft's MultiBufferSource: hands out vertex consumers per render type; the vertices are dropped.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource
{
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource
    {
        private static final VertexConsumer DROP = (x, y, z, red, green, blue, alpha, u, v, overlay, light, nx, ny, nz) ->
        {
        };

        @Override
        public VertexConsumer m_6299_(RenderType type)
        {
            return DROP;
        }

        // endBatch
        public void m_109911_()
        {
        }
    }
}
