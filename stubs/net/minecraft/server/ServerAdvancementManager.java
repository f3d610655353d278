// Stand-in for Minecraft's ServerAdvancementManager: the advancements of the mod's data, read from the classpath by id.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager
{
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    // getAdvancement: data/<namespace>/advancements/<path>.json, or null when there is no such advancement
    @Nullable
    public Advancement m_136041_(ResourceLocation id)
    {
        // Read lazily on first request and cached, unlike Minecraft, which loads all advancements
        // from data packs on reload.
        Advancement advancement = loaded.get(id);
        if (advancement == null)
        {
            String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
            try (InputStream in = ServerAdvancementManager.class.getClassLoader().getResourceAsStream(path))
            {
                if (in == null)
                {
                    return null;
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Only the title and criterion names are kept; Minecraft also reads parent,
                // rewards and requirements.
                advancement = new Advancement(id, title(json), json.getAsJsonObject("criteria").keySet());
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
            loaded.put(id, advancement);
        }
        return advancement;
    }

    /** The display title of the advancement's JSON (translatable or literal), null for a hidden one without display. */
    @Nullable
    private static Component title(JsonObject json)
    {
        if (!json.has("display"))
        {
            return null;
        }
        JsonElement title = json.getAsJsonObject("display").get("title");
        if (title.isJsonPrimitive())
        {
            return Component.m_237113_(title.getAsString());
        }
        JsonObject object = title.getAsJsonObject();
        return object.has("translate") ? Component.m_237115_(object.get("translate").getAsString())
            : Component.m_237113_(object.has("text") ? object.get("text").getAsString() : "");
    }
}
