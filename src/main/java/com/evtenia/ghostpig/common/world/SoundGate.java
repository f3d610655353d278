/*
 * Rate-limits ghostpig-namespace sounds per emitter. allow looks up the sound's tick length and
 * refuses while the sound's own slot is still booked past now, or, for voice sounds, while the
 * shared MOUTH slot is. Otherwise it books both slots from now. The entity overload and notify
 * both feed the UUID version, so every route shares the static BUSY map. FREE only answers isFree
 * and does not change what allow returns.
 */
package com.evtenia.ghostpig.common.world;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Keeps the same GHOSTPIG sample from stacking on top of itself.
 *
 * <p>This gate answers one question: <em>may this emitter start this
 * sound again yet?</em> Length is known per sound, hits may restart before
 * they finish, and voice sounds also share one slot per emitter.
 */
public final class SoundGate {
    /** Sample lengths in ticks. */
    private static final Map<String, Integer> LENGTH = Map.ofEntries(
        Map.entry("ambient_day", 41), Map.entry("ambient_night", 317),
        Map.entry("appear", 46), Map.entry("bite", 24), Map.entry("blood_drip", 7),
        Map.entry("camera_shutter", 18), Map.entry("camera_zoom_vhs", 53),
        Map.entry("chant", 464), Map.entry("chase", 334), Map.entry("corpse_tear", 28),
        Map.entry("crawl", 25), Map.entry("crawl_drop", 18), Map.entry("crickets", 183),
        Map.entry("cultist_chase", 280), Map.entry("cultist_notice", 160),
        Map.entry("cultist_rise", 121), Map.entry("death", 56), Map.entry("death_theme", 960),
        Map.entry("dream_gasp", 27), Map.entry("flee", 44), Map.entry("gib_splat", 24),
        Map.entry("glass_crack", 30), Map.entry("glass_knock", 14),
        Map.entry("glass_shatter", 64), Map.entry("ground_slam", 84), Map.entry("growl", 161),
        Map.entry("hurt", 40), Map.entry("jumpscare", 48), Map.entry("main_menu_music", 3681),
        Map.entry("night_ambient", 1204), Map.entry("night_distant", 164),
        Map.entry("night_steps", 202), Map.entry("oink", 16), Map.entry("raven", 59),
        Map.entry("ritual_chase", 686), Map.entry("ritual_spotted", 846),
        Map.entry("roar", 320), Map.entry("rope_creak", 56), Map.entry("shapeshift", 180),
        Map.entry("shapeshifter_bite", 31), Map.entry("shapeshifter_breath", 66),
        Map.entry("shapeshifter_crawl", 25), Map.entry("shapeshifter_death", 56),
        Map.entry("shapeshifter_emerge", 180), Map.entry("shapeshifter_screech", 84),
        Map.entry("shapeshifter_squeal", 47), Map.entry("skull_saw", 2158),
        Map.entry("slash", 115), Map.entry("spotted", 60), Map.entry("squish", 20),
        Map.entry("step", 44), Map.entry("tension", 454), Map.entry("vanish", 104),
        Map.entry("void_drone", 904), Map.entry("void_explosion", 116),
        Map.entry("void_glitch", 25), Map.entry("void_heartbeat", 17),
        Map.entry("void_impact", 110), Map.entry("void_scream", 147),
        Map.entry("void_static", 90), Map.entry("void_swell", 67),
        Map.entry("void_tinnitus", 238), Map.entry("void_whispers", 74),
        Map.entry("whisper", 27));

    /** Short hits: these may start again after three fifths of their length. */
    private static final Set<String> HITS = Set.of(
        "bite", "crawl_drop", "glass_knock", "glass_crack", "gib_splat", "blood_drip",
        "squish", "oink", "shapeshifter_bite", "corpse_tear", "camera_shutter",
        "camera_zoom_vhs", "void_heartbeat", "slash");

    /** Sounds reported by {@link #isFree}. */
    private static final Set<String> FREE = Set.of(
        "main_menu_music", "death_theme", "void_drone", "crickets", "night_ambient", "skull_saw");

