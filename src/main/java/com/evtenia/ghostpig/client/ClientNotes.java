/*
 * Reads the note list from the mod's texts/notes.json resource on first use and keeps it in a
 * static cache until forget() clears it. Lookups by index go through get, which answers null
 * outside the list, and open shows a found note on a NoteScreen.
 */
package com.evtenia.ghostpig.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.ghostpig.GhostPigMod;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

/**
 * The notes read from texts/notes.json, loaded once and cached.
 */
public final class ClientNotes {

    /**
     * One note: its title, paper and ink, font, dirt amount, whether it is bloodied, and its pages.
     */
    public record Note(String title, String paper, String ink, String font, float dirt,
            boolean blood, List<String> pages) {}

    @Nullable private static List<Note> cached;

    private ClientNotes() {}

    /** Drops the cache so the notes are read again on next use. */
    public static void forget() {
        cached = null;
    }

    private static List<Note> all() {
        // A missing or broken file still caches an empty list, so the file is not read again until
        // forget().
        if (cached != null) return cached;
        List<Note> list = new ArrayList<>();
        Optional<Resource> res = Minecraft.m_91087_().m_91098_()
                .m_213713_(GhostPigMod.id("texts/notes.json"));
        if (res.isPresent()) {
            try (Reader reader = res.get().m_215508_()) {
                // The top level must be an object holding a "notes" array; anything else throws
                // and empties the list.
                JsonArray arr = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("notes");
                for (JsonElement el : arr) {
                    JsonObject o = el.getAsJsonObject();
                    List<String> pages = new ArrayList<>();
                    for (JsonElement p : o.getAsJsonArray("pages")) pages.add(p.getAsString());
                    // Title, paper, ink and pages are required, and a missing one throws, which
                    // discards even the notes parsed before it; font defaults to "hand", dirt to
                    // 0.5 and blood to false.
                    list.add(new Note(o.get("title").getAsString(),
                            o.get("paper").getAsString(), o.get("ink").getAsString(),
                            o.has("font") ? o.get("font").getAsString() : "hand",
                            o.has("dirt") ? o.get("dirt").getAsFloat() : 0.5F,
                            o.has("blood") && o.get("blood").getAsBoolean(), pages));
                }
            } catch (Exception ignored) {
                // A broken file yields no notes.
                list.clear();
            }
        }
        cached = list;
        return list;
    }

    @Nullable
    public static Note get(int index) {
        List<Note> list = all();
        // Negative or too-large indexes give null rather than throwing.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /** The note's title, or an empty string for an unknown index. */
    public static String title(int index) {
        Note note = get(index);
        return note == null ? "" : note.title();
    }

    /** Opens the note at the index on a note screen. */
    public static void open(int index) {
        Note note = get(index);
        // An unknown index opens nothing.
        if (note != null) Minecraft.m_91087_().m_91152_(new NoteScreen(index, note));
    }
}
