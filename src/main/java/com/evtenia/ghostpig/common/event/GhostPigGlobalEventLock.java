/*
 * Holds at most one named, timed lock per level in a static map shared by all callers. tryStart
 * claims a lock only when none is live, and start overwrites one unconditionally. isActive,
 * secondsRemaining, activeName and tryStart all call cleanup first, so expiry is applied on the
 * next query rather than by a timer.
 */
package com.evtenia.ghostpig.common.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigGlobalEventLock {
    private static final Map<ResourceKey<Level>, ActiveEvent> ACTIVE_EVENTS = new HashMap<>();

    private GhostPigGlobalEventLock() {
    }

    // Lock times are game times of the world that set them: a world opened later starts unlocked.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE_EVENTS.clear();
    }

    public static boolean isActive(ServerLevel level) {
        cleanup(level);
        return ACTIVE_EVENTS.containsKey(level.m_46472_());
    }

    /**
     * An expired lock is cleared first and does not block, while a live one makes this return
     * false and stays unchanged.
     */
    public static boolean tryStart(ServerLevel level, String name, long durationTicks) {
        cleanup(level);
        if (ACTIVE_EVENTS.containsKey(level.m_46472_())) {
            return false;
        }
        start(level, name, durationTicks);
        return true;
    }

    public static void start(ServerLevel level, String name, long durationTicks) {
        // Durations under 20 ticks are raised to 20, so 5 becomes 20 and 80 stays 80; any existing
        // lock for the level is overwritten.
        long safeDuration = Math.max(20L, durationTicks);
        ACTIVE_EVENTS.put(level.m_46472_(), new ActiveEvent(name, level.m_46467_() + safeDuration));
    }

    public static long secondsRemaining(ServerLevel level) {
        cleanup(level);
        ActiveEvent event = ACTIVE_EVENTS.get(level.m_46472_());
        if (event == null) {
            return 0L;
        }
        // Rounds up to whole seconds of 20 ticks: 21 ticks left gives (21 + 19) / 20 = 2, and
        // exactly 20 gives 1.
        return Math.max(0L, (event.untilTick - level.m_46467_() + 19L) / 20L);
    }

    public static String activeName(ServerLevel level) {
        cleanup(level);
        ActiveEvent event = ACTIVE_EVENTS.get(level.m_46472_());
        return event == null ? "" : event.name;
    }

    /**
     * A lock ending at tick 100 is removed once the current value reaches 100, so it counts as
     * inactive from that tick on.
     */
    private static void cleanup(ServerLevel level) {
        ActiveEvent event = ACTIVE_EVENTS.get(level.m_46472_());
        if (event != null && level.m_46467_() >= event.untilTick) {
            ACTIVE_EVENTS.remove(level.m_46472_());
        }
    }

    private record ActiveEvent(String name, long untilTick) {
    }
}
