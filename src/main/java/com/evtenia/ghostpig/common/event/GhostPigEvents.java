/*
 * Drives the ghost pig's scares from the Forge server tick. Each end-of-tick pass walks the online
 * players in sky-lit dimensions and keeps a per-player Timers schedule keyed by UUID, trying at
 * most one scheduled event per player each second. A separate shared tier then picks one eligible
 * player at random. Every event that happens opens a per-dimension quiet window in QUIET_UNTIL,
 * which both tiers and the public busy check respect, so scares do not pile up. The spawn methods
 * share the placement searches surfaceSpot, caveSpot and roomFor, and one create path that faces
 * the new pig toward the player and binds it to them. The death, mount and logout handlers deal
 * with what those pigs leave behind.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.RitualSkullBlock;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.network.ClientboundDeathPacket;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModDamage;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.Nights;
import com.evtenia.ghostpig.common.world.NoiseTracker;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.SkullBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Schedules the ghost pig's events for each player, plus the shared random events. */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GhostPigEvents {
    /** Events the per-player night schedule can run. */
    public static final List<String> NIGHT_NAMES = List.of("stalk", "disguise", "window",
            "ceiling", "feed", "hunt", "ritual", "phantom", "knock", "offering", "totem");

    /** Every event name {@link #run} accepts. */
    public static final List<String> EVENT_NAMES = Stream.of(
            NIGHT_NAMES.stream(),
            DayEvents.NAMES.stream(),
            Stream.of("shapeshift", "dream", "watchers"),
            StoryEvents.NAMES.stream(),
            LookoutEvents.NAMES.stream())
            .flatMap(s -> s)
            .toList();

    /**
     * Holds absolute game times at which each event may next be tried for one player. ready stays
     * false until the first tick calls reset, and nightStart is -1 whenever no night is being
     * counted.
     */
    private static final class Timers {
        private boolean ready;
        private long nightStart = -1;
        private long nextSound;
        private long nextStalk;
        private long nextDisguise;
        private long nextWindow;
        private long nextCeiling;
        private long nextFeed;
        private long nextRitual;
        private long nextHunt;
        private long nextPhantom;
        private long nextKnock;
        private long nextOffering;
        private long nextTotem;

        /**
         * Schedules the first attempts sooner than a full interval: stalk after a third of a
         * jittered interval, most others after half, ritual after 1200 ticks and hunt at once.
         * Example: a configured stalk interval of 6000 with a jitter factor of 1.0 gives a first
         * stalk 2000 ticks from now.
         */
        private void reset(long now, RandomSource random) {
            ready = true;
            nextSound = now + between(random, GhostPigConfig.DAY_SOUND_MIN.get(),
                    GhostPigConfig.DAY_SOUND_MAX.get());
            nextStalk = now + jitter(random, GhostPigConfig.STALK_INTERVAL.get()) / 3;
            nextDisguise = now + jitter(random, GhostPigConfig.DISGUISE_INTERVAL.get()) / 2;
            nextWindow = now + jitter(random, GhostPigConfig.WINDOW_INTERVAL.get()) / 2;
            nextCeiling = now + jitter(random, GhostPigConfig.CEILING_INTERVAL.get()) / 2;
            nextFeed = now + jitter(random, GhostPigConfig.FEED_INTERVAL.get()) / 2;
            // The first ritual attempt comes a minute in.
            nextRitual = now + 20 * 60;
            // A loud player can be hunted on the very first eligible check.
            nextHunt = now;
            nextPhantom = now + jitter(random, GhostPigConfig.PHANTOM_INTERVAL.get()) / 2;
            nextKnock = now + jitter(random, GhostPigConfig.KNOCK_INTERVAL.get()) / 2;
            nextOffering = now + jitter(random, GhostPigConfig.OFFERING_INTERVAL.get()) / 2;
            nextTotem = now + jitter(random, GhostPigConfig.TOTEM_INTERVAL.get()) / 2;
        }
    }

    /**
     * Returns a value in the inclusive range min..max. Example: min 100, max 200 calls
     * nextInt(101) and returns 100 to 200. If max is below min, the Math.max keeps the bound at 1,
     * so the result is always min.
     */
    private static long between(RandomSource random, int min, int max) {
        return min + random.nextInt(Math.max(1, max - min + 1));
    }

    /** Scales the interval by a random factor between 0.67 and 1.33. */
    private static long jitter(RandomSource random, int interval) {
        // Example: an interval of 1200 gives 804 to just under 1596 ticks. The cast truncates
        // toward zero.
        return (long) (interval * (0.67 + random.nextDouble() * 0.66));
    }

    /** A night event's next interval with the night's pace applied, halved on moonless nights. */
    private static long paced(ServerLevel level, RandomSource random, int interval) {
        // Multiplies the jittered interval by the level's pace, then halves it on moonless nights.
        // Example: a jittered 1000 with pace 1.0 on a moonless night yields 500 ticks.
        return (long) (jitter(random, interval) * GhostPigEntity.pace(level)
                * (Nights.moonless(level) ? 0.5 : 1.0));
    }

    // Per-player schedules, keyed by UUID.
    private static final Map<UUID, Timers> TIMERS = new HashMap<>();

    /** Game time until which each dimension stays quiet. */
    private static final Map<ResourceKey<Level>, Long> QUIET_UNTIL = new HashMap<>();

    /** The next time an ambient event fires. -1 until the first roll. */
    private static long nextRandomEvent = -1;

    /**
     * All members are static, so the class is never instantiated.
     */
    private GhostPigEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge posts the server tick in both START and END phases; filtering on END makes the
        // schedule run once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            // Players who are spectators, dead, or in a dimension without skylight are skipped.
            // Their Timers are kept as they are until they qualify again.
            if (!player.isSpectator() && player.isAlive() && level.dimensionType().hasSkyLight()) {
                // Timers are created lazily on a player's first eligible tick and stay unready
                // until tickPlayer calls reset.
                tickPlayer(level, player, TIMERS.computeIfAbsent(player.getUUID(), id -> new Timers()));
            }
        }
        // Runs after every player's schedule in the same tick, so a quiet window opened by a
        // per-player event already blocks this tier.
        tickRandomEvent(event.getServer());
    }

    /**
     * The shared random tier: every configured interval one random player, if nothing else is
     * going on around them, gets an event picked at random.
     */
    private static void tickRandomEvent(MinecraftServer server) {
        if (!GhostPigConfig.RANDOM_EVENTS.get()) {
            return;
        }
        ServerLevel overworld = server.overworld();
        long now = overworld.getGameTime();
        RandomSource random = overworld.random;
        // No event fires on the first roll; it only sets a deadline. A deadline more than twice
        // the configured interval away, as after the interval is lowered, is replaced by a fresh
        // roll instead of being waited out.
        if (nextRandomEvent < 0 || nextRandomEvent - now
                > GhostPigConfig.RANDOM_EVENT_INTERVAL.get() * 2L) {
            nextRandomEvent = now + jitter(random, GhostPigConfig.RANDOM_EVENT_INTERVAL.get());
            return;
        }
        if (now < nextRandomEvent) {
            return;
        }
        // Unlike tickPlayer, this tier also leaves out creative players entirely.
        List<ServerPlayer> players = server.getPlayerList().getPlayers().stream()
                .filter(p -> p.isAlive() && !p.isSpectator() && !p.isCreative()
                        && p.serverLevel().dimensionType().hasSkyLight())
                .toList();
        if (players.isEmpty()) {
            // With no eligible player, the tier tries again in 1200 ticks, one minute at 20 ticks
            // per second.
            nextRandomEvent = now + 20 * 60;
            return;
        }
        ServerPlayer player = players.get(random.nextInt(players.size()));
        ServerLevel level = player.serverLevel();
        boolean night = GhostPigEntity.isNight(level);
        // The same checks as busy, except that reading the journal does not block this tier.
        if (hasGhostPig(level, player, 96) || RitualEvents.isActive(level)
                || now < QUIET_UNTIL.getOrDefault(level.dimension(), 0L)) {
            // Busy right now; try again in a minute.
            nextRandomEvent = now + 20 * 60;
            return;
        }

        // Pick from the events that fit the time of day.
        List<String> pool = new ArrayList<>();
        // Night events join the pool at night, or at any time when NIGHT_ONLY is off. The ritual
        // is removed, so this tier never starts one.
        if (night || !GhostPigConfig.NIGHT_ONLY.get()) {
            pool.addAll(NIGHT_NAMES);
            pool.add("watchers");
            pool.remove("ritual");
        }
        // Day events only by day.
        if (!night) {
            pool.addAll(DayEvents.NAMES);
        }
        // shapeshift is always added, so the pool is never empty and the random pick below always
        // has a bound of at least 1.
        pool.add("shapeshift");
        if (player.isSleeping() && GhostPigConfig.DREAMS.get()) {
            pool.add("dream");
        }
        // Up to four tries to find an event that can run here.
        for (int attempt = 0; attempt < 4; attempt++) {
            // Draws with replacement, so an event that just failed can be drawn again. Four
            // failures end the attempt until the next roll.
            String name = pool.get(random.nextInt(pool.size()));
            if (run(name, level, player)) {
                // Only night-schedule events open the quiet window; shapeshift, day, dream and
                // watchers events leave it untouched.
                if (NIGHT_NAMES.contains(name)) {
                    quiet(level, now);
                }
                break;
            }
        }
        // The next roll is made whether or not any attempt succeeded.
        nextRandomEvent = now + jitter(random, GhostPigConfig.RANDOM_EVENT_INTERVAL.get());
    }

    private static void tickPlayer(ServerLevel level, ServerPlayer player, Timers t) {
        long now = level.getGameTime();
        RandomSource random = level.random;
        boolean night = GhostPigEntity.isNight(level);
        // Initialises the schedule on the first tick after the player's Timers are created,
        // including after a logout removed the old one.
        if (!t.ready) {
            t.reset(now, random);
        }

        // Nothing happens to a player while they are reading the journal.
        if (NightJournal.isReading(player)) {
            return;
        }

        // Ambient sound, by day and by night.
        if (now >= t.nextSound) {
            if (night) {
                playDistant(level, player, ModSounds.AMBIENT_NIGHT.get(), 0.8F);
                // Night sounds are rescheduled from the night range, and day sounds from the day
                // range below.
                t.nextSound = now + between(random, GhostPigConfig.NIGHT_SOUND_MIN.get(),
                        GhostPigConfig.NIGHT_SOUND_MAX.get());
            } else {
                if (GhostPigConfig.DAY_SOUNDS.get()) {
                    playDistant(level, player, ModSounds.AMBIENT_DAY.get(), 0.6F);
                }
                // The day timer still advances when DAY_SOUNDS is off, so turning the option back
                // on does not release a backlog.
                t.nextSound = now + between(random, GhostPigConfig.DAY_SOUND_MIN.get(),
                        GhostPigConfig.DAY_SOUND_MAX.get());
            }
        }

        // Scares wait for night, unless the night-only option is switched off.
        if (!night && GhostPigConfig.NIGHT_ONLY.get()) {
            // Clearing nightStart makes each night's FIRST_EVENT_DELAY count from that night's
            // first tick. With NIGHT_ONLY off this branch never runs, so nightStart is set once
            // and the delay applies only after the schedule starts.
            t.nightStart = -1;
            return;
        }
        if (t.nightStart < 0) {
            t.nightStart = now;
        }
        // Once a second, after the first-event delay, check each scheduled event in turn.
        if (!player.isCreative() && now % 20 == 0
                && now - t.nightStart >= GhostPigConfig.FIRST_EVENT_DELAY.get()) {
            // While any ghost pig is within 96 blocks, the quiet window is renewed every second,
            // so the cooldown effectively runs from the last check that found a pig.
            if (hasGhostPig(level, player, 96)) {
                quiet(level, now);
                return;
            }
            if (now < QUIET_UNTIL.getOrDefault(level.dimension(), 0L)) {
                return;
            }
            // A loud player gets hunted before anything else.
            if (NoiseTracker.isLoud(player) && now >= t.nextHunt) {
                if (spawnHunt(level, player)) {
                    // On moonless nights the cooldown is halved by integer division. Example: a
                    // cooldown of 2401 becomes 1200.
                    t.nextHunt = now + GhostPigConfig.HUNT_COOLDOWN.get() / (Nights.moonless(level) ? 2L : 1L);
                    quiet(level, now);
                }
                return;
            }
            // No other scheduled event runs anywhere in the level while a ritual is active.
            if (RitualEvents.isActive(level)) {
                return;
            }
            if (now >= t.nextRitual) {
                boolean started = RitualEvents.tryStart(level, player);
                // A started ritual blocks the next attempt for ritualInterval ticks. A failed start
                // retries after 400 ticks, and the check goes on to the remaining events.
                t.nextRitual = now + (started ? GhostPigConfig.RITUAL_INTERVAL.get() : 400L);
                if (started) {
                    return;
                }
            }
            // The remaining events are tried in a fixed order, and the first success ends this
            // second's check. Earlier entries therefore win when several are due at once.
            if (now >= t.nextStalk) {
                // Stalk and disguise advance their timer before trying, so a failed attempt waits
                // a full paced interval. The events after them retry after a short fixed delay
                // when they fail.
                t.nextStalk = now + paced(level, random, GhostPigConfig.STALK_INTERVAL.get());
                if (spawnStalker(level, player)) {
                    quiet(level, now);
                    return;
                }
            }
            if (now >= t.nextDisguise) {
                t.nextDisguise = now + paced(level, random, GhostPigConfig.DISGUISE_INTERVAL.get());
                if (spawnDisguised(level, player)) {
                    quiet(level, now);
                    return;
                }
            }
            if (now >= t.nextWindow) {
                boolean done = spawnWindow(level, player);
                // A failed window attempt retries after 600 ticks, thirty seconds.
                t.nextWindow = now + (done
                        ? paced(level, random, GhostPigConfig.WINDOW_INTERVAL.get()) : 600L);
                if (done) {
                    quiet(level, now);
                    return;
                }
            }
            if (now >= t.nextCeiling) {
                boolean done = spawnCeiling(level, player);
                t.nextCeiling = now + (done
                        ? paced(level, random, GhostPigConfig.CEILING_INTERVAL.get()) : 600L);
                if (done) {
                    quiet(level, now);
                    return;
                }
            }
            if (now >= t.nextFeed) {
                boolean done = spawnFeeding(level, player);
                t.nextFeed = now + (done
                        ? paced(level, random, GhostPigConfig.FEED_INTERVAL.get()) : 1200L);
                if (done) {
                    quiet(level, now);
                    return;
                }
            }
            if (now >= t.nextPhantom) {
                boolean done = spawnPhantom(level, player);
                t.nextPhantom = now + (done
                        ? paced(level, random, GhostPigConfig.PHANTOM_INTERVAL.get()) : 1200L);
                if (done) {
                    quiet(level, now);
                    return;
                }
            }
            if (now >= t.nextKnock) {
                // The scheduled knock always passes true here, whereas run passes the level's
                // actual night state.
                boolean done = DayEvents.knock(level, player, true);
                t.nextKnock = now + (done
                        ? paced(level, random, GhostPigConfig.KNOCK_INTERVAL.get()) : 600L);
                if (done) {
                    quiet(level, now);
                    return;
                }
            }
            if (now >= t.nextOffering) {
                boolean done = offering(level, player);
                t.nextOffering = now + (done
                        ? paced(level, random, GhostPigConfig.OFFERING_INTERVAL.get()) : 1200L);
                if (done) {
                    quiet(level, now);
                    return;
                }
            }
            // The totem is last in the order, so a success needs no early return.
            if (now >= t.nextTotem) {
                boolean done = placeTotem(level, player);
                t.nextTotem = now + (done
                        ? paced(level, random, GhostPigConfig.TOTEM_INTERVAL.get()) : 600L);
                if (done) {
                    quiet(level, now);
                }
            }
        }
    }

    /** Keep the dimension quiet for the event cooldown after something happened. */
    private static void quiet(ServerLevel level, long now) {
        // Overwrites any earlier deadline, so each event restarts the cooldown from its own time
        // instead of adding to it.
        QUIET_UNTIL.put(level.dimension(), now + GhostPigConfig.EVENT_COOLDOWN.get());
    }

    /** Starts the event cooldown in this level from the current game time. */
    public static void quietNow(ServerLevel level) {
        quiet(level, level.getGameTime());
    }

    /** Whether something is already going on for this player or the level is still quiet. */
    public static boolean busy(ServerLevel level, ServerPlayer player) {
        // Combines every reason the scheduler would hold back: a pig within 96 blocks, an active
        // ritual, the journal being read, or an open quiet window in this dimension.
        return hasGhostPig(level, player, 96) || RitualEvents.isActive(level)
                || NightJournal.isReading(player)
                || level.getGameTime() < QUIET_UNTIL.getOrDefault(level.dimension(), 0L);
    }

    private static boolean hasGhostPig(ServerLevel level, ServerPlayer player, double distance) {
        // The bounding box is inflated equally on all axes, so this tests a cube of half-width
        // distance around the player rather than a sphere.
        return !level.getEntitiesOfClass(GhostPigEntity.class,
                player.getBoundingBox().inflate(distance)).isEmpty();
    }

    /** Plays a sound 10 to 18 blocks away from the player in a random direction. */
    private static void playDistant(ServerLevel level, ServerPlayer player, SoundEvent sound, float volume) {
        // SoundGate may refuse this sound for this player at this time, in which case nothing
        // plays.
        if (!SoundGate.allow(player.getUUID(), level.getGameTime(), sound)) {
            return;
        }
        // The sound is placed on a horizontal circle at the player's own Y, 10 to 18 blocks out.
        // Its pitch is 0.8 to 1.1.
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        double distance = 10 + level.random.nextDouble() * 8.0;
        level.playSound(null, player.getX() + Math.cos(angle) * distance, player.getY(),
                player.getZ() + Math.sin(angle) * distance, sound, SoundSource.AMBIENT, volume,
                0.8F + level.random.nextFloat() * 0.3F);
    }

    /** Is the player standing in a cave / tunnel rather than under an open sky? */
    private static boolean underground(ServerLevel level, ServerPlayer player) {
        // Both conditions must hold: no sky above the head block, and feet more than 8 blocks
        // below sea level. Example: with sea level 63, the player must be below Y 55.
        return !level.canSeeSky(player.blockPosition().above())
                && player.getY() < level.getSeaLevel() - 8;
    }

    /**
     * Is there room to stand at {@code pos} — a sturdy floor below and {@code height} blocks
     * without collision or fluid from there up?
     */
    private static boolean roomFor(ServerLevel level, BlockPos pos, int height) {
        // pos is the feet block. The block beneath must have a sturdy top face, and the blocks pos
        // up to pos plus height minus 1 must have no collision shape and no fluid.
        if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
            return false;
        }
        for (int i = 0; i < height; i++) {
            BlockPos at = pos.above(i);
            if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()
                    || !level.getFluidState(at).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** A surface position around the player, or null if no safe spot was found. */
    @Nullable
    public static BlockPos surfaceSpot(ServerLevel level, ServerPlayer player, int minDist, int maxDist,
            boolean preferBehind) {
        // Makes up to 24 random tries. If maxDist is not above minDist, the distance is minDist to
        // minDist plus 1.
        RandomSource random = level.random;
        for (int attempt = 0; attempt < 24; attempt++) {
            double distance = minDist + random.nextDouble() * Math.max(1, maxDist - minDist);
            // Behind the player, within 70 degrees either side, or anywhere around.
            double angle = preferBehind
                    ? Math.toRadians(player.getYRot() + 270.0 + (random.nextDouble() - 0.5) * 140.0)
                    : random.nextDouble() * Math.PI * 2.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // x >> 4 and z >> 4 are chunk coordinates. Unloaded chunks are skipped rather than
            // loaded by the height query.
            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            // The MOTION_BLOCKING_NO_LEAVES heightmap gives the first Y above the highest
            // motion-blocking non-leaf block, so the spot stands on top of the terrain or any
            // roof.
            BlockPos pos = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // The spot must lie within 24 blocks of the player's height and offer four clear
            // blocks to stand in.
            if (Math.abs(pos.getY() - player.blockPosition().getY()) > 24 || !roomFor(level, pos, 4)) {
                continue;
            }
            return pos;
        }
        return null;
    }

    /** A spot near the player's height — for when a surface query would return the roof. */
    @Nullable
    private static BlockPos caveSpot(ServerLevel level, ServerPlayer player, int minDist, int maxDist) {
        // Used underground, where surfaceSpot's heightmap would find the ground above the cave. It
        // makes up to 40 tries around the player in any direction.
        RandomSource random = level.random;
        for (int attempt = 0; attempt < 40; attempt++) {
            double distance = minDist + random.nextDouble() * Math.max(1, maxDist - minDist);
            double angle = random.nextDouble() * Math.PI * 2.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // Scans from 4 above the player's feet down to 6 below, and returns the highest Y with
            // room in that column.
            for (int dy = 4; dy >= -6; dy--) {
                BlockPos pos = new BlockPos(x, player.blockPosition().getY() + dy, z);
                if (roomFor(level, pos, 4)) {
                    return pos;
                }
            }
        }
        return null;
    }

    @Nullable
    private static GhostPigEntity create(ServerLevel level, double x, double y, double z,
            ServerPlayer player, GhostPigEntity.Mode mode) {
        // The entity type's create may return null, and every spawn method treats that as a failed
        // event.
        GhostPigEntity pig = ModEntities.GHOST_PIG.get().create(level);
        if (pig == null) {
            return null;
        }
        // Face the player.
        float yaw = (float) (Mth.atan2(player.getZ() - z, player.getX() - x) * Mth.RAD_TO_DEG) - 90.0F;
        pig.moveTo(x, y, z, yaw, 0.0F);
        pig.yBodyRot = yaw;
        pig.yHeadRot = yaw;
        // The pig is bound and given its mode before addFreshEntity, so it enters the world
        // already configured.
        pig.bind(player);
        pig.setMode(mode);
        level.addFreshEntity(pig);
        return pig;
    }

    /** Spawns a ghost pig at the given position, bound to the player, in the given mode. */
    @Nullable
    public static GhostPigEntity spawn(ServerLevel level, Vec3 at, ServerPlayer player, GhostPigEntity.Mode mode) {
        // Unlike the BlockPos overload, uses the exact coordinates without centring on a block.
        return create(level, at.x, at.y, at.z, player, mode);
    }

    @Nullable
    private static GhostPigEntity create(ServerLevel level, BlockPos pos, ServerPlayer player,
            GhostPigEntity.Mode mode) {
        // Centres the pig on the block's X and Z, with its feet on the block's bottom.
        return create(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player, mode);
    }

    /**
     * Stalkers watch from caves 10 to 24 blocks away underground, otherwise from the configured
     * distance behind the player.
     */
    public static boolean spawnStalker(ServerLevel level, ServerPlayer player) {
        BlockPos pos = underground(level, player)
                ? caveSpot(level, player, 10, 24)
                : surfaceSpot(level, player, GhostPigConfig.STALK_MIN_DISTANCE.get(),
                        GhostPigConfig.STALK_MAX_DISTANCE.get(), true);
        return pos != null && create(level, pos, player, GhostPigEntity.Mode.WATCH) != null;
    }

    /**
     * The hunter starts in ALERT mode, and underground farther out than the stalker, 16 to 32
     * blocks.
     */
    public static boolean spawnHunt(ServerLevel level, ServerPlayer player) {
        // Underground the hunter starts in the caves; otherwise on the surface, from any side.
        BlockPos pos = underground(level, player)
                ? caveSpot(level, player, 16, 32)
                : surfaceSpot(level, player, GhostPigConfig.HUNT_MIN_DISTANCE.get(),
                        GhostPigConfig.HUNT_MAX_DISTANCE.get(), false);
        return pos != null && create(level, pos, player, GhostPigEntity.Mode.ALERT) != null;
    }

    public static boolean spawnDisguised(ServerLevel level, ServerPlayer player) {
        // Prefer hiding among real animals more than 14 blocks from the player.
        List<Animal> herd = level.getEntitiesOfClass(Animal.class,
                player.getBoundingBox().inflate(40, 12, 40),
                animal -> animal.distanceToSqr(player) > 14 * 14);
        BlockPos pos;
        if (!herd.isEmpty()) {
            Animal host = herd.get(level.random.nextInt(herd.size()));
            // Offsets the spot by -2 to 2 blocks on X and Z around the chosen animal, then drops
            // it to the surface there.
            pos = host.blockPosition().offset(level.random.nextInt(5) - 2, 0, level.random.nextInt(5) - 2);
            pos = new BlockPos(pos.getX(), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ()),
                    pos.getZ());
            if (!roomFor(level, pos, 2)) {
                // If the offset spot lacks two clear blocks, the pig falls back to the host
                // animal's own block position without a further check.
                pos = host.blockPosition();
            }
        } else {
            // Without animals nearby, the disguise spot is 16 to 30 blocks away in any direction.
            pos = surfaceSpot(level, player, 16, 30, false);
            if (pos == null) {
                return false;
            }
            // No animals around — spawn two pigs for him to hide among.
            for (int i = 0; i < 2; i++) {
                Pig pig = EntityType.PIG.create(level);
                if (pig != null) {
                    // Each decoy pig lands within -2 to 2 blocks of the spot at the same Y, with a
                    // random facing.
                    pig.moveTo(pos.getX() + 0.5 + level.random.nextInt(5) - 2, pos.getY(),
                            pos.getZ() + 0.5 + level.random.nextInt(5) - 2,
                            level.random.nextFloat() * 360.0F, 0.0F);
                    level.addFreshEntity(pig);
                }
            }
        }
        GhostPigEntity pig = create(level, pos, player, GhostPigEntity.Mode.DISGUISED);
        if (pig == null) {
            return false;
        }
        // Replaces the player-facing yaw set in create, so the disguised pig faces a random way
        // like the animals around it.
        float yaw = level.random.nextFloat() * 360.0F;
        pig.setYRot(yaw);
        pig.yBodyRot = yaw;
        pig.yHeadRot = yaw;
        return true;
    }

    public static boolean spawnWindow(ServerLevel level, ServerPlayer player) {
        // A roofless spot means no window to look through, so the event fails at once.
        if (level.canSeeSky(player.blockPosition().above())) {
            return false; // Only while the player is under a roof.
        }
        Vec3 eye = player.getEyePosition();
        BlockPos near = player.blockPosition();
        List<BlockPos> panes = new ArrayList<>();
        // Scans a 25 by 25 box from 2 below to 3 above the player, 3750 blocks. betweenClosed
        // reuses one mutable position, hence the immutable copy when a pane is kept.
        for (BlockPos pos : BlockPos.betweenClosed(near.offset(-12, -2, -12), near.offset(12, 3, 12))) {
            // Glass within 2.5 blocks of the player's eye is ignored.
            if (GhostPigEntity.isGlass(level.getBlockState(pos)) && pos.distToCenterSqr(eye) > 2.5 * 2.5) {
                panes.add(pos.immutable());
            }
        }
        // Up to 60 panes are drawn at random without replacement.
        for (int attempt = 0; attempt < 60 && !panes.isEmpty(); attempt++) {
            BlockPos pane = panes.remove(level.random.nextInt(panes.size()));
            Vec3 centre = Vec3.atCenterOf(pane);
            for (Direction out : Direction.Plane.HORIZONTAL) {
                BlockPos outside = pane.relative(out);
                Vec3 normal = Vec3.atLowerCornerOf(out.getNormal());
                // The offset from the pane centre to the eye, projected on the outward normal,
                // must be -1 or less, so the eye is at least a block on the inside. Example:
                // facing EAST with the eye 3 blocks west gives -3, which passes.
                if (eye.subtract(centre).dot(normal) > -1.0) {
                    continue; // The player must be on the other side of the pane.
                }
                if (!level.getBlockState(outside).getCollisionShape(level, outside).isEmpty()
                        || !level.canSeeSky(outside.above()) || !seesPane(level, player, pane)) {
                    continue; // Outside must be open, under the sky, and the pane in view.
                }
                // The pig stands 1.35 blocks out from the pane centre along the outward normal.
                Vec3 stand = centre.add(normal.scale(1.35));
                for (int dy = 1; dy <= 4; dy++) {
                    // Tries feet levels from the pane's own Y down to 3 below it, taking the first
                    // with three clear blocks.
                    BlockPos feet = BlockPos.containing(stand.x, pane.getY() - dy + 1, stand.z);
                    if (!roomFor(level, feet, 3)) {
                        continue;
                    }
                    GhostPigEntity pig = create(level, stand.x, feet.getY(), stand.z, player,
                            GhostPigEntity.Mode.WATCH);
                    if (pig != null) {
                        // Tells the pig which pane it is watching through before the event counts
                        // as done.
                        pig.atWindow(pane);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Can the player actually see this pane from here? */
    private static boolean seesPane(ServerLevel level, ServerPlayer player, BlockPos pane) {
        // Casts a ray using collision shapes from the eye to the pane centre.
        Vec3 eye = player.getEyePosition();
        Vec3 to = Vec3.atCenterOf(pane);
        BlockHitResult hit = level.clip(new ClipContext(eye, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // The pane counts as seen when nothing is hit, when the pane itself is hit, or when the
        // ray stops on other glass.
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(pane)
                || GhostPigEntity.isGlass(level.getBlockState(hit.getBlockPos()));
    }

    public static boolean spawnCeiling(ServerLevel level, ServerPlayer player) {
        // A spot 5 to 11 blocks ahead of the player with a solid ceiling 4 to 8 blocks up.
        for (int attempt = 0; attempt < 30; attempt++) {
            // Yaw plus 90 degrees gives cos and sin equal to (-sin yaw, cos yaw), the look
            // direction, so these spots lie ahead of the player, spread up to 60 degrees either
            // side.
            double angle = Math.toRadians(player.getYRot() + 90.0 + (level.random.nextDouble() - 0.5) * 120.0);
            double distance = 5 + level.random.nextDouble() * 6.0;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // Tries floors from one block above the feet down to 4 below, and uses the first one
            // with room for 4.
            for (int dy = 1; dy >= -4; dy--) {
                BlockPos floor = new BlockPos(x, player.blockPosition().getY() + dy, z);
                if (roomFor(level, floor, 4)) {
                    int height = 0;
                    // Counts clear blocks upward from the floor, stopping at 9. roomFor has
                    // already guaranteed at least 4.
                    while (height < 9 && level.getBlockState(floor.above(height)).getCollisionShape(level, floor.above(height)).isEmpty()) {
                        height++;
                    }
                    // Height 9 means no ceiling was found within 8 blocks. The blocking block must
                    // also offer a sturdy bottom face to hang from.
                    if (height >= 4 && height <= 8
                            && level.getBlockState(floor.above(height)).isFaceSturdy(level, floor.above(height), Direction.DOWN)) {
                        // Places the pig's origin 3.55 blocks below the ceiling block's underside.
                        // Example: floor Y 60 and height 6 put the ceiling block at 66 and the pig
                        // at 62.45.
                        double cy = floor.getY() + height - 3.55;
                        return create(level, x + 0.5, cy, z + 0.5, player, GhostPigEntity.Mode.CEILING) != null;
                    }
                    // Only the first floor found is tried.
                    break;
                }
            }
        }
        return false;
    }

    public static boolean spawnFeeding(ServerLevel level, ServerPlayer player) {
        // Find a real animal more than 18 blocks away to kill and stand over.
        List<Animal> herd = level.getEntitiesOfClass(Animal.class,
                player.getBoundingBox().inflate(48, 12, 48), animal -> animal.distanceToSqr(player) > 18 * 18);
        if (herd.isEmpty()) {
            return false;
        }
        Animal prey = herd.get(level.random.nextInt(herd.size()));
        // The pig is placed 0.8 blocks off the prey on X and Z, at the prey's height.
        GhostPigEntity pig = create(level, prey.getX() + 0.8, prey.getY(), prey.getZ() + 0.8,
                player, GhostPigEntity.Mode.FEED);
        if (pig == null) {
            return false;
        }
        pig.lookAt(prey, 180.0F, 180.0F);
        pig.setBloody(true);
        // The pig is created first so the damage source can name it as the attacker. onDeath then
        // sees a ghost pig as killer and, since the prey is not a player, calls Gore.remains.
        prey.hurt(level.damageSources().mobAttack(pig), 1000.0F);
        level.playSound(null, pig.getX(), pig.getY(), pig.getZ(), ModSounds.GROWL.get(), SoundSource.HOSTILE, 1.5F, 1.0F);
        return true;
    }

    /**
     * Fire one named event immediately.
     *
     * @return whether the event happened
     */
    public static boolean run(String name, ServerLevel level, ServerPlayer player) {
        // Returns the chosen handler's result and never opens a quiet window itself; callers
        // decide that.
        return switch (name) {
            case "stalk" -> spawnStalker(level, player);
            case "disguise" -> spawnDisguised(level, player);
            case "window" -> spawnWindow(level, player);
            case "ceiling" -> spawnCeiling(level, player);
            case "feed" -> spawnFeeding(level, player);
            case "hunt" -> spawnHunt(level, player);
            case "ritual" -> RitualEvents.start(level, player);
            case "phantom" -> spawnPhantom(level, player);
            // Unlike the scheduled knock, this passes the level's actual night state.
            case "knock" -> DayEvents.knock(level, player, GhostPigEntity.isNight(level));
            case "offering" -> offering(level, player);
            case "totem" -> placeTotem(level, player);
            case "shapeshift" -> ShapeshiftEvents.shapeshift(level, player);
            case "dream" -> DreamEvents.force(player);
            case "watchers" -> RitualStalking.begin(player, 20);
            // Names outside the explicit cases go to LookoutEvents or StoryEvents when they list
            // the name. Every other name, unknown ones included, goes to DayEvents.run, whose
            // result is returned.
            default -> LookoutEvents.NAMES.contains(name) ? LookoutEvents.run(name, level, player)
                    : StoryEvents.NAMES.contains(name) ? StoryEvents.run(name, level, player)
                    : DayEvents.run(name, level, player);
        };
    }

    /** A phantom pig behind the player, or somewhere in the cave he's in. */
    public static boolean spawnPhantom(ServerLevel level, ServerPlayer player) {
        // When phantoms are disabled in the config, the event always reports failure.
        if (!GhostPigConfig.PHANTOMS.get()) {
            return false;
        }
        // Phantoms appear 10 to 18 blocks away in caves, or 12 to 22 blocks behind on the surface.
        BlockPos pos = underground(level, player)
                ? caveSpot(level, player, 10, 18)
                : surfaceSpot(level, player, 12, 22, true);
        return pos != null && create(level, pos, player, GhostPigEntity.Mode.PHANTOM) != null;
    }

    /** Places a ritual skull about seven blocks behind the player, somewhere he can't see it appear. */
    public static boolean placeTotem(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.random;
        Vec3 eye = player.getEyePosition();
        for (int attempt = 0; attempt < 30; attempt++) {
            // With angle equal to yaw plus 180, the offset (-sin angle, cos angle) is the reverse
            // of the look direction, so the spot lies behind, spread by 60 degrees either side.
            // The reach is 6.6 to 7.4 blocks.
            double angle = Math.toRadians(player.getYRot() + 180.0 + (random.nextDouble() - 0.5) * 120.0);
            double reach = 7.0 + (random.nextDouble() - 0.5) * 0.8;
            int x = Mth.floor(player.getX() - Math.sin(angle) * reach);
            int z = Mth.floor(player.getZ() + Math.cos(angle) * reach);
            BlockPos spot = null;
            // Scans from 3 above to 4 below the feet. It takes the first block that is air or
            // replaceable, free of fluid, with air above and a sturdy floor below.
            for (int dy = 3; dy >= -4; dy--) {
                BlockPos pos = new BlockPos(x, player.blockPosition().getY() + dy, z);
                BlockState here = level.getBlockState(pos);
                if ((here.isAir() || here.canBeReplaced()) && here.getFluidState().isEmpty()
                        && level.getBlockState(pos.above()).isAir()
                        && level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) {
                    spot = pos;
                    break;
                }
            }
            if (spot == null) {
                continue;
            }
            // Skip spots in plain view of the player.
            Vec3 top = Vec3.atBottomCenterOf(spot).add(0, 1, 0);
            Vec3 to = top.subtract(eye).normalize();
            boolean clear = level.clip(new ClipContext(eye, top, ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS;
            // A spot is skipped only if the ray to it is clear and it lies within about 78 degrees
            // of the view direction, where the dot product exceeds 0.2. Hidden spots, and spots
            // outside that cone, are both accepted.
            if (clear && to.dot(player.getViewVector(1.0F)) > 0.2) {
                continue;
            }
            // Picks the direction nearest to the vector from the spot to the player. Example: a
            // player due +X gives EAST.
            Direction facing = Direction.getNearest(player.getX() - (spot.getX() + 0.5), 0,
                    player.getZ() - (spot.getZ() + 0.5));
            level.setBlock(spot,
                    ModBlocks.RITUAL_SKULL.get().defaultBlockState()
                            .setValue(RitualSkullBlock.FACING, facing), Block.UPDATE_ALL);
            return true;
        }
        return false;
    }

    /**
     * Leave a skull with candles around it and blood underneath outside the nearest door, then a
     * knock on that door. Without a door it goes on the ground behind the player instead.
     */
    public static boolean offering(ServerLevel level, ServerPlayer player) {
        // A door within 12 blocks is used only when the player is indoors or asleep; otherwise the
        // skull goes behind the player.
        Doorstep.Door door = Doorstep.nearest(level, player, 12);
        BlockPos spot;
        Direction facing;
        if (door != null && (Doorstep.indoors(level, player) || player.isSleeping())) {
            // Face the skull back toward the door.
            spot = door.outside();
            // door.out() points away from the door, so its opposite turns the skull back toward
            // the door.
            facing = door.out().getOpposite();
        } else {
            spot = surfaceSpot(level, player, 5, 9, true);
            if (spot == null) {
                return false;
            }
            // Toward the player.
            facing = Direction.fromYRot(Mth.atan2(player.getZ() - spot.getZ(), player.getX() - spot.getX())
                    * Mth.RAD_TO_DEG - 90.0);
        }
        // Fails before anything is placed if the chosen block can't be replaced, as with a door
        // spot already occupied.
        if (!level.getBlockState(spot).canBeReplaced()) {
            return false;
        }
        // Converts the facing into the skull's rotation segment.
        level.setBlock(spot, Blocks.SKELETON_SKULL.defaultBlockState().setValue(
                SkullBlock.ROTATION, RotationSegment.convertToSegment(facing)), Block.UPDATE_ALL);
        // Candles to either side and behind, where there is ground for them.
        for (Direction side : new Direction[]{facing.getClockWise(), facing.getCounterClockWise(), facing.getOpposite()}) {
            BlockPos at = spot.relative(side);
            if (level.getBlockState(at).canBeReplaced() && level.getFluidState(at).isEmpty()
                    && level.getBlockState(at.below()).isFaceSturdy(level, at.below(), Direction.UP)) {
                level.setBlock(at, Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.CANDLES, 1 + level.random.nextInt(3))
                        .setValue(CandleBlock.LIT, true), Block.UPDATE_ALL);
            }
        }
        BloodBlock.splatter(level, spot, 4, 1);
        if (door != null) {
            BlockPos knockAt = door.pos();
            // The door sound is scheduled through Later with a delay of 0. The position is
            // captured in knockAt for the callback.
            Later.run(level, 0, l -> l.playSound(null, knockAt, SoundEvents.WOODEN_DOOR_CLOSE,
                    SoundSource.BLOCKS, 0.25F, 1.7F));
        }
        NightJournal.note(player, 16);
        // Succeeds once the skull is placed, even when no candle fits.
        return true;
    }

    /** A ghost pig holding a living rider doesn't let it dismount. */
    @SubscribeEvent
    public static void onMount(EntityMountEvent event) {
        // Runs on the server only, where the riding state is decided.
        if (event.getLevel().isClientSide()) {
            return;
        }
        // Only dismounting is cancelled, and only while the rider is alive and the pig reports
        // holding it.
        if (event.isDismounting() && event.getEntityBeingMounted() instanceof GhostPigEntity pig
                && event.getEntityMounting().isAlive() && pig.holds(event.getEntityMounting())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.level() instanceof ServerLevel level)) {
            return;
        }
        // A direct kill counts when the damage source's entity is a ghost pig.
        GhostPigEntity killer = event.getSource().getEntity() instanceof GhostPigEntity g ? g : null;
        // A player who bleeds out near a visible ghost pig counts as killed by it.
        if (killer == null && dead instanceof ServerPlayer && event.getSource().is(ModDamage.BLEED)) {
            // For bleed deaths, searches 40 blocks around for a living pig that is not disguised,
            // vanishing or a phantom. The first one returned is credited, not necessarily the
            // nearest.
            List<GhostPigEntity> near = level.getEntitiesOfClass(GhostPigEntity.class,
                    dead.getBoundingBox().inflate(40),
                    g -> g.isAlive() && !g.isDisguised() && g.getMode() != GhostPigEntity.Mode.VANISH
                            && g.getMode() != GhostPigEntity.Mode.PHANTOM);
            killer = near.isEmpty() ? null : near.get(0);
        }
        if (killer == null) {
            return; // Not killed by a ghost pig.
        }
        // A killed player triggers the story's eaten step and leaves a corpse that the killer is
        // told to feed on.
        if (dead instanceof ServerPlayer player) {
            StoryEvents.eaten(player, player.blockPosition());
            // Leave a corpse for the pig to feed on.
            CorpseEntity corpse = CorpseEntity.of(player);
            level.addFreshEntity(corpse);
            killer.feedOn(corpse);
            // Tell the dead player's client which corpse and pig belong to this death.
            ModNetworking.toPlayer(player, new ClientboundDeathPacket(corpse.getId(), killer.getId()));
        } else {
            // Non-player victims, such as prey killed by spawnFeeding, get Gore.remains instead of
            // a corpse.
            Gore.remains(level, dead);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Let go of a player who logs out while being carried.
        if (event.getEntity().getVehicle() instanceof GhostPigEntity pig) {
            // Frees the pig's hold so the player's logout isn't blocked by onMount's dismount
            // cancel.
            pig.release();
        }
        // Dropping the schedule means a player who returns gets a fresh reset, including a new
        // first-event delay.
        TIMERS.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Quiet windows and the shared roll are in the game time of the world that stopped; the
        // next world opened starts without them.
        QUIET_UNTIL.clear();
        nextRandomEvent = -1;
    }
}
