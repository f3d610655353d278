/*
 * Builds the night journal's page text from a JSON table that is read once from the mod's
 * resources and kept in a static cache. page draws every line from one Random seeded by the seed
 * and the night, so the same night always gives the same page. clock formats the tick stamp shown
 * after the page turns. forget clears the cache so the next page call reads the resource again.
 */
package com.evtenia.ghostpig.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.event.NightJournal;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.Resource;

/** The night journal's words, read from texts/journal.json. Turns a night's seen-topic bits into a short page. */
public final class JournalText {
    private static @Nullable JsonObject cached;

    private JournalText() {}

    /** Drop the cached table so it next reads fresh. */
    public static void forget() {
        cached = null;
    }

    /**
     * A missing resource returns null without caching, and a parse failure also leaves the cache
     * null, so each later call tries the read again.
     */
    private static @Nullable JsonObject table() {
        if (cached != null) return cached;
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_()
                .m_213713_(GhostPigMod.id("texts/journal.json"));
        if (resource.isEmpty()) return null;
        try (Reader reader = resource.get().m_215508_()) {
            cached = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception broken) {
            cached = null;
        }
        return cached;
    }

    /**
     * Precondition: lines must be non-empty, since nextInt(0) throws.
     */
    private static String pick(JsonArray lines, Random random) {
        return lines.get(random.nextInt(lines.size())).getAsString();
    }

    /** Compose one night's page: an opener, what was seen and felt of the first seen topic in the table's order, a
     *  line for a second seen topic if there is one, then a closer. Night 1 uses one of the fixed first pages
     *  instead. The picks are seeded by the seed and the night. */
    public static List<String> page(int night, int seen, int seed) {
        List<String> page = new ArrayList<>();
        JsonObject table = table();
        // Without a table the page is simply empty.
        if (table == null) return page;
        // The multiply is done in long, so a large seed cannot wrap before night is added. Every
        // pick below draws from this Random in turn, so reordering or adding a pick changes all
        // later choices for the same seed.
        Random random = new Random(seed * 31L + night);
        if (night <= 1) {
            JsonArray first = table.getAsJsonArray("first");
            // Each entry of first is a whole page, itself an array of lines.
            for (JsonElement line : first.get(random.nextInt(first.size())).getAsJsonArray()) {
                page.add(line.getAsString());
            }
            page.add(pick(table.getAsJsonArray("closers"), random));
            return page;
        }
        page.add(pick(table.getAsJsonArray("openers"), random));

        JsonObject topics = table.getAsJsonObject("topics");
        List<String> happened = new ArrayList<>();
        // The order array ranks the topics. A topic's bit is its position in NightJournal.TOPICS,
        // so the topic at index 2 is tested with seen & 4. Names missing from TOPICS never match.
        for (JsonElement name : table.getAsJsonArray("order")) {
            int index = indexOf(name.getAsString());
            if (index >= 0 && (seen & 1 << index) != 0) happened.add(name.getAsString());
        }
        // When nothing was seen, the table must carry a quiet topic to fall back on.
        if (happened.isEmpty()) happened.add("quiet");

        JsonObject worst = topics.getAsJsonObject(happened.get(0));
        page.add(pick(worst.getAsJsonArray("saw"), random));
        page.add(pick(worst.getAsJsonArray("felt"), random));

        if (happened.size() > 1) {
            page.add(pick(topics.getAsJsonObject(happened.get(1)).getAsJsonArray("saw"), random));
        }
        page.add(pick(table.getAsJsonArray("closers"), random));
        return page;
    }

    private static int indexOf(String topic) {
        for (int i = 0; i < NightJournal.TOPICS.length; i++) {
            if (NightJournal.TOPICS[i].equals(topic)) return i;
        }
        return -1;
    }

    /** A game-tick stamp as "7:30 AM" (day ticks: 0 is 6 AM). */
    public static String clock(int ticks) {
        int hour = (ticks / 1000 + 6) % 24;
        // 1500 ticks give hour 7 and minute 500 * 60 / 1000 = 30, so 7:30 AM. 18000 gives hour 0,
        // which shows as 12:00 AM.
        int minute = (ticks % 1000) * 60 / 1000;
        int shown = hour % 12 == 0 ? 12 : hour % 12;
        return shown + ":" + (minute < 10 ? "0" : "") + minute + (hour < 12 ? " AM" : " PM");
    }
}
