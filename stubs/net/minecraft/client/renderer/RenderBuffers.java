// Stand-in for Minecraft's RenderBuffers: the client's buffer source.
package net.minecraft.client.renderer;

public class RenderBuffers
{
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    // bufferSource
    public MultiBufferSource.BufferSource m_110104_()
    {
        return this.bufferSource;
    }
}
