// Stand-in for Minecraft's CubeMap: the six panorama images named <base>_0.png .. <base>_5.png (nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class CubeMap
{
    public CubeMap(ResourceLocation base)
    {
    }
}
