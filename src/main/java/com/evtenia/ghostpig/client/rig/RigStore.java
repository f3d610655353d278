/*
 * Keeps a single cache of rigs and their animation clips, keyed by the first name of each NAMES
 * pair. On every resource reload m_6213_ empties the map and bumps generation. It then reads each
 * rig's geometry JSON and the clip file named by the pair's second entry, parsing the clips
 * against that rig. A rig that fails is logged and left absent, so get returns null for it until a
 * later reload succeeds.
 */
package com.evtenia.ghostpig.client.rig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.evtenia.ghostpig.GhostPigMod;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.slf4j.Logger;

/**
 * The reloadable registry of rigs and their animation clips. Every resource reload
 * rereads each rig and its {@code .animation.json}.
 */
public final class RigStore implements ResourceManagerReloadListener {
    public static final RigStore INSTANCE = new RigStore();
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Rig name, then clip file name; the weird_ rigs share one weird_animal file, parsed
     * separately against each rig.
     */
    private static final String[][] NAMES = {
            {"ghostpig", "ghostpig"},
            {"cultist", "cultist"},
            {"shapeshifter", "shapeshifter"},
            {"weird_pig", "weird_animal"},
            {"weird_cow", "weird_animal"},
            {"weird_sheep", "weird_animal"},
            {"weird_chicken", "weird_animal"},
            {"pig_cross", "pig_cross"},
            {"bleeding_pig", "bleeding_pig"},
            {"sewn_pig", "sewn_pig"}};

    public record Entry(Rig rig, Map<String, Clip> clips) {}

    private final Map<String, Entry> entries = new HashMap<>();
    private int generation;

    private RigStore() {}

    @Override
    public void m_6213_(ResourceManager manager) {
        // Clearing first means a rig that fails now is gone rather than kept from the previous
        // load.
        entries.clear();
        generation++;
        for (String[] name : NAMES) {
            try {
                Rig rig = Rig.read(json(manager, GhostPigMod.id("geo/" + name[0] + ".geo.json")));
                Map<String, Clip> clips = Clip.readAll(json(manager,
                        GhostPigMod.id("animations/" + name[1] + ".animation.json")), rig);
                entries.put(name[0], new Entry(rig, clips));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not read rig {}", name[0], e);
            }
        }
    }

    private static JsonObject json(ResourceManager manager, ResourceLocation location)
            throws IOException {
        // try-with-resources closes the reader even when parsing throws.
        try (Reader reader = manager.m_215597_(location)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** null when the rig is unknown or failed to load. */
    @Nullable
    public Entry get(String name) {
        return entries.get(name);
    }

    /** Bumps on every reload. */
    public int generation() {
        return generation;
    }
}
