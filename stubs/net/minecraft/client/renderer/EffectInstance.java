// Stand-in for Minecraft's EffectInstance: a post-effect shader program read from shaders/program/<name>.json, with its uniforms.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Reads only the name and count of each uniform in the program's JSON and compiles nothing.
 * Minecraft's EffectInstance also reads uniform types and default values, samplers and shader
 * stages, and links the program.
 */
public class EffectInstance
{
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public EffectInstance(ResourceManager resourceManager, String name) throws IOException
    {
        ResourceLocation id = new ResourceLocation(name);
        ResourceLocation program = new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json");
        try (Reader reader = resourceManager.m_215597_(program))
        {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            if (json.has("uniforms"))
            {
                for (JsonElement element : json.getAsJsonArray("uniforms"))
                {
                    JsonObject uniform = element.getAsJsonObject();
                    String uniformName = uniform.get("name").getAsString();
                    this.uniforms.put(uniformName, new Uniform(uniformName, uniform.has("count") ? uniform.get("count").getAsInt() : 1));
                }
            }
        }
        catch (RuntimeException e)
        {
            throw new IOException("Invalid shader program " + program, e);
        }
    }

    /** Its one-value uniforms as set now, in the program's order ("Intensity 0.50, Dread 0.00"), for `hud`. */
    public String describe()
    {
        return String.join(", ", this.uniforms.entrySet().stream().filter(e -> e.getValue().values().length == 1)
            .map(e -> String.format(java.util.Locale.ROOT, "%s %.2f", e.getKey(), e.getValue().values()[0])).toList());
    }

    // getUniform: null when the program has none of that name
    @Nullable
    public Uniform m_108960_(String name)
    {
        return this.uniforms.get(name);
    }
}
