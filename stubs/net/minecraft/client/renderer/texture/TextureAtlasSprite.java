// Stand-in for Minecraft's TextureAtlasSprite: one named sprite of a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite
{
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name)
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "sprite " + this.name;
    }
}
