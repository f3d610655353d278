/*
 * Keeps one noise value per player UUID in static maps: tick adds noise for grounded movement and
 * then drains DECAY, while isLoud and hears compare the value with configured thresholds. Entries
 * outlive the player until forget removes them.
 */
package com.evtenia.ghostpig.common.world;

import com.evtenia.ghostpig.GhostPigConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks each player's noise level. Walking on the ground adds to it, sprinting
 * more, sneaking nothing, and it drains a little every tick.
 */
public final class NoiseTracker {
    /**
     * Kept within 0 to 100 by add and tick; a missing entry reads as 0.
     */
    private static final Map<UUID, Float> LEVELS = new HashMap<>();
    private static final Map<UUID, Vec3> LAST_POSITION = new HashMap<>();

    /** Noise shed per tick. */
    public static final float DECAY = 0.45f;

    private NoiseTracker() {}

    public static float get(Player player) {
        return LEVELS.getOrDefault(player.m_20148_(), 0f);
    }

    public static void add(Player player, float amount) {
        if (player.m_9236_().f_46443_ || player.m_7500_() || player.m_5833_()) return;
        LEVELS.merge(player.m_20148_(), amount, (a, b) -> Math.min(100f, a + b));
    }

    /** Call once per tick per player. */
    public static void tick(Player player) {
        UUID id = player.m_20148_();
        Vec3 here = player.m_20182_();
        // put returns the previous position, so a player's first tick only records where they are
        // and adds nothing.
        Vec3 last = LAST_POSITION.put(id, here);
        if (last != null && player.m_20096_() && !player.m_6047_()) {
            double moved = here.m_82546_(last).m_165924_();
            // Moves of 0.05 or less, or 2 or more, add nothing.
            if (moved > 0.05 && moved < 2) {
                add(player, player.m_20142_() ? 0.9f : 0.3f);
            }
        }
        float level = get(player);
        // Decay follows the add, so walking nets 0.3 - 0.45 = -0.15 per tick and only sprinting,
        // at 0.9 - 0.45 = 0.45, builds noise.
        if (level > 0) {
            LEVELS.put(id, Math.max(0, level - DECAY));
        }
    }

    public static boolean isLoud(Player player) {
        return get(player) >= GhostPigConfig.NOISE_THRESHOLD.get().floatValue();
    }

    /** Whether the listener is within hearing range of this player's current noise. */
    public static boolean hears(Entity listener, Player player) {
        float level = get(player);
        if (level < GhostPigConfig.NOISE_THRESHOLD.get().floatValue()) return false;
        // With HEARING_BASE 16 and level 20 the range is 16 + 18 = 34, and m_20280_ is compared
        // against 34 squared.
        double range = GhostPigConfig.HEARING_BASE.get() + level * 0.9;
        return listener.m_20280_(player) < range * range;
    }

    public static void forget(UUID id) {
        LEVELS.remove(id);
        LAST_POSITION.remove(id);
    }
}
