/*
 * Forces a one-time burst of many scripted pig events once the game reaches day ten. On each
 * server tick it considers only the level whose key equals Level.f_46428_, and only when m_46468_
 * has reached the start tick. It also skips the level if its saved data says the burst already
 * happened. It picks the first player who passes both state checks. If any event spawns, the saved
 * flag is set and a global event lock starts for three minutes. describeTimer reports the
 * countdown under the names listed here.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.world.GhostPigDayTenData;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigDayTenEvents {
    /**
     * Nine full days of 24000 ticks, i.e. 216000, which is where the tenth day begins.
     */
    private static final long DAY_TEN_START_TICK = 24000L * 9L;
    /**
     * 3600 ticks, three minutes at 20 ticks per second.
     */
    private static final int FORCED_EVENT_LOCK_TICKS = 20 * 60 * 3;
    /**
     * Input is lowercased before lookup, so DAY10_ALL matches the first name.
     */
    private static final List<String> TIMER_NAMES = List.of("day10_all", "day_ten_all", "all_events_day10");

    private GhostPigDayTenEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            if (level.m_46472_() != Level.f_46428_ || level.m_46468_() < DAY_TEN_START_TICK) {
                continue;
            }

            GhostPigDayTenData data = GhostPigDayTenData.get(level);
            if (data.hasTriggeredAllEvents()) {
                continue;
            }

            // A level with no qualifying player is skipped and tried again on a later tick.
            ServerPlayer player = firstPlayablePlayer(level);
            if (player == null) {
                continue;
            }

            // The flag is set only when something spawned; otherwise the attempt repeats on the
            // next tick.
            if (triggerAllAtOnce(level, player)) {
                data.markAllEventsTriggered();
            }
        }
    }

    public static Iterable<String> timerNames() {
        return TIMER_NAMES;
    }

    @Nullable
    public static String describeTimer(ServerPlayer player, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!TIMER_NAMES.contains(key)) {
            return null;
        }

        ServerLevel level = player.m_284548_();
        if (GhostPigDayTenData.get(level).hasTriggeredAllEvents()) {
            return "day10_all: already triggered.";
        }

        // Clamped at 0 once the start has passed, and rounded up, so 30 remaining ticks give (30 +
        // 19) / 20 = 2 seconds.
        long remainingTicks = Math.max(0L, DAY_TEN_START_TICK - level.m_46468_());
        return "day10_all: " + ((remainingTicks + 19L) / 20L) + "s until all non-Ghostpig, non-campfire events force together.";
    }

    /**
     * Uses |= rather than || so every spawner is attempted even after an earlier one succeeds. The
     * result is true if at least one spawned, and only then does the lock start.
     */
    public static boolean triggerAllAtOnce(ServerLevel level, ServerPlayer player) {
        boolean spawned = false;

        // Full lineup. Campfire and Ghostpig are deliberately excluded.
        spawned |= GhostPigSpawnEvents.spawnAbnormalPigGroupNear(level, player);
        spawned |= GhostPigSpawnEvents.spawnUnknownPigNear(level, player);
        spawned |= GhostPigSpawnEvents.spawnUnknownSwarmNear(level, player);
        spawned |= GhostPigRitualEvents.spawnPigCrossNear(level, player);
        spawned |= GhostPigRitualEvents.spawnPigSquareNear(level, player);
        spawned |= GhostPigExtraEvents.spawnPrayerCircleNear(level, player);
        spawned |= GhostPigExtraEvents.spawnMossCrossNear(level, player);
        spawned |= GhostPigExtraEvents.spawnAbnormalPlayerNear(level, player);
        spawned |= VanillaPigHorrorEvents.forceVanillaCircleNear(level, player);
        spawned |= VanillaPigHorrorEvents.forceTwistedVanillaPigNear(level, player);
        spawned |= MalformedPigEvents.spawnForcedNamedNear(level, player, "twisted_feeding");
        spawned |= MalformedPigEvents.spawnForcedNamedNear(level, player, "sky_triangle");
        spawned |= MalformedPigEvents.spawnForcedNamedNear(level, player, "malformed_circle");
        spawned |= MalformedPigEvents.spawnForcedNamedNear(level, player, "moss_meat_cross");

        if (spawned) {
            GhostPigGlobalEventLock.start(level, "day10_all", (long) FORCED_EVENT_LOCK_TICKS);
        }
        return spawned;
    }

    /**
     * Returns the first player in the level's list who passes both state checks, or null if none
     * does.
     */
    private static ServerPlayer firstPlayablePlayer(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_7500_() && !player.m_5833_()) {
                return player;
            }
        }
        return null;
    }
}
