// Stand-in for Minecraft's MultiBufferSource: hands out vertex consumers per render type; the vertices are counted, not drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource
{
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource
    {
        /** The stand-in's tally of the vertices drawn since the last mark(): their count and lowest and highest y. */
        private int vertices;
        private float low;
        private float high;
        private final VertexConsumer tally = new VertexConsumer()
        {
            /** The y of a vertex given part by part, counted when endVertex ends it. */
            private float partY;

            @Override
            public void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
                int overlay, int light, float normalX, float normalY, float normalZ)
            {
                count(y);
            }

            @Override
            public VertexConsumer m_5483_(double x, double y, double z)
            {
                this.partY = (float) y;
                return this;
            }

            @Override
            public void m_5752_()
            {
                count(this.partY);
            }
        };

        private void count(float y)
        {
            this.vertices++;
            this.low = Math.min(this.low, y);
            this.high = Math.max(this.high, y);
        }

        @Override
        public VertexConsumer m_6299_(RenderType type)
        {
            return this.tally;
        }

        /** Starts a new tally (one renderer's drawing). */
        public void mark()
        {
            this.vertices = 0;
            this.low = Float.MAX_VALUE;
            this.high = -Float.MAX_VALUE;
        }

        /** What was drawn since mark(), as `entities` shows it: " quads=N height=H", or "" when nothing was. */
        public String tally()
        {
            return this.vertices == 0 ? "" : String.format(java.util.Locale.ROOT, " quads=%d height=%.2f", this.vertices / 4, this.high - this.low);
        }

        // endBatch
        public void m_109911_()
        {
        }
    }
}
