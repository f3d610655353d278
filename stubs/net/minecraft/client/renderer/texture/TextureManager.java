// Stand-in for Minecraft's TextureManager: the registered dynamic textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Textures are only kept in a map by id here and nothing is uploaded, unlike Minecraft, which
 * loads a texture onto the GPU when it registers it.
 */
public class TextureManager
{
    private final Map<ResourceLocation, DynamicTexture> byPath = new HashMap<>();
    private final Map<String, Integer> prefixRegister = new HashMap<>();

    public ResourceLocation m_118490_(String name, DynamicTexture texture)
    {
        int index = this.prefixRegister.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", String.format(Locale.ROOT, "dynamic/%s_%d", name, index));
        DynamicTexture old = this.byPath.put(location, texture);
        if (old != null && old != texture)
        {
            old.close();
        }
        return location;
    }

    // register: the texture under that id, replacing (and closing) any before it
    public void m_118495_(ResourceLocation location, DynamicTexture texture)
    {
        DynamicTexture old = this.byPath.put(location, texture);
        if (old != null && old != texture)
        {
            old.close();
        }
    }

    public void m_118513_(ResourceLocation location)
    {
        DynamicTexture texture = this.byPath.remove(location);
        if (texture != null)
        {
            texture.close();
        }
    }
}
