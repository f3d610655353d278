/*
 * Runs a per-player schedule of ghost pig scare events on the server, and also exposes public
 * methods that trigger one event at once plus a text readout of a player's timers. At the end of
 * each server tick, onServerTick walks each ServerLevel's players and creates a PlayerTimers
 * record on first sight in the static TIMERS map, keyed by level and then by player. It passes
 * that record to tickPlayer, which tries the due events in a fixed priority order. An event that
 * fires starts the level-wide GhostPigGlobalEventLock, and while the lock is active no player in
 * that level is processed. Position finders choose the spots and spawnGhostPig creates and binds
 * each entity; TIMERS is emptied when the server stops.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;
import com.evtenia.ghostpig.common.entity.UnknownPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigSpawnEvents {
    /**
     * Fixed delays in ticks between repeats of each event. secondsUntil divides by 20 to show them
     * as seconds, so 18_000 reads as 900 s.
     */
    private static final int FLICKER_INTERVAL = 18_000;
    private static final int CEILING_COOLDOWN = 24_000;
    private static final int ABNORMAL_PIG_INTERVAL = 14_000;
    private static final int UNKNOWN_PIG_INTERVAL = 40_000;
    private static final int UNKNOWN_SWARM_INTERVAL = 60_000;
    private static final int JUMPSCARE_INTERVAL = 20_000;
    private static final int CHASE_RETRY_DELAY = 400;
    /**
     * Stalking needs horizontal travel of STALK_DISTANCE_MIN plus a random draw bounded by
     * STALK_DISTANCE_SPREAD; a draw of 100 gives 450 blocks.
     */
    private static final int STALK_DISTANCE_MIN = 350;
    private static final int STALK_DISTANCE_SPREAD = 251;
    /**
     * Each *_SPREAD_SECONDS bounds a random whole-second draw that is multiplied by 20 and added
     * to the matching tick minimum, so a draw of 60 adds 1_200 ticks.
     */
    private static final long STALK_COOLDOWN_MIN = 8_400L;
    private static final int STALK_COOLDOWN_SPREAD_SECONDS = 361;
    private static final long TIMED_SPAWN_INITIAL_MIN = 10_800L;
    private static final int TIMED_SPAWN_INITIAL_SPREAD_SECONDS = 361;
    private static final long TIMED_SPAWN_INTERVAL_MIN = 14_000L;
    private static final int TIMED_SPAWN_INTERVAL_SPREAD_SECONDS = 501;
    private static final long WINDOW_INITIAL_MIN = 18_000L;
    private static final int WINDOW_INITIAL_SPREAD_SECONDS = 301;
    private static final long WINDOW_INTERVAL_MIN = 18_000L;
    private static final int WINDOW_INTERVAL_SPREAD_SECONDS = 301;
    /**
     * Times within the 24_000-tick day cycle from normalizedDayTime; isNight runs from NIGHT_START
     * inclusive to NIGHT_END exclusive.
     */
    private static final long NIGHT_START = 13_000L;
    private static final long NIGHT_END = 23_000L;
    /**
     * Width in ticks of each day/night flicker window, one opening at 0 and one at NIGHT_START -
     * 1_000 = 12_000.
     */
    private static final int DAY_NIGHT_EDGE_WINDOW = 80;
    /**
     * Returned by timerNames; every entry is also a key that describeTimer's switch accepts.
     */
    private static final List<String> TIMER_NAMES = List.of(
            "all",
            "stalking",
            "timer_spawn",
            "ceiling_event",
            "window_event",
            "screen_flicker",
            "daynight_flick",
            "abnormal_pig",
            "unknown_pig",
            "unknown_swarm",
            "chase",
            "jumpscare"
    );
    /**
     * Schedules keyed by level, then by player id. A player seen in another level gets a separate
     * fresh record there, and records stay until onServerStopped.
     */
    private static final Map<ResourceKey<Level>, Map<UUID, PlayerTimers>> TIMERS = new HashMap<>();

    private GhostPigSpawnEvents() {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Dropping every record means the next server start reseeds all timers from that level's
        // clock at the time.
        TIMERS.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each schedule is checked once per server tick and not
        // twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            // now is this level's m_46467_() value; every next*Tick field is compared against this
            // clock.
            long now = level.m_46467_();
            for (ServerPlayer player : level.m_6907_()) {
                // Players with m_7500_() or m_5833_() true are skipped before any record is
                // created for them here, so their timers do not advance.
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }

                // The outer computeIfAbsent creates the level's map and the inner one seeds the
                // player's record from now on first sight.
                PlayerTimers timers = TIMERS.computeIfAbsent(level.m_46472_(), key -> new HashMap<>())
                        .computeIfAbsent(player.m_20148_(), key -> PlayerTimers.create(player, now));
                // A true result means an event fired or the lock is held, so the remaining players
                // of this level wait for a later tick; the next level is still processed.
                if (tickPlayer(level, player, timers, now)) {
                    break;
                }
            }
        }
    }

    /**
     * Tries the covered stalker search first and falls back to a plain spot behind the player;
     * only a spawned STALKER starts the 400-tick stalking lock.
     */
    public static boolean spawnStalkerNear(ServerLevel level, ServerPlayer player, boolean feedback) {
        BlockPos pos = findStalkerPosition(level, player);
        if (pos == null) {
            pos = findCoveredWatchingPosition(level, player);
        }
        if (pos == null) {
            return false;
        }

        GhostPigEntity pig = spawnGhostPig(level, pos, GhostPigVariant.STALKER, player);
        if (pig != null) {
            GhostPigGlobalEventLock.start(level, "stalking", 400L);
            return true;
        }
        return false;
    }

    /**
     * Minimum and maximum are both 20, so exactly one distance ring is tried. The CHASER is then
     * given the player through m_21391_, m_6710_ and a m_21573_().m_5624_ call at 2.25, and holds
     * a 600-tick lock.
     */
    public static boolean spawnChaseNear(ServerLevel level, ServerPlayer player) {
        BlockPos pos = findCommandPosition(level, player, 20, 20);
        if (pos == null) {
            return false;
        }

        GhostPigEntity pig = spawnGhostPig(level, pos, GhostPigVariant.CHASER, player);
        if (pig == null) {
            return false;
        }
        pig.m_21391_(player, 180.0F, 90.0F);
        pig.m_6710_(player);
        pig.m_21573_().m_5624_(player, 2.25D);
        GhostPigGlobalEventLock.start(level, "chase", 600L);
        return true;
    }

    /**
     * Puts the JUMPSCARE pig 1.55 blocks along the player's horizontal facing, at the player's
     * m_20186_() height. Unlike the other spawns, no spawn-space check is made, and the lock lasts
     * 100 ticks.
     */
    public static boolean spawnJumpscareNear(ServerLevel level, ServerPlayer player) {
        Vec3 forward = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        // When the horizontal part of m_20154_() is almost zero it gives no usable direction, so
        // the direction is rebuilt from m_146908_() alone with the middle component zeroed.
        if (forward.m_82556_() < 0.001D) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
            forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        }
        forward = forward.m_82541_();

        Vec3 spawn = player.m_20182_().m_82549_(forward.m_82490_(1.55D));
        GhostPigEntity pig = spawnGhostPig(level, spawn.f_82479_, player.m_20186_(), spawn.f_82481_, GhostPigVariant.JUMPSCARE, player);
        if (pig == null) {
            return false;
        }

        pig.m_21391_(player, 180.0F, 90.0F);
        GhostPigGlobalEventLock.start(level, "jumpscare", 100L);
        return true;
    }

    /**
     * Public entry to the same group spawn that tickPlayer uses. It still refuses while a live
     * AbnormalPigEntity bound to this player exists.
     */
    public static boolean spawnAbnormalPigGroupNear(ServerLevel level, ServerPlayer player) {
        return spawnAbnormalPigGroup(level, player);
    }

    /**
     * Reuses the abnormal group's spot finder to place one UnknownPigEntity, binds it to the
     * player and holds an 80-tick lock.
     */
    public static boolean spawnUnknownPigNear(ServerLevel level, ServerPlayer player) {
        BlockPos pos = findAbnormalPigGroupPosition(level, player);
        if (pos == null) {
            return false;
        }
        UnknownPigEntity pig = ModEntities.UNKNOWN_PIG.get().m_20615_(level);
        if (pig == null) {
            return false;
        }
        // The mob is centred on the block with a random yaw of m_188501_() times 360.
        pig.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        pig.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        pig.bindTarget(player);
        pig.m_21391_(player, 180.0F, 90.0F);
        level.m_7967_(pig);
        GhostPigGlobalEventLock.start(level, "unknown_pig", 80L);
        return true;
    }

    /**
     * Only players passing isSurfacePlayer qualify. The method tries 30 spots in a ring around the
     * player and keeps the swarm only if at least 12 of them spawn.
     */
    public static boolean spawnUnknownSwarmNear(ServerLevel level, ServerPlayer player) {
        if (!isSurfacePlayer(level, player)) {
            return false;
        }

        BlockPos playerPos = player.m_20183_();
        int spawned = 0;
        for (int i = 0; i < 30; i++) {
            // Spot i sits at i * 12 degrees. The radius cycles through 7.5, 8.3 and 9.1 with i %
            // 3, and the height cycles from 4 to 7 above the player with i % 4. For example, i = 5
            // gives 60 degrees, radius 9.1 and 5 blocks up.
            double angle = Math.PI * 2.0D * i / 30.0D;
            double radius = 7.5D + (i % 3) * 0.8D;
            double x = player.m_20185_() + Math.cos(angle) * radius;
            double z = player.m_20189_() + Math.sin(angle) * radius;

            int y = playerPos.m_123342_() + 4 + (i % 4);
            BlockPos spawnPos = BlockPos.m_274561_(x, y, z);
            // A spot outside m_6857_() or failing m_46859_ is skipped rather than moved, which is
            // why the count can fall short.
            if (!level.m_6857_().m_61937_(spawnPos) || !level.m_46859_(spawnPos)) {
                continue;
            }

            UnknownPigEntity pig = ModEntities.UNKNOWN_PIG.get().m_20615_(level);
            if (pig == null) {
                continue;
            }

            // The yaw is the ring angle converted from radians to degrees, so each pig's heading
            // matches its position on the ring.
            pig.m_7678_(x, y, z, (float) (angle * 57.2957763671875D), 0.0F);
            pig.m_6518_(level, level.m_6436_(spawnPos), MobSpawnType.EVENT, null, null);
            pig.configureSwarm(player, i);
            pig.m_21391_(player, 180.0F, 90.0F);
            level.m_7967_(pig);
            spawned++;
        }

        // Too few spawned for a convincing ring: discard the partial swarm.
        if (spawned < 12) {
            // The removal query uses the player's m_20191_() box through m_82400_(18.0D), which
            // reaches past the ring's 9.1 radius and 7-block height. Any other live
            // UnknownPigEntity inside that area goes too.
            level.m_6443_(UnknownPigEntity.class, player.m_20191_().m_82400_(18.0D), UnknownPigEntity::m_6084_)
                    .forEach(pig -> pig.m_146870_());
            return false;
        }

        // Only a swarm that is kept plays the sound and starts the 480-tick lock.
        level.m_5594_(null, player.m_20183_(), ModSounds.randomMalformedReverse(level.f_46441_), SoundSource.HOSTILE, 1.0F, 0.72F);
        GhostPigGlobalEventLock.start(level, "unknown_swarm", 480L);
        return true;
    }

    /**
     * There is no surface fallback here. If no cave spot is found or the spawn fails, the method
     * returns false and starts no lock.
     */
    public static boolean spawnCaveNear(ServerLevel level, ServerPlayer player) {
        BlockPos pos = findCavePosition(level, player);
        GhostPigEntity pig = pos == null ? null : spawnGhostPig(level, pos, GhostPigVariant.CAVE, player);
        if (pig == null) {
            return false;
        }

        activateAggressiveSpawn(pig, player, 2.05D);
        GhostPigGlobalEventLock.start(level, "cave_spawn", 900L);
        return true;
    }

    /**
     * The surface counterpart of spawnCaveNear, with chase speed 1.95 and its own lock name.
     */
    public static boolean spawnSurfaceNear(ServerLevel level, ServerPlayer player) {
        BlockPos pos = findSurfacePosition(level, player);
        GhostPigEntity pig = pos == null ? null : spawnGhostPig(level, pos, GhostPigVariant.SURFACE, player);
        if (pig == null) {
            return false;
        }

        activateAggressiveSpawn(pig, player, 1.95D);
        GhostPigGlobalEventLock.start(level, "surface_spawn", 900L);
        return true;
    }

    /**
     * This and the next two methods run one event immediately and leave the player's PlayerTimers
     * untouched.
     */
    public static boolean spawnTimerNear(ServerLevel level, ServerPlayer player) {
        return spawnTimerGhostPig(level, player);
    }

    public static boolean spawnCeilingNear(ServerLevel level, ServerPlayer player) {
        return spawnCeilingGhostPig(level, player, true);
    }

    public static boolean spawnWindowNear(ServerLevel level, ServerPlayer player) {
        return spawnWindowGhostPig(level, player, true);
    }

    public static Iterable<String> timerNames() {
        return TIMER_NAMES;
    }

    /**
     * Builds a one-line readout for one timer or for all of them. If the player has no record yet,
     * one is created from now, so a first query shows full starting delays.
     */
    public static String describeTimer(ServerPlayer player, String timer) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        PlayerTimers timers = TIMERS.computeIfAbsent(level.m_46472_(), key -> new HashMap<>())
                .computeIfAbsent(player.m_20148_(), key -> PlayerTimers.create(player, now));

        // Matching ignores case and accepts aliases. The cave and surface aliases all report the
        // shared timer_spawn value, because one timer drives both.
        return switch (timer.toLowerCase(Locale.ROOT)) {
            case "timer", "timer_spawn", "spawn", "cave", "cave_spawn", "surface", "surface_spawn" ->
                    "Ghostpig timer timer_spawn: " + secondsUntil(timers.nextTimedSpawnTick, now) + "s remaining";
            case "stalk", "stalking", "tree", "corner" -> {
                // Stalking has two conditions. The blocks left are the target distance minus
                // horizontal travel from the anchor, rounded up and floored at 0; a target of 420
                // after 100.3 blocks shows 320.
                double distance = horizontalDistance(player.m_20183_(), timers.lastStalkAnchor);
                int remainingDistance = Math.max(0, (int) Math.ceil(timers.nextStalkDistance - distance));
                yield "Ghostpig timer stalking: " + remainingDistance + " blocks, "
                        + secondsUntil(timers.nextStalkTick, now) + "s cooldown remaining";
            }
            case "ceiling", "ceiling_event" ->
                    "Ghostpig timer ceiling_event: " + secondsUntil(timers.nextCeilingTick, now) + "s remaining";
            case "window", "window_event" ->
                    "Ghostpig timer window_event: " + secondsUntil(timers.nextWindowTick, now) + "s remaining";
            case "flicker", "screen_flicker" ->
                    "Ghostpig timer screen_flicker: " + secondsUntil(timers.nextFlickerTick, now) + "s remaining";
            case "dayflick", "daynight_flick" ->
                    "Ghostpig timer daynight_flick: " + secondsUntil(timers.nextDayNightFlickerTick, now) + "s remaining";
            case "abnormal", "abnormal_pig" ->
                    "Ghostpig timer abnormal_pig: " + secondsUntil(timers.nextAbnormalPigTick, now) + "s remaining";
            case "unknown", "unknown_pig" ->
                    "Ghostpig timer unknown_pig: " + secondsUntil(timers.nextUnknownPigTick, now) + "s remaining";
            case "unknown_swarm", "unknown_pig_swarm" ->
                    "Ghostpig timer unknown_swarm: " + secondsUntil(timers.nextUnknownSwarmTick, now) + "s remaining";
            // The chase has no stored tick for the next night, so it is worked out from the day
            // cycle instead.
            case "chase" ->
                    "Ghostpig timer chase: " + secondsUntilNextNightChase(level, timers, now) + "s remaining";
            case "jumpscare" ->
                    "Ghostpig timer jumpscare: " + secondsUntil(timers.nextJumpscareTick, now) + "s remaining";
            case "all" -> {
                double distance = horizontalDistance(player.m_20183_(), timers.lastStalkAnchor);
                int remainingDistance = Math.max(0, (int) Math.ceil(timers.nextStalkDistance - distance));
                yield "Ghostpig timers: stalking " + remainingDistance + " blocks/" + secondsUntil(timers.nextStalkTick, now)
                        + "s, timer_spawn " + secondsUntil(timers.nextTimedSpawnTick, now)
                        + "s, ceiling_event " + secondsUntil(timers.nextCeilingTick, now)
                        + "s, window_event " + secondsUntil(timers.nextWindowTick, now)
                        + "s, screen_flicker " + secondsUntil(timers.nextFlickerTick, now)
                        + "s, daynight_flick " + secondsUntil(timers.nextDayNightFlickerTick, now)
                        + "s, abnormal_pig " + secondsUntil(timers.nextAbnormalPigTick, now)
                        + "s, unknown_pig " + secondsUntil(timers.nextUnknownPigTick, now)
                        + "s, unknown_swarm " + secondsUntil(timers.nextUnknownSwarmTick, now)
                        + "s, chase " + secondsUntilNextNightChase(level, timers, now)
                        + "s, jumpscare " + secondsUntil(timers.nextJumpscareTick, now) + "s";
            }
            default -> "Unknown Ghostpig timer: " + timer
                    + ". Try stalking, timer_spawn, ceiling_event, window_event, screen_flicker, daynight_flick, abnormal_pig, unknown_pig, unknown_swarm, chase, jumpscare, or all.";
        };
    }

    /**
     * Tries the events in this order: screen flicker, day/night flicker, unknown pig, unknown
     * swarm, abnormal group, chase, jumpscare, stalking, timed spawn, ceiling, window. A success
     * reschedules that event by its full interval and returns true. A failure pushes back only
     * that event by a short retry and moves on to the next one.
     */
    private static boolean tickPlayer(ServerLevel level, ServerPlayer player, PlayerTimers timers, long now) {
        // While any lock runs in this level nothing is checked, and returning true also stops
        // onServerTick's loop over the rest of the level's players.
        if (GhostPigGlobalEventLock.isActive(level)) {
            return true;
        }

        // Flickers have no failure path, so whenever this point is reached they fire once due and
        // reschedule by FLICKER_INTERVAL.
        if (now >= timers.nextFlickerTick) {
            ModNetworking.sendFlicker(player, 0.80F, 70);
            level.m_5594_(null, player.m_20183_(), ModSounds.randomCave(level.f_46441_), SoundSource.HOSTILE, 0.45F, 0.78F);
            GhostPigGlobalEventLock.start(level, "screen_flicker", 100L);
            timers.nextFlickerTick = now + FLICKER_INTERVAL;
            return true;
        }

        // This fires only inside isDayNightEdge windows. The next one is set 2 plus a draw whole
        // days ahead, so a draw of 1 gives now + 72_000.
        if (isDayNightEdge(level) && now >= timers.nextDayNightFlickerTick) {
            ModNetworking.sendFlicker(player, 0.55F, 50);
            level.m_5594_(null, player.m_20183_(), ModSounds.randomCave(level.f_46441_), SoundSource.HOSTILE, 0.55F, 0.62F);
            GhostPigGlobalEventLock.start(level, "daynight_flick", 100L);
            timers.nextDayNightFlickerTick = now + 24_000L * (2L + level.f_46441_.m_188503_(3));
            return true;
        }

        // The spawn result chooses between the full interval and a 600-tick retry. The return
        // depends on the lock rather than on the result, so it is the lock a successful spawn
        // starts that ends this tick.
        if (now >= timers.nextUnknownPigTick) {
            timers.nextUnknownPigTick = spawnUnknownPigNear(level, player)
                    ? now + UNKNOWN_PIG_INTERVAL
                    : now + 600L;
            if (GhostPigGlobalEventLock.isActive(level)) {
                return true;
            }
        }

        // Same pattern as the unknown pig, with a 1_200-tick retry.
        if (now >= timers.nextUnknownSwarmTick) {
            timers.nextUnknownSwarmTick = spawnUnknownSwarmNear(level, player)
                    ? now + UNKNOWN_SWARM_INTERVAL
                    : now + 1_200L;
            if (GhostPigGlobalEventLock.isActive(level)) {
                return true;
            }
        }

        // A successful group pushes the other spawn timers back through
        // suppressRealGhostPigTimers. A failure retries in 600 ticks and falls through to the next
        // event.
        if (now >= timers.nextAbnormalPigTick) {
            if (spawnAbnormalPigGroup(level, player)) {
                timers.nextAbnormalPigTick = now + ABNORMAL_PIG_INTERVAL;
                suppressRealGhostPigTimers(level, player, timers, now);
                return true;
            }
            timers.nextAbnormalPigTick = now + 600L;
        }

        // While this player's bound AbnormalPigEntity is alive within 96 blocks, every later event
        // stays blocked. Each tick its timers are pushed ahead again and nearby ghost pigs are
        // removed.
        if (hasActiveAbnormalPig(level, player)) {
            suppressRealGhostPigTimers(level, player, timers, now);
            return true;
        }

        // At most one successful chase per night. Since a night from 13_000 to 23_000 lies inside
        // a single day number, lastChaseNightDay marks that night as done, and failed tries within
        // it retry every CHASE_RETRY_DELAY ticks.
        long currentDay = currentMinecraftDay(level);
        if (isNight(level) && timers.lastChaseNightDay != currentDay && now >= timers.nextChaseRetryTick) {
            if (spawnChaseNear(level, player)) {
                timers.lastChaseNightDay = currentDay;
                return true;
            }
            timers.nextChaseRetryTick = now + CHASE_RETRY_DELAY;
        }

        // A failed jumpscare retries after 400 ticks.
        if (now >= timers.nextJumpscareTick) {
            if (spawnJumpscareNear(level, player)) {
                timers.nextJumpscareTick = now + JUMPSCARE_INTERVAL;
                return true;
            }
            timers.nextJumpscareTick = now + 400L;
        }

        // Both the cooldown and enough horizontal travel from lastStalkAnchor are needed. A
        // success re-anchors at the current position and rolls a new distance and a new cooldown.
        double distanceMoved = horizontalDistance(player.m_20183_(), timers.lastStalkAnchor);
        if (now >= timers.nextStalkTick && distanceMoved >= timers.nextStalkDistance) {
            if (spawnStalkerNear(level, player, true)) {
                timers.lastStalkAnchor = player.m_20183_();
                timers.nextStalkDistance = randomStalkDistance(level.f_46441_);
                timers.nextStalkTick = now + randomStalkCooldown(level.f_46441_);
                return true;
            }
            // A failure keeps the anchor and the distance target, so only the cooldown restarts,
            // at 1_800 ticks.
            timers.nextStalkTick = now + 1_800L;
        }

        // Timed spawn, ceiling and window each fall back to a fixed retry (1_800, 2_400 and 2_400
        // ticks) when nothing can be placed.
        if (now >= timers.nextTimedSpawnTick) {
            if (spawnTimerGhostPig(level, player)) {
                timers.nextTimedSpawnTick = now + randomTimedSpawnInterval(level.f_46441_);
                return true;
            }
            timers.nextTimedSpawnTick = now + 1_800L;
        }

        if (now >= timers.nextCeilingTick) {
            if (spawnCeilingGhostPig(level, player, false)) {
                timers.nextCeilingTick = now + CEILING_COOLDOWN;
                return true;
            }
            timers.nextCeilingTick = now + 2_400L;
        }

        if (now >= timers.nextWindowTick) {
            if (spawnWindowGhostPig(level, player, false)) {
                timers.nextWindowTick = now + randomWindowInterval(level.f_46441_);
                return true;
            }
            timers.nextWindowTick = now + 2_400L;
        }
        // Nothing fired, so onServerTick goes on to this level's next player.
        return false;
    }

    /**
     * Prefers a CAVE spot and falls back to a SURFACE spot. The variant that found the spot also
     * picks the chase speed, 2.05 or 1.95; the lock lasts 900 ticks under the timer_spawn name.
     */
    private static boolean spawnTimerGhostPig(ServerLevel level, ServerPlayer player) {
        player.m_20183_();
        BlockPos pos = findCavePosition(level, player);
        GhostPigVariant variant = GhostPigVariant.CAVE;
        if (pos == null) {
            pos = findSurfacePosition(level, player);
            variant = GhostPigVariant.SURFACE;
        }
        if (pos == null) {
            return false;
        }

        GhostPigEntity pig = spawnGhostPig(level, pos, variant, player);
        if (pig != null) {
            activateAggressiveSpawn(pig, player, variant == GhostPigVariant.CAVE ? 2.05D : 1.95D);
            GhostPigGlobalEventLock.start(level, "timer_spawn", 900L);
        }
        return pig != null;
    }

    /**
     * For a player with m_7500_() or m_5833_() true, the pig stays spawned but gets no target and
     * no path.
     */
    private static void activateAggressiveSpawn(GhostPigEntity pig, ServerPlayer player, double speed) {
        if (player.m_7500_() || player.m_5833_()) {
            return;
        }

        pig.m_6710_(player);
        pig.m_21573_().m_5624_(player, speed);
    }

    /**
     * Refuses while a live AbnormalPigEntity bound to this player exists within 96 blocks.
     * Otherwise it spawns vanilla Pig companions around the base, places the AbnormalPigEntity at
     * the base itself, removes nearby ghost pigs and holds a 500-tick lock.
     */
    private static boolean spawnAbnormalPigGroup(ServerLevel level, ServerPlayer player) {
        if (!level.m_6443_(
                AbnormalPigEntity.class,
                player.m_20191_().m_82400_(96.0D),
                pig -> pig.m_6084_() && pig.isBoundTo(player)
        ).isEmpty()) {
            return false;
        }

        BlockPos base = findAbnormalPigGroupPosition(level, player);
        if (base == null) {
            return false;
        }

        // The group size is 4 plus a draw from m_188503_(3).
        int pigCount = 4 + level.f_46441_.m_188503_(3);
        for (int i = 0; i < pigCount; i++) {
            // Each companion is offset from the base by a draw from m_188503_(7) minus 3 on x and
            // z, so a draw of 0 gives -3 and a draw of 6 gives +3. It is then settled up to 4
            // blocks; failing spots are skipped, so fewer pigs than pigCount can appear.
            BlockPos offset = base.m_7918_(level.f_46441_.m_188503_(7) - 3, 0, level.f_46441_.m_188503_(7) - 3);
            BlockPos pigPos = settleToGround(level, offset, 4);
            if (pigPos == null || !isPigSpawnSpace(level, pigPos)) {
                continue;
            }

            Pig pig = EntityType.f_20510_.m_20615_(level);
            if (pig == null) {
                continue;
            }
            pig.m_7678_(
                    pigPos.m_123341_() + 0.5D,
                    pigPos.m_123342_(),
                    pigPos.m_123343_() + 0.5D,
                    level.f_46441_.m_188501_() * 360.0F,
                    0.0F
            );
            pig.m_6518_(level, level.m_6436_(pigPos), MobSpawnType.EVENT, null, null);
            level.m_7967_(pig);
        }

        // Only the AbnormalPigEntity decides the result; companions that could not be placed do
        // not count.
        AbnormalPigEntity abnormal = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
        if (abnormal == null) {
            return false;
        }
        abnormal.m_7678_(base.m_123341_() + 0.5D, base.m_123342_(), base.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        abnormal.m_6518_(level, level.m_6436_(base), MobSpawnType.EVENT, null, null);
        abnormal.bindTarget(player);
        level.m_7967_(abnormal);
        // Every live GhostPigEntity within 96 blocks is removed once the group is in place,
        // whichever player it was bound to.
        removeRealGhostPigsNear(level, player, 96.0D);
        GhostPigGlobalEventLock.start(level, "abnormal_pig", 500L);
        return true;
    }

    private static boolean hasActiveAbnormalPig(ServerLevel level, ServerPlayer player) {
        return !level.m_6443_(
                AbnormalPigEntity.class,
                player.m_20191_().m_82400_(96.0D),
                pig -> pig.m_6084_() && pig.isBoundTo(player)
        ).isEmpty();
    }

    /**
     * Re-anchors stalking at the player with a new distance. Every other spawn timer moves to at
     * least now + 3_600 (stalking uses a fresh random cooldown) but is never made earlier: a timer
     * at now + 1_000 becomes now + 3_600, while one at now + 10_000 stays. The flicker, day/night
     * flicker and abnormal timers are not touched.
     */
    private static void suppressRealGhostPigTimers(ServerLevel level, ServerPlayer player, PlayerTimers timers, long now) {
        timers.lastStalkAnchor = player.m_20183_();
        timers.nextStalkDistance = randomStalkDistance(level.f_46441_);
        timers.nextStalkTick = Math.max(timers.nextStalkTick, now + randomStalkCooldown(level.f_46441_));
        timers.nextTimedSpawnTick = Math.max(timers.nextTimedSpawnTick, now + 3_600L);
        timers.nextCeilingTick = Math.max(timers.nextCeilingTick, now + 3_600L);
        timers.nextWindowTick = Math.max(timers.nextWindowTick, now + 3_600L);
        timers.nextJumpscareTick = Math.max(timers.nextJumpscareTick, now + 3_600L);
        timers.nextUnknownPigTick = Math.max(timers.nextUnknownPigTick, now + 3_600L);
        timers.nextUnknownSwarmTick = Math.max(timers.nextUnknownSwarmTick, now + 3_600L);
        timers.nextChaseRetryTick = Math.max(timers.nextChaseRetryTick, now + 3_600L);
        removeRealGhostPigsNear(level, player, 96.0D);
    }

    /**
     * Removes every live GhostPigEntity in the area given by m_82400_(radius) around the player's
     * box, with no filter on which player it is bound to.
     */
    private static void removeRealGhostPigsNear(ServerLevel level, ServerPlayer player, double radius) {
        List<GhostPigEntity> pigs = level.m_6443_(
                GhostPigEntity.class,
                player.m_20191_().m_82400_(radius),
                GhostPigEntity::m_6084_
        );
        for (GhostPigEntity pig : pigs) {
            pig.m_146870_();
        }
    }

    /**
     * Places the CEILING pig under a ceiling block above the player, sets its yaw to the player's
     * m_146908_() plus 180, and holds a 200-tick lock.
     */
    private static boolean spawnCeilingGhostPig(ServerLevel level, ServerPlayer player, boolean feedback) {
        BlockPos ceiling = findCeilingPosition(level, player);
        if (ceiling == null) {
            return false;
        }
        GhostPigEntity pig = spawnGhostPig(
                level,
                ceiling,
                GhostPigVariant.CEILING,
                player
        );
        if (pig != null) {
            pig.m_146922_(player.m_146908_() + 180.0F);
            GhostPigGlobalEventLock.start(level, "ceiling_event", 200L);
            return true;
        }
        return false;
    }

    /**
     * The player must be looking at glass within 32 blocks. The four horizontal neighbours of that
     * glass are tried in Direction.Plane.HORIZONTAL order, and the pig spawns on the first that
     * passes isOutsideWindowSpot.
     */
    private static boolean spawnWindowGhostPig(ServerLevel level, ServerPlayer player, boolean feedback) {
        BlockPos window = findLookedAtGlass(level, player, 32.0D);
        if (window == null) {
            return false;
        }

        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos spawn = window.m_121945_(direction);
            if (!isOutsideWindowSpot(level, player, window, spawn)) {
                continue;
            }

            GhostPigEntity pig = spawnGhostPig(level, spawn, GhostPigVariant.WINDOW, player);
            if (pig != null) {
                pig.m_21391_(player, 180.0F, 90.0F);
                // configureWindowMotion gets a low point 2.4 below the spawn block's y, and the
                // spawn y itself; y 70 gives 67.6 and 70.
                pig.configureWindowMotion(spawn.m_123342_() - 2.4D, spawn.m_123342_());
                level.m_5594_(null, window, ModSounds.SPOTTED.get(), SoundSource.HOSTILE, 0.85F, 1.0F);
                GhostPigGlobalEventLock.start(level, "window_event", 200L);
                return true;
            }
        }
        return false;
    }

    /**
     * Searches columns around the player for a block that passes isCeilingAnchor with a free block
     * under it, and returns that free block.
     */
    @Nullable
    private static BlockPos findCeilingPosition(ServerLevel level, Player player) {
        BlockPos center = player.m_20183_();
        // Rings grow outward from the player's column up to radius 5, so nearer columns are
        // checked first. Within a column, heights run from 2 up to 22, so the lowest match wins.
        for (int radius = 0; radius <= 5; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Interior cells were covered by smaller rings, so each ring visits only its
                    // border; radius 2 visits 16 of its 25 columns.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    for (int up = 2; up <= 22; up++) {
                        BlockPos anchor = center.m_7918_(dx, up, dz);
                        BlockPos spawn = anchor.m_7495_();
                        // The spawn block must be more than one block above the player's
                        // m_146904_().
                        if (isCeilingAnchor(level, anchor)
                                && isCeilingSpawnSpace(level, spawn)
                                && spawn.m_123342_() > player.m_146904_() + 1) {
                            return spawn;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks for a hiding spot near a log or in a covered corner, trying directions in the order
     * behind, forward, both sides, then the four diagonals.
     */
    @Nullable
    private static BlockPos findStalkerPosition(ServerLevel level, Player player) {
        Vec3 forward = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        if (forward.m_82556_() < 0.001D) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
            forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        }
        forward = forward.m_82541_();

        Vec3 behind = forward.m_82490_(-1.0D);
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3[] preferredDirections = new Vec3[]{
                behind,
                forward,
                side,
                side.m_82490_(-1.0D),
                behind.m_82549_(side).m_82541_(),
                behind.m_82549_(side.m_82490_(-1.0D)).m_82541_(),
                forward.m_82549_(side).m_82541_(),
                forward.m_82549_(side.m_82490_(-1.0D)).m_82541_()
        };

        // Distances 8, 10, up to 28 give 11 rings of 8 directions, 88 origins in all. They are
        // tried nearest first, and behind the player first at each distance.
        for (int distance = 8; distance <= 28; distance += 2) {
            for (Vec3 direction : preferredDirections) {
                BlockPos origin = BlockPos.m_274446_(player.m_20182_().m_82549_(direction.m_82490_(distance)));
                BlockPos nearbyLog = findNearbyLog(level, origin, 3);
                if (nearbyLog != null) {
                    // Step one block past the log, away from the player, to hide behind it.
                    int offsetX = (int) Math.signum(nearbyLog.m_123341_() - player.m_146903_());
                    int offsetZ = (int) Math.signum(nearbyLog.m_123343_() - player.m_146907_());
                    BlockPos logCover = settleToGround(level, nearbyLog.m_7918_(offsetX, 0, offsetZ), 5);
                    if (logCover != null && isSpawnSpace(level, logCover)) {
                        return logCover;
                    }
                }

                // Without a usable log, the origin itself must settle within 8 blocks and then be
                // a cave corner or have tree cover.
                BlockPos candidate = settleToGround(level, origin, 8);
                if (candidate != null && isSpawnSpace(level, candidate) && (isCaveCorner(level, candidate) || hasTreeCover(level, candidate))) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Picks random points in a height band around the player and scans each vertically for a cave
     * spawn space.
     */
    @Nullable
    private static BlockPos findCavePosition(ServerLevel level, Player player) {
        // The band starts 24 below the player and ends 8 above, but is clamped to m_141937_() + 8
        // and m_151558_() - 4. The m_5736_() terms can widen it, pulling minY down to m_5736_() -
        // 44 and maxY up to m_5736_() - 6.
        int minY = Math.max(level.m_141937_() + 8, Math.min(player.m_146904_() - 24, level.m_5736_() - 44));
        int maxY = Math.min(level.m_151558_() - 4, Math.max(player.m_146904_() + 8, level.m_5736_() - 6));
        for (int attempt = 0; attempt < 72; attempt++) {
            // x and z are the player's position plus a draw minus 24. Math.max(1, ...) keeps the y
            // bound at least 1 even when maxY is below minY.
            int x = player.m_146903_() + level.f_46441_.m_188503_(49) - 24;
            int z = player.m_146907_() + level.f_46441_.m_188503_(49) - 24;
            int y = minY + level.f_46441_.m_188503_(Math.max(1, maxY - minY + 1));
            BlockPos candidate = new BlockPos(x, y, z);
            // Scans from 10 above to 10 below the drawn point, top first, and accepts a cave spawn
            // space at least 18 blocks away horizontally, across at most 72 attempts.
            for (int depth = 10; depth >= -10; depth--) {
                BlockPos checked = candidate.m_6630_(depth);
                if (isCaveSpawnSpace(level, checked) && horizontalDistance(checked, player.m_20183_()) >= 18.0D) {
                    return checked;
                }
            }
        }
        return null;
    }

    /**
     * Up to 24 tries. Each takes a point 20 to 32 blocks away at the same height, moves it to the
     * MOTION_BLOCKING_NO_LEAVES height map, and needs a spawn space in view of the player.
     */
    @Nullable
    private static BlockPos findSurfacePosition(ServerLevel level, Player player) {
        for (int attempt = 0; attempt < 24; attempt++) {
            BlockPos guess = randomHorizontalOffset(level, player.m_20183_(), 20, 32);
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, guess);
            if (isSpawnSpace(level, surface) && hasLineOfSight(level, surface, player)) {
                return surface;
            }
        }
        return null;
    }

    /**
     * Centres x and z on the block and keeps y at the block's bottom face.
     */
    @Nullable
    private static GhostPigEntity spawnGhostPig(ServerLevel level, BlockPos pos, GhostPigVariant variant, @Nullable ServerPlayer creepyTarget) {
        return spawnGhostPig(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, variant, creepyTarget);
    }

    /**
     * Creates the entity type registered for the variant, places it with a random yaw, runs
     * m_6518_ as an EVENT spawn, sets the variant and binds the optional target before adding it
     * to the level. The only null return is when m_20615_ yields no entity; no space check is made
     * here.
     */
    @Nullable
    private static GhostPigEntity spawnGhostPig(
            ServerLevel level,
            double x,
            double y,
            double z,
            GhostPigVariant variant,
            @Nullable ServerPlayer creepyTarget
    ) {
        GhostPigEntity pig = ModEntities.forVariant(variant).get().m_20615_(level);
        if (pig == null) {
            return null;
        }

        BlockPos blockPos = BlockPos.m_274561_(x, y, z);
        pig.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        pig.m_6518_(level, level.m_6436_(blockPos), MobSpawnType.EVENT, null, null);
        pig.setGhostPigVariant(variant);
        if (creepyTarget != null) {
            pig.bindEventTarget(creepyTarget);
        }
        level.m_7967_(pig);
        return pig;
    }

    /**
     * Searches from a point 20 blocks ahead on the horizontal facing, then 2, 4 and 6 blocks to
     * each side, seven points in all. Each point tries settled ground within 8 blocks first, then
     * the height-map surface.
     */
    @Nullable
    private static BlockPos findAbnormalPigGroupPosition(ServerLevel level, Player player) {
        Vec3 forward = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        if (forward.m_82556_() < 0.001D) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
            forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        }
        forward = forward.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3 center = player.m_20182_().m_82549_(forward.m_82490_(20.0D));

        for (int lateral = 0; lateral <= 6; lateral += 2) {
            Vec3[] candidates = lateral == 0
                    ? new Vec3[]{center}
                    : new Vec3[]{center.m_82549_(side.m_82490_(lateral)), center.m_82549_(side.m_82490_(-lateral))};
            for (Vec3 candidate : candidates) {
                BlockPos ground = settleToGround(level, BlockPos.m_274446_(candidate), 8);
                if (ground != null && isPigSpawnSpace(level, ground)) {
                    return ground;
                }
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(candidate));
                if (isPigSpawnSpace(level, surface)) {
                    return surface;
                }
            }
        }
        return null;
    }

    /**
     * Holds when pos is inside m_6857_(), pos and the block above both pass m_46859_, the block
     * below passes m_60783_ on its UP face, and the GHOST_PIG box at the block centre passes
     * m_45772_.
     */
    private static boolean isSpawnSpace(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61937_(pos)
                && level.m_46859_(pos)
                && level.m_46859_(pos.m_7494_())
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_45772_(ModEntities.GHOST_PIG.get().m_20585_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D));
    }

    /**
     * Same test as isSpawnSpace but sized with ABNORMAL_PIG's box. The vanilla companions are
     * checked with it too, after settleToGround has already applied isSpawnSpace.
     */
    private static boolean isPigSpawnSpace(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61937_(pos)
                && level.m_46859_(pos)
                && level.m_46859_(pos.m_7494_())
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_45772_(ModEntities.ABNORMAL_PIG.get().m_20585_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D));
    }

    /**
     * Adds to isSpawnSpace that m_45527_ is false and m_46803_ is below 8 at the spot.
     */
    private static boolean isCaveSpawnSpace(ServerLevel level, BlockPos pos) {
        return isSpawnSpace(level, pos)
                && !level.m_45527_(pos)
                && level.m_46803_(pos) < 8;
    }

    /**
     * The anchor block must pass m_60783_ on its DOWN face.
     */
    private static boolean isCeilingAnchor(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60783_(level, pos, Direction.DOWN);
    }

    /**
     * Only the single block is tested, with no floor and no second block, unlike isSpawnSpace.
     */
    private static boolean isCeilingSpawnSpace(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61937_(pos) && level.m_46859_(pos);
    }

    /**
     * Checks 2 * maxFall + 1 heights from start + maxFall downward and returns the highest spawn
     * space, or null if none; maxFall 8 tests 17 blocks.
     */
    @Nullable
    private static BlockPos settleToGround(ServerLevel level, BlockPos start, int maxFall) {
        for (int fall = maxFall; fall >= -maxFall; fall--) {
            BlockPos candidate = start.m_6630_(fall);
            if (isSpawnSpace(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Looks for any block tagged f_13106_ in the 7 by 6 by 7 box spanning 3 blocks around, 1 below
     * and 4 above the origin.
     */
    private static boolean hasTreeCover(ServerLevel level, BlockPos origin) {
        for (BlockPos checked : BlockPos.m_121940_(origin.m_7918_(-3, -1, -3), origin.m_7918_(3, 4, 3))) {
            if (level.m_8055_(checked).m_204336_(BlockTags.f_13106_)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first block tagged f_13106_ in m_121940_ order, within radius on x and z and
     * from 2 below to 4 above, via m_7949_.
     */
    @Nullable
    private static BlockPos findNearbyLog(ServerLevel level, BlockPos origin, int radius) {
        for (BlockPos checked : BlockPos.m_121940_(origin.m_7918_(-radius, -2, -radius), origin.m_7918_(radius, 4, radius))) {
            if (level.m_8055_(checked).m_204336_(BlockTags.f_13106_)) {
                return checked.m_7949_();
            }
        }
        return null;
    }

    /**
     * Stalker fallback with no cover requirement. It returns the first settled spawn space at 10,
     * 12, up to 20 blocks straight behind the player's horizontal facing, rebuilt from yaw + 180
     * when that facing is near zero.
     */
    @Nullable
    private static BlockPos findCoveredWatchingPosition(ServerLevel level, Player player) {
        Vec3 behind = new Vec3(-player.m_20154_().f_82479_, 0.0D, -player.m_20154_().f_82481_);
        if (behind.m_82556_() < 0.001D) {
            behind = Vec3.m_82498_(0.0F, player.m_146908_() + 180.0F);
            behind = new Vec3(behind.f_82479_, 0.0D, behind.f_82481_);
        }
        behind = behind.m_82541_();

        for (int distance = 10; distance <= 20; distance += 2) {
            BlockPos origin = BlockPos.m_274446_(player.m_20182_().m_82549_(behind.m_82490_(distance)));
            BlockPos candidate = settleToGround(level, origin, 8);
            if (candidate != null && isSpawnSpace(level, candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Counts the horizontal neighbours that pass m_60783_ on the face given by
     * direction.m_122424_(). Two or more such sides, plus m_45527_ being false at pos, count as a
     * corner; solid sides east and north give 2.
     */
    private static boolean isCaveCorner(ServerLevel level, BlockPos pos) {
        int blockedSides = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.m_8055_(pos.m_121945_(direction)).m_60783_(level, pos.m_121945_(direction), direction.m_122424_())) {
                blockedSides++;
            }
        }
        return blockedSides >= 2 && !level.m_45527_(pos);
    }

    /**
     * Clips only against colliders, ignoring fluids, from one block above the spot's m_82512_
     * centre to the player's m_146892_().
     */
    private static boolean hasLineOfSight(ServerLevel level, BlockPos pos, Player player) {
        Vec3 from = Vec3.m_82512_(pos).m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 to = player.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss counts as visible, and so does a hit whose block has an m_123331_ value below 4.0
        // to the player's block, so blocks right beside the player do not break the sight line.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().m_123331_(player.m_20183_()) < 4.0D;
    }

    /**
     * Tries distances from minDistance to maxDistance in steps of 2 across six directions: ahead,
     * the two forward diagonals, both sides, then behind. It returns the first ground settled
     * within 8 blocks that hasLineOfSight.
     */
    @Nullable
    private static BlockPos findCommandPosition(ServerLevel level, Player player, int minDistance, int maxDistance) {
        Vec3 forward = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        if (forward.m_82556_() < 0.001D) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
            forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        }
        forward = forward.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3[] directions = new Vec3[]{
                forward,
                forward.m_82549_(side).m_82541_(),
                forward.m_82549_(side.m_82490_(-1.0D)).m_82541_(),
                side,
                side.m_82490_(-1.0D),
                forward.m_82490_(-1.0D)
        };

        for (int distance = minDistance; distance <= maxDistance; distance += 2) {
            for (Vec3 direction : directions) {
                BlockPos origin = BlockPos.m_274446_(player.m_20182_().m_82549_(direction.m_82490_(distance)));
                BlockPos ground = settleToGround(level, origin, 8);
                if (ground != null && hasLineOfSight(level, ground, player)) {
                    return ground;
                }
            }
        }
        return null;
    }

    /**
     * A non-BLOCK result gives null, and so does a first hit on anything other than window glass,
     * so glass behind another block is never found.
     */
    @Nullable
    private static BlockPos findLookedAtGlass(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82541_().m_82490_(range));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return null;
        }

        BlockPos pos = hit.m_82425_();
        return isWindowGlass(level.m_8055_(pos)) ? pos.m_7949_() : null;
    }

    /**
     * Matches exactly three block constants: f_50058_, f_50185_ and f_152498_.
     */
    private static boolean isWindowGlass(BlockState state) {
        return state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_);
    }

    @Nullable
    private static BlockPos findNearbyGlass(ServerLevel level, BlockPos origin, int radius) {
        for (BlockPos checked : BlockPos.m_121940_(origin.m_7918_(-radius, -3, -radius), origin.m_7918_(radius, 4, radius))) {
            BlockState state = level.m_8055_(checked);
            if (isWindowGlass(state)) {
                return checked.m_7949_();
            }
        }
        return null;
    }

    /**
     * The neighbour must be inside m_6857_() and pass m_46859_. Its m_123331_ value to the
     * player's block must be above 9.0 and larger than the glass's own value, and it must either
     * pass m_45527_ or not be enclosed.
     */
    private static boolean isOutsideWindowSpot(ServerLevel level, Player player, BlockPos glass, BlockPos spawn) {
        return level.m_6857_().m_61937_(spawn)
                && level.m_46859_(spawn)
                && spawn.m_123331_(player.m_20183_()) > 9.0D
                && spawn.m_123331_(player.m_20183_()) > glass.m_123331_(player.m_20183_())
                && (level.m_45527_(spawn) || !isEnclosed(level, spawn));
    }

    /**
     * Enclosed means at most one horizontal neighbour passes m_46859_.
     */
    private static boolean isEnclosed(ServerLevel level, BlockPos pos) {
        int airSides = 0;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (level.m_46859_(pos.m_121945_(direction))) {
                airSides++;
            }
        }
        return airSides <= 1;
    }

    /**
     * Uses % on m_46468_(), with edges at 0 to 79 and at 12_000 to 12_079 within the day.
     */
    private static boolean isDayNightEdge(ServerLevel level) {
        long dayTime = level.m_46468_() % 24_000L;
        return dayTime < DAY_NIGHT_EDGE_WINDOW
                || (dayTime >= NIGHT_START - 1_000L && dayTime < NIGHT_START - 1_000L + DAY_NIGHT_EDGE_WINDOW);
    }

    private static boolean isNight(ServerLevel level) {
        long dayTime = normalizedDayTime(level);
        return dayTime >= NIGHT_START && dayTime < NIGHT_END;
    }

    /**
     * Requires m_45527_ at the block above the player, a MOTION_BLOCKING_NO_LEAVES height within 3
     * blocks of the player's y, and m_46803_ at least 8 at the player's block.
     */
    private static boolean isSurfacePlayer(ServerLevel level, ServerPlayer player) {
        BlockPos playerPos = player.m_20183_();
        if (!level.m_45527_(playerPos.m_7494_())) {
            return false;
        }

        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, playerPos);
        return Math.abs(surface.m_123342_() - playerPos.m_123342_()) <= 3
                && level.m_46803_(playerPos) >= 8;
    }

    /**
     * floorDiv keeps day numbers consistent for negative times, so -1 falls in day -1 and not day
     * 0.
     */
    private static long currentMinecraftDay(ServerLevel level) {
        return Math.floorDiv(level.m_46468_(), 24_000L);
    }

    /**
     * floorMod keeps the result in 0 to 23_999 even for negative times; -1_000 gives 23_000.
     */
    private static long normalizedDayTime(ServerLevel level) {
        return Math.floorMod(level.m_46468_(), 24_000L);
    }

    /**
     * Ignores y entirely, so (0, 64, 0) and (3, 10, 4) are 5.0 apart.
     */
    private static double horizontalDistance(BlockPos first, BlockPos second) {
        double dx = first.m_123341_() - second.m_123341_();
        double dz = first.m_123343_() - second.m_123343_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The angle is m_188500_() times 2π and the distance is min plus a draw bounded by max - min +
     * 1. Mth.m_14107_ turns each component into an int, and the height is left unchanged, so
     * callers still have to find the ground.
     */
    private static BlockPos randomHorizontalOffset(ServerLevel level, BlockPos origin, int min, int max) {
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        int distance = min + level.f_46441_.m_188503_(Math.max(1, max - min + 1));
        int x = Mth.m_14107_(Math.cos(angle) * distance);
        int z = Mth.m_14107_(Math.sin(angle) * distance);
        return origin.m_7918_(x, 0, z);
    }

    /**
     * Rounds up to whole seconds and never goes negative: 21 ticks give (21 + 19) / 20 = 2 s, and
     * an overdue -30 gives -11 / 20 = 0.
     */
    private static long secondsUntil(long nextTick, long now) {
        return Math.max(0L, (nextTick - now + 19L) / 20L);
    }

    private static int randomStalkDistance(RandomSource random) {
        return STALK_DISTANCE_MIN + random.m_188503_(STALK_DISTANCE_SPREAD);
    }

    /**
     * These generators all take a minimum in ticks plus 20 times a whole-second draw; a cooldown
     * draw of 100 gives 8_400 + 2_000 = 10_400 ticks.
     */
    private static long randomStalkCooldown(RandomSource random) {
        return STALK_COOLDOWN_MIN + 20L * random.m_188503_(STALK_COOLDOWN_SPREAD_SECONDS);
    }

    private static long randomTimedSpawnInitial(RandomSource random) {
        return TIMED_SPAWN_INITIAL_MIN + 20L * random.m_188503_(TIMED_SPAWN_INITIAL_SPREAD_SECONDS);
    }

    private static long randomTimedSpawnInterval(RandomSource random) {
        return TIMED_SPAWN_INTERVAL_MIN + 20L * random.m_188503_(TIMED_SPAWN_INTERVAL_SPREAD_SECONDS);
    }

    private static long randomWindowInitial(RandomSource random) {
        return WINDOW_INITIAL_MIN + 20L * random.m_188503_(WINDOW_INITIAL_SPREAD_SECONDS);
    }

    private static long randomWindowInterval(RandomSource random) {
        return WINDOW_INTERVAL_MIN + 20L * random.m_188503_(WINDOW_INTERVAL_SPREAD_SECONDS);
    }

    /**
     * Reports the retry delay during a night that has not had a chase yet; otherwise it reports
     * the time until the next NIGHT_START.
     */
    private static long secondsUntilNextNightChase(ServerLevel level, PlayerTimers timers, long now) {
        long day = currentMinecraftDay(level);
        long dayTime = normalizedDayTime(level);
        if (isNight(level)) {
            if (timers.lastChaseNightDay != day) {
                return secondsUntil(Math.max(now, timers.nextChaseRetryTick), now);
            }
            // That night's chase is done, so the wait runs to NIGHT_START tomorrow; at dayTime
            // 15_000 that is (9_000 + 13_000 + 19) / 20 = 1_100 s.
            return (24_000L - dayTime + NIGHT_START + 19L) / 20L;
        }
        // Before nightfall the wait is to today's NIGHT_START, and after NIGHT_END it is to
        // tomorrow's. dayTime 6_000 gives 350 s, and 23_500 gives 13_500 ticks, or 675 s.
        long ticksUntilNight = dayTime < NIGHT_START
                ? NIGHT_START - dayTime
                : 24_000L - dayTime + NIGHT_START;
        return (ticksUntilNight + 19L) / 20L;
    }

    /**
     * Mutable schedule for one player in one level. Each next*Tick is an absolute m_46467_() value
     * that tickPlayer compares with now and then moves forward.
     */
    private static final class PlayerTimers {
        /**
         * Point from which stalking travel is measured; a stalk spawn and
         * suppressRealGhostPigTimers both reset it.
         */
        private BlockPos lastStalkAnchor;
        private int nextStalkDistance;
        private long nextStalkTick;
        private long nextTimedSpawnTick;
        private long nextCeilingTick;
        private long nextFlickerTick;
        private long nextDayNightFlickerTick;
        private long nextWindowTick;
        private long nextAbnormalPigTick;
        private long nextUnknownPigTick;
        private long nextUnknownSwarmTick;
        private long nextJumpscareTick;
        private long nextChaseRetryTick;
        /**
         * Day number of the last successful chase. Long.MIN_VALUE equals no floorDiv day number,
         * so the first night always allows a chase.
         */
        private long lastChaseNightDay = Long.MIN_VALUE;

        /**
         * Seeds every timer from now, using the player's own m_217043_() random source rather than
         * the level's.
         */
        private static PlayerTimers create(ServerPlayer player, long now) {
            PlayerTimers timers = new PlayerTimers();
            timers.lastStalkAnchor = player.m_20183_();
            timers.nextStalkDistance = randomStalkDistance(player.m_217043_());
            timers.nextStalkTick = now + randomStalkCooldown(player.m_217043_());
            timers.nextTimedSpawnTick = now + randomTimedSpawnInitial(player.m_217043_());
            timers.nextCeilingTick = now + CEILING_COOLDOWN;
            timers.nextFlickerTick = now + FLICKER_INTERVAL;
            timers.nextDayNightFlickerTick = now + 24_000L * (2L + player.m_217043_().m_188503_(3));
            timers.nextWindowTick = now + randomWindowInitial(player.m_217043_());
            timers.nextAbnormalPigTick = now + ABNORMAL_PIG_INTERVAL;
            timers.nextUnknownPigTick = now + UNKNOWN_PIG_INTERVAL;
            timers.nextUnknownSwarmTick = now + UNKNOWN_SWARM_INTERVAL;
            timers.nextJumpscareTick = now + JUMPSCARE_INTERVAL;
            // Setting the retry tick to now lets a chase be tried as soon as the first night
            // begins.
            timers.nextChaseRetryTick = now;
            return timers;
        }
    }
}
