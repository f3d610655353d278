// Stand-in for Minecraft's PanoramaRenderer: the slowly turning panorama behind the title screen (nothing is drawn).
package net.minecraft.client.renderer;

public class PanoramaRenderer
{
    public PanoramaRenderer(CubeMap cubeMap)
    {
    }
}
