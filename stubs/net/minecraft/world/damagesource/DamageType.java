// Stand-in for Minecraft's DamageType: a data-driven kind of damage, read from data/<namespace>/damage_type/<path>.json.
package net.minecraft.world.damagesource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record DamageType(String msgId, float exhaustion)
{
    /** The damage type of that key from the data on the classpath, or null when there is none. */
    @Nullable
    public static DamageType load(ResourceKey<DamageType> key)
    {
        ResourceLocation id = key.m_135782_();
        String path = "data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
        try (InputStream in = DamageType.class.getClassLoader().getResourceAsStream(path))
        {
            if (in == null)
            {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