    /** These share the voice channel and so occupy a second slot of their own. */
    private static final Set<String> VOICE = Set.of(
        "growl", "oink", "whisper", "appear", "flee", "spotted", "shapeshift", "vanish",
        "hurt", "shapeshifter_breath", "shapeshifter_screech", "shapeshifter_squeal",
        "cultist_notice", "cultist_rise");

    /**
     * Emitter UUID, then path or MOUTH, to the tick at which that slot frees; a slot is busy while
     * that tick is later than now.
     */
    private static final Map<UUID, Map<String, Long>> BUSY = new HashMap<>();
    /** Each emitter's mouth: a whisper may not start under a growl. */
    private static final String MOUTH = "#voice";

    private SoundGate() {}

    /** How long the gate thinks a sound holds the air (20 if the length is unknown). */
    public static int ticks(String path) {
        return LENGTH.getOrDefault(path, 20);
    }

    public static boolean isHit(String path) {
        return HITS.contains(path);
    }

    public static boolean isVoice(String path) {
        return VOICE.contains(path);
    }

    public static boolean isFree(String path) {
        return FREE.contains(path);
    }

    public static boolean allow(UUID emitter, long now, SoundEvent sound) {
        ResourceLocation id = sound.m_11660_();
        // Other namespaces always pass and leave BUSY untouched.
        if (!"ghostpig".equals(id.m_135827_())) return true;
        String path = id.m_135815_();

        // The emitter's map is created before the checks, so a refused call still leaves an entry
        // for forget to clear.
        Map<String, Long> busy = BUSY.computeIfAbsent(emitter, k -> new HashMap<>());
        // Long.MIN_VALUE makes an unbooked slot free, and a slot ending exactly at now is free:
        // ambient_day booked at 100 ends at 141 and may play again at tick 141.
        if (busy.getOrDefault(path, Long.MIN_VALUE) > now) return false;
        // Any voice of this emitter holding MOUTH blocks every other voice, not only the same
        // sound.
        if (VOICE.contains(path) && busy.getOrDefault(MOUTH, Long.MIN_VALUE) > now) return false;

        int length = ticks(path);
        // Hits rebook for three fifths of their length, at least 4, in integer math: bite (24)
        // gives 72 / 5 = 14 ticks and blood_drip (7) gives max(4, 4) = 4. Other sounds book their
        // full length.
        busy.put(path, now + (HITS.contains(path) ? Math.max(4, length * 3 / 5) : length));
        // MOUTH is held for 17/20 of the length, at least 6: growl (161) holds it 136 ticks, so
        // another voice may start 25 ticks before growl's own slot frees.
        if (VOICE.contains(path)) busy.put(MOUTH, now + Math.max(6, length * 17 / 20));
        // Pruning runs only past 512 emitters and after booking, so the current emitter's fresh
        // slot survives it.
        if (BUSY.size() > 512) forget(now);
        return true;
    }

    public static boolean allow(Entity emitter, SoundEvent sound) {
        return allow(emitter.m_20148_(), emitter.m_9236_().m_46467_(), sound);
    }

    /** Plays the sound to this player only if the gate allows it. */
    public static void notify(ServerPlayer listener, SoundEvent sound, SoundSource source,
                              float volume, float pitch) {
        // The listener's UUID is the emitter key, so repeats are limited per listening player and
        // count against that player's other ghostpig sounds.
        if (allow(listener.m_20148_(), listener.m_9236_().m_46467_(), sound)) {
            listener.m_6330_(sound, source, volume, pitch);
        }
    }

    /** Drops expired entries and emitters left with none. */
    private static void forget(long now) {
        for (Iterator<Map<String, Long>> it = BUSY.values().iterator(); it.hasNext();) {
            Map<String, Long> busy = it.next();
            // An end tick equal to now counts as expired, matching the strict > test in allow.
            busy.values().removeIf(until -> until <= now);
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // BUSY.
            if (busy.isEmpty()) it.remove();
        }
    }
}
