// Stand-in for Minecraft's PostChain: a post effect read from its JSON: its passes, their programs and the uniform values it gives them.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads only each pass's program name and the first listed value of each uniform the pass sets.
 * Minecraft's PostChain also builds its render targets and applies every listed value.
 */
public class PostChain
{
    private final String name;
    private final List<PostPass> passes = new ArrayList<>();

    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget, ResourceLocation location)
        throws IOException
    {
        this.name = location.toString();
        try (Reader reader = resourceManager.m_215597_(location))
        {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("passes"))
            {
                JsonObject json = element.getAsJsonObject();
                PostPass pass = new PostPass(resourceManager, json.get("name").getAsString());
                if (json.has("uniforms"))
                {
                    for (JsonElement value : json.getAsJsonArray("uniforms"))
                    {
                        String uniformName = value.getAsJsonObject().get("name").getAsString();
                        Uniform uniform = pass.m_110074_().m_108960_(uniformName);
                        if (uniform == null)
                        {
                            throw new IOException("Uniform '" + uniformName + "' does not exist in " + location);
                        }
                        uniform.m_5985_(value.getAsJsonObject().getAsJsonArray("values").get(0).getAsFloat());
                    }
                }
                this.passes.add(pass);
            }
        }
        catch (RuntimeException e)
        {
            throw new IOException("Invalid post chain " + location, e);
        }
    }

    /** Its name and, per pass, the uniforms as set now, for `hud`. */
    public String describe()
    {
        return this.name + this.passes.stream().map(pass -> " | " + pass.m_110074_().describe()).reduce("", String::concat);
    }

    // getName
    public final String m_110022_()
    {
        return this.name;
    }
}
