/*
 * Runs three scripted world events near players: a campfire ritual, a floating cross of pigs and a
 * square of pigs. Each event is a small per-tick state machine that the server tick handler
 * drives. Active events sit in static maps keyed by the player they were spawned for, and
 * per-dimension Timers decide when the next natural one may be tried. While any event exists in a
 * dimension, the shared global event lock is refreshed there, and scheduling skips that dimension
 * while the lock is active. Camera photos and exact chat codes advance the nearest matching event.
 * Each event remembers its entities by UUID, and the ritual also remembers the blocks it replaced,
 * so cleanup can undo them when the event ends or the server stops.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;
import com.evtenia.ghostpig.common.item.GhostCameraItem;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.GhostPigEasterEggData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * All handlers are static and all event state is held in static fields, so one set of maps serves
 * every dimension of the running server.
 */
@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigRitualEvents {
    /**
     * Ticks between natural campfire rituals in one dimension after a success; at 20 ticks per
     * second this is 2000 seconds.
     */
    private static final long CAMPFIRE_INTERVAL = 40000L;
    /**
     * Delay used after every eligible player failed a spawn attempt: 20 × 20 = 400 ticks, or 20
     * seconds.
     */
    private static final long RETRY_INTERVAL = 20L * 20L;
    /**
     * The night window in day-time ticks, applied to day time modulo 24000: from 13000 inclusive
     * to 23000 exclusive.
     */
    private static final long NIGHT_START = 13000L;
    private static final long NIGHT_END = 23000L;
    /**
     * While a ritual is idle, any player nearer than this horizontal distance to its center is
     * moved back out to it.
     */
    private static final double RITUAL_BARRIER_RADIUS = 32.0;
    /**
     * A player's photo or chat code only matches an event whose center is within this many blocks;
     * the value is compared squared, as 14400.
     */
    private static final double RITUAL_INTERACTION_RADIUS = 120.0;
    /**
     * Forward distance from the player at which a campfire ritual center is searched for.
     */
    private static final double RITUAL_SPAWN_DISTANCE = 48.0;
    /**
     * Radius of the ring that holds the ritual pigs, and of the final ring of the photographed pig
     * cross.
     */
    private static final double RITUAL_PIG_RING_RADIUS = 5.0;
    /**
     * In state 1 the big pig walks toward the photographer for 160 ticks. In state 4 it stays held
     * until tick 800 and chases from 800 to 1200, giving 40 seconds of suspense and then 20
     * seconds of chase.
     */
    private static final int BIG_PIG_PHOTO_WALK_TICKS = 160;
    private static final int BIG_PIG_CHASE_START_TICKS = 800;
    private static final int BIG_PIG_CHASE_END_TICKS = 1200;
    /**
     * Chase pathing speed, extra horizontal push added each tick, and damage per hit during the
     * big-pig chase.
     */
    private static final double BIG_PIG_CHASE_SPEED = 1.65;
    private static final double BIG_PIG_PUSH_SPEED = 0.055;
    private static final float BIG_PIG_DAMAGE = 2.0F;
    /**
     * Chat texts compared exactly after trimming: the first starts the campfire easter egg, the
     * second the cross easter egg, and the third claims the master egg.
     */
    private static final String RITUAL_CODE = "245620094536";
    private static final String CROSS_CODE = "028317183";
    private static final String MASTER_CODE = "02092009";

    /**
     * Scheduling state per dimension, created on first use by the tick handler or by a timer
     * query.
     */
    private static final Map<ResourceKey<Level>, Timers> TIMERS = new HashMap<>();
    /**
     * Active events keyed by the UUID of the player they were spawned for, so each player owns at
     * most one of each kind. The tick loop removes an entry once its tick returns true.
     */
    private static final Map<UUID, CampfireRitual> CAMPFIRES = new HashMap<>();
    private static final Map<UUID, PigCrossEvent> CROSSES = new HashMap<>();
    private static final Map<UUID, PigSquareEvent> SQUARES = new HashMap<>();

    private GhostPigRitualEvents() {
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Cleanup runs here while the levels are still loaded, because every event finds its
        // entities by UUID in its own level. The maps themselves are cleared only after the server
        // has stopped.
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (CampfireRitual ritual : CAMPFIRES.values()) {
                if (ritual.dimension == level.m_46472_()) {
                    ritual.cleanup(level);
                }
            }
            for (PigCrossEvent cross : CROSSES.values()) {
                if (cross.dimension == level.m_46472_()) {
                    cross.cleanup(level);
                }
            }
            for (PigSquareEvent square : SQUARES.values()) {
                if (square.dimension == level.m_46472_()) {
                    square.cleanup(level);
                }
            }
        }
    }

    /**
     * The maps are static, so without this they would outlive the server and carry stale events
     * and timers into a later server started in the same process.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        TIMERS.clear();
        CAMPFIRES.clear();
        CROSSES.clear();
        SQUARES.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so event logic runs once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            long gameTime = level.m_46467_();

            // Explicit iterators let finished events be removed mid-loop. Events from other
            // dimensions are skipped here and are ticked when their own level comes up.
            Iterator<Map.Entry<UUID, CampfireRitual>> campfireIterator = CAMPFIRES.entrySet().iterator();
            while (campfireIterator.hasNext()) {
                CampfireRitual ritual = campfireIterator.next().getValue();
                if (ritual.dimension != level.m_46472_()) {
                    continue;
                }
                if (ritual.tick(level)) {
                    campfireIterator.remove();
                }
            }

            Iterator<Map.Entry<UUID, PigCrossEvent>> crossIterator = CROSSES.entrySet().iterator();
            while (crossIterator.hasNext()) {
                PigCrossEvent cross = crossIterator.next().getValue();
                if (cross.dimension != level.m_46472_()) {
                    continue;
                }
                if (cross.tick(level)) {
                    crossIterator.remove();
                }
            }

            Iterator<Map.Entry<UUID, PigSquareEvent>> squareIterator = SQUARES.entrySet().iterator();
            while (squareIterator.hasNext()) {
                PigSquareEvent square = squareIterator.next().getValue();
                if (square.dimension != level.m_46472_()) {
                    continue;
                }
                if (square.tick(level)) {
                    squareIterator.remove();
                }
            }

            // The lock is restarted for 40 ticks on every tick that any event exists, so it lapses
            // about two seconds after the last event in this dimension ends.
            if (hasActiveRitual(level)) {
                GhostPigGlobalEventLock.start(level, "ritual", 40L);
            }

            // While the lock is active, which includes every tick with a live event, no new event
            // is scheduled in this level.
            if (GhostPigGlobalEventLock.isActive(level)) {
                continue;
            }

            // If the timers are created here, the first natural campfire cannot come earlier than
            // CAMPFIRE_INTERVAL after this tick.
            Timers timers = TIMERS.computeIfAbsent(level.m_46472_(), id -> Timers.create(gameTime));

            // Players are tried in list order. Players excluded by the two mode checks, and
            // players who already own a ritual, are skipped, and the first success wins.
            if (isNight(level) && gameTime >= timers.nextCampfireTick) {
                // The attempted flag separates two cases. With no eligible player the timer stays
                // as it is and is checked again next tick; when every eligible player failed, the
                // next try waits RETRY_INTERVAL.
                boolean attempted = false;
                boolean spawned = false;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_7500_() || player.m_5833_() || CAMPFIRES.containsKey(player.m_20148_())) {
                        continue;
                    }
                    attempted = true;
                    if (spawnCampfireRitualNear(level, player, false)) {
                        timers.nextCampfireTick = gameTime + CAMPFIRE_INTERVAL;
                        spawned = true;
                        break;
                    }
                }
                if (attempted && !spawned) {
                    timers.nextCampfireTick = gameTime + RETRY_INTERVAL;
                }
                // A successful spawn ends scheduling for this level on this tick; the new ritual
                // then holds the lock, so the cross and square wait.
                if (spawned) {
                    continue;
                }
            }

            // Whole in-game days from day time; for example, a day time of 50000 gives day 2.
            long day = level.m_46468_() / 24000L;
            // The cross can fire only at night from day 2 on, and only once per dimension, because
            // crossTriggered is set on the first success and never cleared here.
            if (!timers.crossTriggered && day >= 2L && isNight(level) && gameTime >= timers.nextCrossRetryTick) {
                boolean attempted = false;
                boolean spawned = false;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_7500_() || player.m_5833_() || CROSSES.containsKey(player.m_20148_())) {
                        continue;
                    }
                    attempted = true;
                    if (spawnPigCrossNear(level, player)) {
                        timers.crossTriggered = true;
                        spawned = true;
                        break;
                    }
                }
                if (attempted && !spawned) {
                    timers.nextCrossRetryTick = gameTime + RETRY_INTERVAL;
                }
                if (spawned) {
                    continue;
                }
            }

            // The square has no night requirement; it fires once per dimension from day 3 on.
            if (!timers.squareTriggered && day >= 3L && gameTime >= timers.nextSquareRetryTick) {
                boolean attempted = false;
                boolean spawned = false;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_7500_() || player.m_5833_() || SQUARES.containsKey(player.m_20148_())) {
                        continue;
                    }
                    attempted = true;
                    if (spawnPigSquareNear(level, player)) {
                        timers.squareTriggered = true;
                        spawned = true;
                        break;
                    }
                }
                if (attempted && !spawned) {
                    timers.nextSquareRetryTick = gameTime + RETRY_INTERVAL;
                }
            }
        }
    }

    /**
     * True if any campfire, cross or square event belongs to this level's dimension.
     */
    private static boolean hasActiveRitual(ServerLevel level) {
        for (CampfireRitual ritual : CAMPFIRES.values()) {
            if (ritual.dimension == level.m_46472_()) {
                return true;
            }
        }
        for (PigCrossEvent cross : CROSSES.values()) {
            if (cross.dimension == level.m_46472_()) {
                return true;
            }
        }
        for (PigSquareEvent square : SQUARES.values()) {
            if (square.dimension == level.m_46472_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the nearest ritual in the player's dimension within 120 blocks, using squared block
     * distances. Because the test is <=, a ritual exactly at the limit still counts, and of equal
     * distances the later one in map order wins.
     */
    @Nullable
    private static CampfireRitual findCampfireFor(ServerPlayer player) {
        CampfireRitual closest = null;
        double closestDistance = RITUAL_INTERACTION_RADIUS * RITUAL_INTERACTION_RADIUS;
        for (CampfireRitual ritual : CAMPFIRES.values()) {
            if (ritual.dimension != player.m_284548_().m_46472_()) {
                continue;
            }
            double distance = ritual.center.m_123331_(player.m_20183_());
            if (distance <= closestDistance) {
                closest = ritual;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Same nearest-within-120-blocks search as findCampfireFor, over the cross events.
     */
    @Nullable
    private static PigCrossEvent findCrossFor(ServerPlayer player) {
        PigCrossEvent closest = null;
        double closestDistance = RITUAL_INTERACTION_RADIUS * RITUAL_INTERACTION_RADIUS;
        for (PigCrossEvent cross : CROSSES.values()) {
            if (cross.dimension != player.m_284548_().m_46472_()) {
                continue;
            }
            double distance = cross.center.m_123331_(player.m_20183_());
            if (distance <= closestDistance) {
                closest = cross;
                closestDistance = distance;
            }
        }
        return closest;
    }

    @SubscribeEvent
    public static void onSecretChat(ServerChatEvent event) {
        // Trimming lets a code with stray spaces still match. A matching message is cancelled even
        // when nothing starts, so the code is never shown in chat.
        String text = event.getRawText().trim();
        ServerPlayer player = event.getPlayer();

        if (RITUAL_CODE.equals(text)) {
            event.setCanceled(true);
            CampfireRitual ritual = findCampfireFor(player);
            // startEasterEgg refuses unless the ritual is still idle, so the message appears only
            // when the egg really begins.
            if (ritual != null && ritual.startEasterEgg(player)) {
                player.m_5661_(Component.m_237113_("EASTER EGG 2").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
            }
        } else if (CROSS_CODE.equals(text)) {
            event.setCanceled(true);
            PigCrossEvent cross = findCrossFor(player);
            if (cross != null && cross.startEasterEgg(player)) {
                player.m_5661_(Component.m_237113_("EASTER EGG 3").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
            }
        } else if (MASTER_CODE.equals(text)) {
            event.setCanceled(true);
            GhostPigEasterEggData data = GhostPigEasterEggData.get(player.m_284548_());
            // The master egg can be claimed only once per world data, and only after every base
            // egg is recorded.
            if (data.hasAllBaseEasterEggs() && !data.isMasterEggClaimed()) {
                data.claimMasterEgg();
                award(player, "easter_egg/master");
                player.m_5661_(Component.m_237113_("Easter Egg Master").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
            }
        }
    }

    /**
     * Canonical timer names; describeTimer also accepts the shorter aliases.
     */
    public static Iterable<String> timerNames() {
        return List.of("campfire_ritual", "pig_cross", "pig_square");
    }

    /**
     * Returns a one-line countdown for the named timer, or null when the name is unknown. Asking
     * before the first tick creates the timers, which starts the campfire interval from the moment
     * of the query.
     */
    public static String describeTimer(ServerPlayer player, String name) {
        Timers timers = TIMERS.computeIfAbsent(player.m_284548_().m_46472_(), id -> Timers.create(player.m_284548_().m_46467_()));
        String normalized = name.toLowerCase(Locale.ROOT);
        if (normalized.equals("campfire") || normalized.equals("campfire_ritual") || normalized.equals("ritual")) {
            // This countdown reads only nextCampfireTick; the night requirement and other spawn
            // conditions are not counted in it.
            return "Ghostpig timer campfire_ritual: " + secondsUntil(timers.nextCampfireTick, player.m_284548_().m_46467_()) + "s remaining";
        }
        if (normalized.equals("cross") || normalized.equals("pig_cross")) {
            if (timers.crossTriggered) {
                return "Ghostpig timer pig_cross: already triggered";
            }
            ServerLevel level = player.m_284548_();
            long dayTime = level.m_46468_();
            // Target is the start of night on day 2: 2 × 24000 + 13000 = 61000. At day time 10000
            // this gives 51000 ticks, or 2550 s. At 72500, after that night, floorMod(13000 −
            // 72500, 24000) = 12500 ticks until the next nightfall.
            long targetNight = 2L * 24000L + NIGHT_START;
            long ticks;
            if (dayTime < targetNight) {
                ticks = targetNight - dayTime;
            } else if (isNight(level)) {
                ticks = 0L;
            } else {
                ticks = Math.floorMod(NIGHT_START - dayTime, 24000L);
            }
            // Ticks are rounded up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2 s.
            return "Ghostpig timer pig_cross: " + Math.max(0L, (ticks + 19L) / 20L) + "s remaining";
        }
        if (normalized.equals("square") || normalized.equals("pig_square") || normalized.equals("abnormal_square")) {
            if (timers.squareTriggered) {
                return "Ghostpig timer pig_square: already triggered";
            }
            long dayTime = player.m_284548_().m_46468_();
            long target = 3L * 24000L;
            // The square is due from day time 72000; at 70000 the remaining 2000 ticks show as 100
            // s.
            long ticks = dayTime >= target ? 0L : target - dayTime;
            return "Ghostpig timer pig_square: " + Math.max(0L, (ticks + 19L) / 20L) + "s remaining";
        }
        return null;
    }

    /**
     * Returns true only when a ritual was built and registered. With force set, the night, lookout
     * and nearby-player checks are skipped, the wider forced center search is used, and the free
     * allowance is left untouched.
     */
    public static boolean spawnCampfireRitualNear(ServerLevel level, ServerPlayer player, boolean force) {
        if (hasActiveRitual(level)) {
            return false;
        }
        if (!force && !isNight(level)) {
            return false;
        }
        GhostPigEasterEggData data = GhostPigEasterEggData.get(level);
        // Each world gets one free ritual without the high-lookout condition; after it is used,
        // natural rituals need the player to be on a high lookout.
        boolean freeAllowed = !data.isFreeCampfireRitualUsed();
        if (!force && !freeAllowed && !isHighLookout(level, player)) {
            return false;
        }
        if (!force && hasNearbyRitualForOtherPlayer(level, player)) {
            return false;
        }
        BlockPos center = force ? findForcedSurfaceCenter(level, player, RITUAL_SPAWN_DISTANCE) : findSurfaceCenter(level, player, RITUAL_SPAWN_DISTANCE);
        if (center == null) {
            return false;
        }
        // The free allowance is spent only when it was what let this ritual through; a player
        // already on a high lookout does not use it up.
        if (!force && freeAllowed && !isHighLookout(level, player)) {
            data.markFreeCampfireRitualUsed();
        }
        CampfireRitual ritual = new CampfireRitual(player.m_20148_(), center, level.m_46472_());
        // spawn reports failure when fewer than five ring pigs were created, and the ritual is
        // then not registered.
        if (!ritual.spawn(level, player)) {
            return false;
        }
        CAMPFIRES.put(player.m_20148_(), ritual);
        // The lock lasts 20 × 60 × 3 = 3600 ticks, matching the idle timeout inside
        // CampfireRitual.tick.
        GhostPigGlobalEventLock.start(level, "campfire_ritual", 20L * 60L * 3L);
        return true;
    }

    public static boolean forceCampfireRitualNear(ServerLevel level, ServerPlayer player) {
        return spawnCampfireRitualNear(level, player, true);
    }

    /**
     * The cross lands 20 blocks straight ahead and only needs a clear spot; there is no grass or
     * line-of-sight check.
     */
    public static boolean spawnPigCrossNear(ServerLevel level, ServerPlayer player) {
        if (hasActiveRitual(level)) {
            return false;
        }
        BlockPos center = findForwardLanding(level, player, 20.0);
        if (center == null) {
            return false;
        }
        PigCrossEvent event = new PigCrossEvent(player.m_20148_(), center, level.m_46472_());
        if (!event.spawn(level, player)) {
            return false;
        }
        CROSSES.put(player.m_20148_(), event);
        // 600 ticks, the same as the cross's idle timeout.
        GhostPigGlobalEventLock.start(level, "pig_cross", 20L * 30L);
        return true;
    }

    public static boolean spawnPigSquareNear(ServerLevel level, ServerPlayer player) {
        if (hasActiveRitual(level)) {
            return false;
        }
        // The square uses the same three-candidate search as the ritual, with grass and line of
        // sight required, but only 24 blocks ahead.
        BlockPos center = findSurfaceCenter(level, player, 24.0);
        if (center == null) {
            return false;
        }
        PigSquareEvent event = new PigSquareEvent(player.m_20148_(), center, level.m_46472_());
        if (!event.spawn(level, player)) {
            return false;
        }
        SQUARES.put(player.m_20148_(), event);
        GhostPigGlobalEventLock.start(level, "pig_square", 20L * 30L);
        return true;
    }

    /**
     * True when another player's ritual in this dimension lies within 96 blocks (9216 squared) of
     * this player.
     */
    private static boolean hasNearbyRitualForOtherPlayer(ServerLevel level, ServerPlayer player) {
        for (CampfireRitual ritual : CAMPFIRES.values()) {
            if (ritual.playerId.equals(player.m_20148_()) || ritual.dimension != level.m_46472_()) {
                continue;
            }
            if (ritual.center.m_123331_(player.m_20183_()) < 96.0 * 96.0) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNight(ServerLevel level) {
        // floorMod keeps the value in 0–23999 even for negative day times. For example, 37000 maps
        // to 13000, which is night, and 47000 maps to 23000, which is not.
        long dayTime = Math.floorMod(level.m_46468_(), 24000L);
        return dayTime >= NIGHT_START && dayTime < NIGHT_END;
    }

    /**
     * Checks run in a fixed order and the first match queues a titled photo: the campfire ritual
     * (only at maximum zoom), then the pig cross, a ghost pig sighting and an abnormal pig.
     */
    public static boolean handleCameraPhoto(ServerPlayer player, ItemStack camera) {
        if (GhostCameraItem.isMaxZoom(camera)) {
            CampfireRitual ritual = findCampfireFor(player);
            if (ritual != null && ritual.handlePhoto(player)) {
                GhostCameraPhotoStore.queuePhoto(player, "Campfire Ritual");
                return true;
            }
        }
        PigCrossEvent cross = findCrossFor(player);
        if (cross != null && cross.handlePhoto(player)) {
            GhostCameraPhotoStore.queuePhoto(player, "Pig Cross");
            return true;
        }
        if (handleGhostPigPhoto(player)) {
            GhostCameraPhotoStore.queuePhoto(player, "Ghostpig Sighting");
            return true;
        }
        if (handleAbnormalPigPhoto(player)) {
            GhostCameraPhotoStore.queuePhoto(player, "Abnormal Pig");
            return true;
        }
        return false;
    }

    private static boolean handleGhostPigPhoto(ServerPlayer player) {
        // Any living ghost pig within 90 blocks counts if the player aims within about 35 degrees
        // of it (dot 0.82) and has sight of it.
        for (GhostPigEntity ghostPig : player.m_284548_().m_6443_(GhostPigEntity.class, player.m_20191_().m_82400_(90.0), candidate -> candidate.m_6084_())) {
            if (lookingAt(player, ghostPig, 0.82, 90.0)) {
                ModNetworking.sendFlicker(player, 1.0F, 12);
                return true;
            }
        }
        return false;
    }

    private static boolean handleAbnormalPigPhoto(ServerPlayer player) {
        // Same test for abnormal pigs, slightly stricter (dot 0.84, about 33 degrees), with a
        // weaker and shorter flicker.
        for (AbnormalPigEntity pig : player.m_284548_().m_6443_(AbnormalPigEntity.class, player.m_20191_().m_82400_(90.0), candidate -> candidate.m_6084_())) {
            if (lookingAt(player, pig, 0.84, 90.0)) {
                ModNetworking.sendFlicker(player, 0.85F, 8);
                return true;
            }
        }
        return false;
    }

    private static boolean isHighLookout(ServerLevel level, ServerPlayer player) {
        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.m_20183_());
        // A high lookout means standing at least 8 blocks above the heightmap surface of the
        // player's own column, and the sky check on the player's block passing.
        return player.m_20186_() - ground.m_123342_() >= 8.0 && level.m_45527_(player.m_20183_());
    }

    @Nullable
    private static BlockPos findSurfaceCenter(ServerLevel level, ServerPlayer player, double distance) {
        Vec3 forward = horizontalLook(player);
        // The side axis is (−z, 0, x); for a player facing +Z it is (−1, 0, 0).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // Three candidates are tried in order: straight ahead at the given distance, then 5 blocks
        // to one side, then 5 to the other. Facing +Z at distance 48 gives offsets (0, 48), (−5,
        // 48) and (5, 48).
        Vec3[] offsets = new Vec3[] {
                player.m_20182_().m_82549_(forward.m_82490_(distance)),
                player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(5.0))),
                player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(-5.0)))
        };
        for (Vec3 offset : offsets) {
            BlockPos base = BlockPos.m_274446_(offset);
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
            // A candidate needs a clear spot, the accepted block type beneath it, and an unblocked
            // view to the player.
            if (isClear(level, surface) && isGrassRitualCenter(level, surface) && hasLineOfSight(level, surface, player)) {
                return surface;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos findForcedSurfaceCenter(ServerLevel level, ServerPlayer player, double distance) {
        Vec3 forward = horizontalLook(player);
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // Steps 0, 2, 4, 6 and 8 give up to 13 candidates: straight ahead first, then for each
        // step the two sides and a spot that much farther forward. No line-of-sight check is made
        // here.
        for (int step = 0; step <= 8; step += 2) {
            Vec3[] offsets = step == 0
                    ? new Vec3[] { player.m_20182_().m_82549_(forward.m_82490_(distance)) }
                    : new Vec3[] {
                            player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(step))),
                            player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(-step))),
                            player.m_20182_().m_82549_(forward.m_82490_(distance + step))
                    };
            for (Vec3 offset : offsets) {
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(offset));
                if (isClear(level, surface) && isGrassRitualCenter(level, surface)) {
                    return surface;
                }
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos findForwardLanding(ServerLevel level, ServerPlayer player, double distance) {
        // A single candidate straight ahead on the heightmap; null if it is not clear.
        BlockPos base = BlockPos.m_274446_(player.m_20182_().m_82549_(horizontalLook(player).m_82490_(distance)));
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
        return isClear(level, surface) ? surface : null;
    }

    private static boolean isClear(ServerLevel level, BlockPos pos) {
        // A spot is clear when it is inside the world border, it and the block above pass the
        // level's emptiness check, and the block beneath has a sturdy top face.
        return level.m_6857_().m_61937_(pos)
                && level.m_46859_(pos)
                && level.m_46859_(pos.m_7494_())
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    private static boolean isGrassRitualCenter(ServerLevel level, BlockPos pos) {
        // The block under the center must be this one block type.
        return level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_);
    }

    private static boolean hasLineOfSight(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // The ray runs from one block above the center of pos to the player's eyes, hits block
        // colliders only and ignores fluids.
        Vec3 start = Vec3.m_82512_(pos).m_82520_(0.0, 1.0, 0.0);
        Vec3 end = player.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A hit still counts as visible when the blocking block is within 2 blocks (squared
        // distance under 4) of the player's block position.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().m_123331_(player.m_20183_()) < 4.0;
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        // The look vector is flattened to the horizontal plane. When the player looks almost
        // straight up or down, the flat part is near zero, so the direction is rebuilt from yaw
        // alone with zero pitch.
        Vec3 look = new Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_);
        if (look.m_82556_() < 0.001) {
            look = Vec3.m_82498_(0.0F, player.m_146908_());
            look = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        }
        return look.m_82541_();
    }

    /**
     * True when the entity's mid-height is within range, the normalized look direction has at
     * least the given dot product with the direction to it, and the player has sight of it. The
     * length guard avoids normalizing a zero vector.
     */
    private static boolean lookingAt(ServerPlayer player, Entity entity, double dot, double range) {
        if (player.m_20280_(entity) > range * range) {
            return false;
        }
        Vec3 toEntity = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0).m_82546_(player.m_146892_());
        return toEntity.m_82556_() > 0.001
                && player.m_20154_().m_82541_().m_82526_(toEntity.m_82541_()) >= dot
                && player.m_142582_(entity);
    }

    private static void award(ServerPlayer player, String path) {
        // The advancement is looked up under the mod's namespace. If none is registered at that
        // path nothing happens; otherwise its "unlocked" criterion is granted.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(GhostPigMod.id(path));
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "unlocked");
        }
    }

    private static void blood(ServerLevel level, Entity entity, int count) {
        // Three bursts are sent, scaled by count: count, 3 × count and 2 × count particles. With
        // killSheep's 180 that is 180, 540 and 360.
        level.m_8767_(ParticleTypes.f_123798_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.65, entity.m_20189_(), count, 0.55, 0.45, 0.55, 0.12);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, net.minecraft.world.level.block.Blocks.f_50330_.m_49966_()), entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), count * 3, 0.75, 0.65, 0.75, 0.18);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, net.minecraft.world.level.block.Blocks.f_50451_.m_49966_()), entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), count * 2, 0.65, 0.25, 0.65, 0.12);
    }

    // Whole seconds until the target tick, rounded up and never negative.
    private static long secondsUntil(long targetTick, long currentTick) {
        return Math.max(0L, (targetTick - currentTick + 19L) / 20L);
    }

    /**
     * Per-dimension schedule: the next tick a campfire may be tried, retry ticks for the one-time
     * cross and square, and flags that stop those two after their first success.
     */
    private static final class Timers {
        private long nextCampfireTick;
        private long nextCrossRetryTick;
        private long nextSquareRetryTick;
        private boolean crossTriggered;
        private boolean squareTriggered;

        private static Timers create(long gameTime) {
            Timers timers = new Timers();
            // The first campfire waits a full interval, while the cross and square may be tried at
            // once once their day conditions hold.
            timers.nextCampfireTick = gameTime + CAMPFIRE_INTERVAL;
            timers.nextCrossRetryTick = gameTime;
            timers.nextSquareRetryTick = gameTime;
            return timers;
        }
    }

    /**
     * One campfire ritual. Its state is 0 while idle, 1 after a framed photo (the big pig
     * approaches), 3 after the chat code (the sheep dies and the pigs scatter), and 4 during the
     * big pig's hidden wait and chase. Tick counters restart on every state change.
     */
    private static final class CampfireRitual {
        private final UUID playerId;
        @Nullable
        private UUID scenePlayerId;
        private final BlockPos center;
        private final ResourceKey<Level> dimension;
        private final List<UUID> pigIds = new ArrayList<>();
        @Nullable
        private UUID bigPigId;
        @Nullable
        private UUID sheepId;
        private int state;
        private int ticks;
        /**
         * Countdown to replaying the ambient sound; playSound resets it to 400 ticks.
         */
        private int soundTicks;
        /**
         * Set only when the center was air, so cleanup never removes a campfire that was already
         * there.
         */
        private boolean placedCampfire;
        /**
         * The original block state of every position decorateRitual changed, restored by cleanup.
         */
        private final Map<BlockPos, BlockState> decorations = new HashMap<>();
        /**
         * Makes sure the big pig is repositioned behind the player only once when the chase
         * starts.
         */
        private boolean bigChaseStarted;

        private CampfireRitual(UUID playerId, BlockPos center, ResourceKey<Level> dimension) {
            this.playerId = playerId;
            this.scenePlayerId = playerId;
            this.center = center;
            this.dimension = dimension;
        }

        private boolean spawn(ServerLevel level, ServerPlayer player) {
            BlockState old = level.m_8055_(center);
            // The campfire block is placed only on air, and placedCampfire records that it was
            // placed here.
            if (old.m_60795_()) {
                level.m_7731_(center, net.minecraft.world.level.block.Blocks.f_50683_.m_49966_(), 3);
                placedCampfire = true;
            }
            decorateRitual(level);
            for (int i = 0; i < 9; i++) {
                // Nine pigs sit evenly on the ring, 40 degrees apart; for example, i = 3 is at 120
                // degrees, 5 blocks from the center.
                double angle = Math.PI * 2.0 * i / 9.0;
                double x = center.m_123341_() + 0.5 + Math.cos(angle) * RITUAL_PIG_RING_RADIUS;
                double z = center.m_123343_() + 0.5 + Math.sin(angle) * RITUAL_PIG_RING_RADIUS;
                AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
                if (pig == null) {
                    continue;
                }
                // Each pig's yaw is its ring angle in degrees plus 180.
                pig.m_7678_(x, center.m_123342_(), z, (float) (angle * 180.0 / Math.PI + 180.0), 0.0F);
                pig.m_20242_(true);
                pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
                pig.bindTarget(player);
                // The pig at index 8 becomes the big pig, and its UUID is remembered separately.
                if (i == 8) {
                    pig.setRitualBig(true);
                    bigPigId = pig.m_20148_();
                }
                pig.setRitualStanding(true);
                // Costume choice: index 8 gets 4, i % 4 == 1 gets 2, i % 4 == 2 gets 3 and the
                // rest get 1. For example, i = 5 gets 2, i = 6 gets 3 and i = 7 gets 1. The flag
                // is true only for index 0.
                pig.setCampfireRitualCostume(i == 8 ? 4 : ((i % 4 == 1) ? 2 : (i % 4 == 2 ? 3 : 1)), i == 0);
                level.m_7967_(pig);
                pigIds.add(pig.m_20148_());
            }
            Sheep sheep = EntityType.f_20520_.m_20615_(level);
            if (sheep != null) {
                // The sheep is placed 2 blocks above the center block; holdSheepOverCampfire pins
                // it there every tick.
                sheep.m_7678_(center.m_123341_() + 0.5, center.m_123342_() + 2.0, center.m_123343_() + 0.5, 0.0F, 0.0F);
                sheep.m_20242_(true);
                sheep.m_21557_(true);
                sheep.m_20225_(true);
                level.m_7967_(sheep);
                sheepId = sheep.m_20148_();
            }
            playSound(level);
            // The ritual counts as spawned if at least five of the nine pigs were created.
            return pigIds.size() >= 5;
        }

        /**
         * Returns true when the ritual has finished; cleanup has already run by then. With no
         * resolvable player left, it cleans up at once.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer player = resolveScenePlayer(level);
            if (player == null) {
                cleanup(level);
                return true;
            }
            ticks++;
            soundTicks--;
            // While idle, the ambient sound is replayed each time the 400-tick countdown runs out.
            if (state == 0 && soundTicks <= 0) {
                playSound(level);
            }
            holdSheepOverCampfire(level);
            if (state == 0) {
                enforceBarrier(level);
                // An idle ritual that is never photographed or triggered ends after 3600 ticks (3
                // minutes).
                if (ticks >= 20 * 60 * 3) {
                    cleanup(level);
                    return true;
                }
            }
            if (state == 0 || state == 1 || state == 2) {
                holdPigsInCircle(level);
            }
            AbnormalPigEntity bigPig = ninthPig(level);
            for (AbnormalPigEntity pig : pigs(level)) {
                // Pigs stay anchored in states 0 and 2, and in state 1 all but the big pig are
                // anchored. In states 3 and 4 none are anchored, so scattered pigs can run.
                boolean anchored = state == 0 || state == 2 || (state == 1 && pig != bigPig);
                pig.setRitualStanding(anchored);
                if (state == 1) {
                    pig.m_21563_().m_148051_(player);
                } else {
                    pig.m_21563_().m_24946_(center.m_123341_() + 0.5, center.m_123342_() + 1.0, center.m_123343_() + 0.5);
                }
            }
            if (state == 1) {
                if (ticks <= BIG_PIG_PHOTO_WALK_TICKS) {
                    if (bigPig != null) {
                        bigPig.setRitualBig(true);
                        bigPig.setRitualControlled(true, true);
                        bigPig.m_6842_(false);
                        bigPig.f_19794_ = false;
                        bigPig.m_20242_(false);
                        bigPig.m_21573_().m_5624_(player, 0.75);
                        // During the walk the player is turned to face the big pig's eyes each
                        // tick.
                        player.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, bigPig.m_146892_());
                        bigPig.m_21563_().m_148051_(player);
                    }
                } else {
                    // After 160 ticks of walking, the scene switches to state 4 and restarts the
                    // tick count.
                    beginBigPigSuspense(level, player);
                }
            } else if (state == 2) {
                if (ticks == 40) {
                    scatterEight(level);
                }
                if (ticks >= 100) {
                    cleanup(level);
                    return true;
                }
            } else if (state == 3) {
                // In the easter-egg state the sheep dies and eight pigs scatter at tick 100. The
                // ritual ends at tick 140, and the egg is recorded and the advancement granted
                // after cleanup.
                if (ticks == 100) {
                    killSheep(level);
                    scatterEight(level);
                }
                if (ticks >= 140) {
                    cleanup(level);
                    GhostPigEasterEggData.get(level).claimCampfireEgg();
                    GhostPigRitualEvents.award(player, "easter_egg/campfire_ritual");
                    return true;
                }
            } else if (state == 4) {
                // Before the chase the existing big pig, if alive, is only held in place. From
                // tick 800 ensureBigPig spawns a replacement if it is gone, so the chase still
                // happens.
                AbnormalPigEntity big = ticks >= BIG_PIG_CHASE_START_TICKS ? ensureBigPig(level, player) : ninthPig(level);
                if (ticks < BIG_PIG_CHASE_START_TICKS && big != null) {
                    big.setRitualBig(true);
                    big.setRitualControlled(true, false);
                    big.m_6842_(true);
                    big.f_19794_ = true;
                    big.m_20242_(true);
                    big.m_21573_().m_26573_();
                    big.m_20256_(Vec3.f_82478_);
                }
                if (ticks >= BIG_PIG_CHASE_START_TICKS && !bigChaseStarted && big != null) {
                    bigChaseStarted = true;
                    // The pig is placed 18 blocks from the player toward the ritual center. With
                    // the center at the origin and the player at (40, 0), it lands on the ground
                    // at about (22, 0). If the player stands on the center, their look direction
                    // is used instead.
                    Vec3 fromRitual = player.m_20182_().m_82546_(Vec3.m_82512_(center));
                    if (fromRitual.m_165925_() < 0.001) {
                        fromRitual = horizontalLook(player);
                    }
                    fromRitual = new Vec3(fromRitual.f_82479_, 0.0, fromRitual.f_82481_).m_82541_();
                    Vec3 approachPoint = player.m_20182_().m_82546_(fromRitual.m_82490_(18.0));
                    BlockPos behindGround = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(approachPoint));
                    big.m_7678_(behindGround.m_123341_() + 0.5, behindGround.m_123342_(), behindGround.m_123343_() + 0.5, player.m_146908_(), 0.0F);
                    big.m_6842_(false);
                    big.f_19794_ = false;
                    big.m_20242_(false);
                    big.setRitualBig(true);
                    big.setRitualControlled(true, true);
                    big.m_274367_(1.5F);
                    ModNetworking.sendGlobalSound(level, ModSounds.ABNORMAL_PIG_CHASE_1.get(), 1.5F, 1.0F);
                }
                if (ticks >= BIG_PIG_CHASE_START_TICKS && ticks < BIG_PIG_CHASE_END_TICKS && big != null) {
                    big.setRitualControlled(true, true);
                    big.m_274367_(1.5F);
                    Vec3 toPlayer = player.m_20182_().m_82546_(big.m_20182_());
                    if (toPlayer.m_165925_() > 0.001) {
                        Vec3 push = new Vec3(toPlayer.f_82479_, 0.0, toPlayer.f_82481_).m_82541_();
                        // Besides pathing, the big pig gets 0.055 blocks per tick of extra
                        // velocity straight toward the player.
                        big.m_20256_(big.m_20184_().m_82520_(push.f_82479_ * BIG_PIG_PUSH_SPEED, 0.0, push.f_82481_ * BIG_PIG_PUSH_SPEED));
                    }
                    big.m_21573_().m_5624_(player, BIG_PIG_CHASE_SPEED);
                    big.m_21563_().m_148051_(player);
                    breakBigPigBlockingBlocks(level, big, player);
                    helpBigPigClimb(big, player);
                    // Damage is dealt once every 20 ticks while the pig is within 1.5 blocks
                    // (squared distance under 2.25).
                    if (big.m_20280_(player) < 2.25 && ticks % 20 == 0) {
                        player.m_6469_(big.m_269291_().m_269333_(big), BIG_PIG_DAMAGE);
                    }
                }
                if (ticks >= BIG_PIG_CHASE_END_TICKS) {
                    cleanup(level);
                    return true;
                }
            }
            return false;
        }

        /**
         * A photo only counts while the ritual is idle and framed. It moves the scene to the
         * photographer, frees the big pig to walk, stops the ambient loop and enters state 1.
         */
        private boolean handlePhoto(ServerPlayer player) {
            if (state != 0) {
                return false;
            }
            if (!isFramedByCamera(player)) {
                return false;
            }
            scenePlayerId = player.m_20148_();
            AbnormalPigEntity big = ninthPig(player.m_284548_());
            if (big != null) {
                big.setRitualBig(true);
                big.setRitualControlled(true, true);
                big.m_20242_(false);
                big.f_19794_ = false;
                big.m_274367_(1.5F);
            }
            stopAmbientSound(player.m_284548_());
            sendRitualFlash(player.m_284548_(), player);
            makeRitualPigsWatchFlash(player.m_284548_(), player);
            state = 1;
            ticks = 0;
            ModNetworking.sendGlobalSound(player.m_284548_(), ModSounds.ABNORMAL_PIG_SPOTTED_1.get(), 1.45F, 1.0F);
            return true;
        }

        private void sendRitualFlash(ServerLevel level, ServerPlayer photographer) {
            // The flash effect is sent only to the photographer, and particles show a light burst
            // at the ritual and a 12-point trail from the camera to it.
            ModNetworking.sendCameraFocus(photographer, 180, 0.55F, true);
            ModNetworking.sendFlicker(photographer, 1.0F, 8);
            Vec3 start = photographer.m_146892_();
            Vec3 target = Vec3.m_82512_(center).m_82520_(0.0, 1.25, 0.0);
            level.m_8767_(ParticleTypes.f_123747_, start.f_82479_, start.f_82480_, start.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(ParticleTypes.f_123747_, target.f_82479_, target.f_82480_, target.f_82481_, 3, 3.5, 1.8, 3.5, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, target.f_82479_, target.f_82480_, target.f_82481_, 90, 5.5, 2.5, 5.5, 0.08);
            for (int i = 1; i <= 12; i++) {
                Vec3 point = start.m_165921_(target, i / 12.0);
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 5, 0.08, 0.08, 0.08, 0.0);
            }
        }

        private void makeRitualPigsWatchFlash(ServerLevel level, ServerPlayer player) {
            AbnormalPigEntity big = ninthPig(level);
            for (AbnormalPigEntity pig : pigs(level)) {
                // The big pig keeps its big flag while the others stop and freeze, and every pig
                // turns to look at the photographer.
                pig.setRitualBig(pig == big || pig.isRitualBig());
                if (pig != big) {
                    pig.setRitualStanding(true);
                    pig.m_20256_(Vec3.f_82478_);
                    pig.m_21573_().m_26573_();
                }
                pig.m_21563_().m_148051_(player);
                pig.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, player.m_146892_());
            }
        }

        private boolean isFramedByCamera(ServerPlayer player) {
            // The aim point is one block above the center block, and the player must be within 120
            // blocks of it.
            Vec3 target = Vec3.m_82512_(center).m_82520_(0.0, 1.0, 0.0);
            if (player.m_20238_(target) > RITUAL_INTERACTION_RADIUS * RITUAL_INTERACTION_RADIUS) {
                return false;
            }
            Vec3 toTarget = target.m_82546_(player.m_146892_());
            // Framing passes when aiming within about 14 degrees of the center (dot 0.97) with
            // line of sight, or when aiming within about 22 degrees (dot 0.93) at the sheep or at
            // any ring pig.
            if (toTarget.m_82556_() >= 0.001
                    && player.m_20154_().m_82541_().m_82526_(toTarget.m_82541_()) >= 0.97
                    && hasLineOfSight(player.m_284548_(), center, player)) {
                return true;
            }
            Entity sheep = sheep(player.m_284548_());
            if (sheep != null && lookingAt(player, sheep, 0.93, RITUAL_INTERACTION_RADIUS)) {
                return true;
            }
            for (AbnormalPigEntity pig : pigs(player.m_284548_())) {
                if (lookingAt(player, pig, 0.93, RITUAL_INTERACTION_RADIUS)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Accepted only while the ritual is idle; it moves straight to state 3, which tick plays
         * out over 140 ticks.
         */
        private boolean startEasterEgg(ServerPlayer player) {
            if (state != 0) {
                return false;
            }
            scenePlayerId = player.m_20148_();
            stopAmbientSound(player.m_284548_());
            state = 3;
            ticks = 0;
            return true;
        }

        /**
         * The sheep dies, eight pigs run off, and the big pig is frozen in place with zero
         * velocity and stopped navigation until the chase starts at tick 800 of state 4.
         */
        private void beginBigPigSuspense(ServerLevel level, ServerPlayer player) {
            killSheep(level);
            scatterEight(level);
            AbnormalPigEntity big = ninthPig(level);
            if (big != null) {
                big.setRitualBig(true);
                big.setRitualControlled(true, false);
                big.m_21573_().m_26573_();
                big.m_6842_(true);
                big.f_19794_ = true;
                big.m_20242_(true);
                big.m_20256_(Vec3.f_82478_);
            }
            state = 4;
            ticks = 0;
        }

        private void killSheep(ServerLevel level) {
            Entity sheep = sheep(level);
            if (sheep != null) {
                GhostPigRitualEvents.blood(level, sheep, 180);
                sheep.m_6074_();
            }
        }

        private void breakBigPigBlockingBlocks(ServerLevel level, AbnormalPigEntity big, ServerPlayer player) {
            // This runs only on every fourth tick.
            if (ticks % 4 != 0) {
                return;
            }
            Vec3 direction = player.m_20182_().m_82546_(big.m_20182_());
            if (direction.m_165925_() < 0.001) {
                direction = big.m_20154_();
            }
            direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
            // Blocks harder than this reference block, measured at the big pig's position, are
            // never broken.
            float maxHardness = net.minecraft.world.level.block.Blocks.f_152550_.m_49966_().m_60800_(level, big.m_20183_());
            int broken = 0;
            // Up to 6 positions are checked, 1 and 2 blocks toward the player at heights 0 to 2,
            // and at most 4 are broken per call.
            for (int step = 1; step <= 2 && broken < 4; step++) {
                for (int y = 0; y <= 2 && broken < 4; y++) {
                    BlockPos pos = BlockPos.m_274561_(
                            big.m_20185_() + direction.f_82479_ * step,
                            big.m_20186_() + y,
                            big.m_20189_() + direction.f_82481_ * step);
                    BlockState state = level.m_8055_(pos);
                    float hardness = state.m_60800_(level, pos);
                    // Air, blocks holding fluid, unbreakable blocks (negative hardness) and blocks
                    // harder than the reference are skipped.
                    if (state.m_60795_() || !state.m_60819_().m_76178_() || hardness < 0.0F || hardness > maxHardness) {
                        continue;
                    }
                    // Two block types are always left alone; one of them is the block type placed
                    // at the ritual center.
                    if (state.m_60713_(net.minecraft.world.level.block.Blocks.f_50752_)
                            || state.m_60713_(net.minecraft.world.level.block.Blocks.f_50683_)) {
                        continue;
                    }
                    // The block is destroyed with drops, and the big pig is passed as the entity
                    // breaking it.
                    level.m_46953_(pos, true, big);
                    broken++;
                }
            }
        }

        private void helpBigPigClimb(AbnormalPigEntity big, ServerPlayer player) {
            // The pig is only lifted while it is on the ground. If its horizontal collision flag
            // is set, or the player is more than 1.2 blocks higher and within 14 blocks, its
            // upward velocity is raised to at least 0.46.
            if (!big.m_20096_()) {
                return;
            }
            boolean playerAbove = player.m_20186_() - big.m_20186_() > 1.2
                    && big.m_20280_(player) < 14.0 * 14.0;
            if (big.f_19862_ || playerAbove) {
                Vec3 movement = big.m_20184_();
                big.m_20334_(movement.f_82479_, Math.max(0.46, movement.f_82480_), movement.f_82481_);
                big.f_19812_ = true;
            }
        }

        private void scatterEight(ServerLevel level) {
            List<AbnormalPigEntity> pigs = pigs(level);
            // Takes the first eight living pigs in list order. With all nine alive, index 8, the
            // big pig, is left out. Each gets a run target 24 blocks farther out from the center.
            for (int i = 0; i < Math.min(8, pigs.size()); i++) {
                AbnormalPigEntity pig = pigs.get(i);
                Vec3 away = pig.m_20182_().m_82546_(Vec3.m_82512_(center)).m_82541_().m_82490_(24.0);
                pig.m_20242_(false);
                pig.setRitualControlled(false, false);
                pig.setRitualRunTarget(pig.m_20182_().m_82549_(away));
            }
        }

        @Nullable
        private AbnormalPigEntity ninthPig(ServerLevel level) {
            // Prefers the remembered big pig. Failing that, it uses index 8 of the original ids if
            // that pig is alive, and re-adopts it as the big pig.
            if (bigPigId != null) {
                Entity entity = level.m_8791_(bigPigId);
                if (entity instanceof AbnormalPigEntity pig && pig.m_6084_()) {
                    return pig;
                }
            }
            if (pigIds.size() >= 9) {
                Entity entity = level.m_8791_(pigIds.get(8));
                if (entity instanceof AbnormalPigEntity pig && pig.m_6084_()) {
                    bigPigId = pig.m_20148_();
                    return pig;
                }
            }
            return null;
        }

        /**
         * Returns the living big pig, or spawns a new one 18 blocks behind the player's horizontal
         * look direction. The new pig is recorded as the big pig and added to pigIds so cleanup
         * removes it; null only if creation fails.
         */
        private AbnormalPigEntity ensureBigPig(ServerLevel level, ServerPlayer player) {
            AbnormalPigEntity existing = ninthPig(level);
            if (existing != null) {
                return existing;
            }
            AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
            if (pig == null) {
                return null;
            }
            Vec3 spawn = player.m_20182_().m_82546_(horizontalLook(player).m_82490_(18.0));
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(spawn));
            pig.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5, player.m_146908_(), 0.0F);
            pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
            pig.bindTarget(player);
            pig.setRitualBig(true);
            pig.setRitualControlled(true, true);
            level.m_7967_(pig);
            bigPigId = pig.m_20148_();
            pigIds.add(pig.m_20148_());
            return pig;
        }

        /**
         * Resolves the stored ids to living abnormal pigs; missing or dead ones are dropped from
         * the result but kept in pigIds.
         */
        private List<AbnormalPigEntity> pigs(ServerLevel level) {
            List<AbnormalPigEntity> result = new ArrayList<>();
            for (UUID id : pigIds) {
                Entity entity = level.m_8791_(id);
                if (entity instanceof AbnormalPigEntity pig && pig.m_6084_()) {
                    result.add(pig);
                }
            }
            return result;
        }

        @Nullable
        private Entity sheep(ServerLevel level) {
            return sheepId == null ? null : level.m_8791_(sheepId);
        }

        private void decorateRitual(ServerLevel level) {
            // Ten decoration slots, 36 degrees apart; odd slots are nudged by 0.18 rad. The radius
            // cycles 8.5, 10.5 and 12.5 with i % 3, so slot 4 sits at 144 degrees and 10.5 blocks.
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI * 2.0 * i / 10.0 + (i % 2) * 0.18;
                double radius = 8.5 + (i % 3) * 2.0;
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.m_274561_(center.m_123341_() + 0.5 + Math.cos(angle) * radius,
                                center.m_123342_(),
                                center.m_123343_() + 0.5 + Math.sin(angle) * radius));
                // Slots whose surface spot is not clear are skipped entirely.
                if (!isClear(level, surface)) {
                    continue;
                }
                net.minecraft.world.level.block.Block log = i % 2 == 0
                        ? net.minecraft.world.level.block.Blocks.f_50009_
                        : net.minecraft.world.level.block.Blocks.f_50004_;
                BlockState trunk = log.m_49966_();
                // Height: slots with i % 4 == 0 get 4, other even slots get 2 and odd slots get 3.
                int height = i % 4 == 0 ? 4 : 2 + (i % 2);
                for (int y = 0; y < height; y++) {
                    placeDecoration(level, surface.m_6630_(y), trunk);
                }
                if (i % 2 == 0) {
                    // Even slots also get two blocks laid one and two steps along a horizontal
                    // direction taken from the slot angle plus 90 degrees.
                    Direction lean = Direction.m_122364_((float) (angle * 180.0 / Math.PI + 90.0));
                    placeDecoration(level, surface.m_121945_(lean), net.minecraft.world.level.block.Blocks.f_50010_.m_49966_());
                    placeDecoration(level, surface.m_5484_(lean, 2), net.minecraft.world.level.block.Blocks.f_49999_.m_49966_());
                }
                // Slots 0, 3, 6 and 9 get a top block on their column.
                if (i % 3 == 0) {
                    placeDecoration(level, surface.m_6630_(height), net.minecraft.world.level.block.Blocks.f_50050_.m_49966_());
                }
            }
        }

        // Remembers the original block so cleanup can restore it.
        private void placeDecoration(ServerLevel level, BlockPos pos, BlockState state) {
            // Only positions inside the border that are currently empty and at least 6 blocks from
            // the center (squared distance 36) are changed, so the campfire area and existing
            // solid blocks are never overwritten.
            if (!level.m_6857_().m_61937_(pos) || !level.m_46859_(pos) || pos.m_123331_(center) < 36.0) {
                return;
            }
            // putIfAbsent keeps the first recorded original if a position is written twice.
            decorations.putIfAbsent(pos.m_7949_(), level.m_8055_(pos));
            level.m_7731_(pos, state, 3);
        }

        private void holdSheepOverCampfire(ServerLevel level) {
            Entity sheep = sheep(level);
            if (sheep == null || !sheep.m_6084_()) {
                return;
            }
            // Re-pinning the sheep and zeroing its velocity each tick keeps it over the campfire
            // until it is killed.
            sheep.m_6034_(center.m_123341_() + 0.5, center.m_123342_() + 2.0, center.m_123343_() + 0.5);
            sheep.m_20256_(Vec3.f_82478_);
        }

        private void holdPigsInCircle(ServerLevel level) {
            List<AbnormalPigEntity> pigs = pigs(level);
            // In state 1 the big pig is left out of the ring so it can walk to the player.
            AbnormalPigEntity big = state == 1 ? ninthPig(level) : null;
            for (int i = 0; i < pigs.size(); i++) {
                AbnormalPigEntity pig = pigs.get(i);
                if (pig == big) {
                    continue;
                }
                // Ring slots follow each pig's index in the list of living pigs, so if one pig is
                // gone the remaining ones shift slots.
                double angle = Math.PI * 2.0 * i / 9.0;
                double x = center.m_123341_() + 0.5 + Math.cos(angle) * RITUAL_PIG_RING_RADIUS;
                double z = center.m_123343_() + 0.5 + Math.sin(angle) * RITUAL_PIG_RING_RADIUS;
                pig.m_20242_(true);
                pig.m_6034_(x, center.m_123342_(), z);
                pig.m_20256_(Vec3.f_82478_);
                pig.m_21573_().m_26573_();
            }
        }

        // Prefers the scene player, then the owner, then the closest player within range.
        @Nullable
        private ServerPlayer resolveScenePlayer(ServerLevel level) {
            if (scenePlayerId != null) {
                ServerPlayer scenePlayer = level.m_7654_().m_6846_().m_11259_(scenePlayerId);
                if (scenePlayer != null && scenePlayer.m_284548_() == level) {
                    return scenePlayer;
                }
            }
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(playerId);
            if (owner != null && owner.m_284548_() == level) {
                scenePlayerId = owner.m_20148_();
                return owner;
            }
            ServerPlayer closest = null;
            double closestDistance = RITUAL_INTERACTION_RADIUS * RITUAL_INTERACTION_RADIUS;
            Vec3 centerVec = Vec3.m_82512_(center);
            // As a last resort the closest player in the level within 120 blocks of the center
            // takes over the scene; if there is none, null ends the ritual.
            for (ServerPlayer candidate : level.m_6907_()) {
                double distance = candidate.m_20238_(centerVec);
                if (distance <= closestDistance) {
                    closest = candidate;
                    closestDistance = distance;
                }
            }
            if (closest != null) {
                scenePlayerId = closest.m_20148_();
            }
            return closest;
        }

        private void enforceBarrier(ServerLevel level) {
            // Each player in the level is checked on its own.
            for (ServerPlayer player : level.m_6907_()) {
                enforceBarrier(player);
            }
        }

        // Teleports players inside the barrier radius back to its edge.
        private void enforceBarrier(ServerPlayer player) {
            Vec3 centerVec = Vec3.m_82512_(center);
            // Only horizontal distance matters, and the Y position is kept. For example, a player
            // 10 blocks east of the center is moved to 32 blocks east and given 0.18 of outward
            // velocity.
            Vec3 flat = new Vec3(player.m_20185_() - centerVec.f_82479_, 0.0, player.m_20189_() - centerVec.f_82481_);
            double distance = flat.m_82553_();
            if (distance >= RITUAL_BARRIER_RADIUS) {
                return;
            }
            // A player exactly on the center is sent opposite their look direction, with +X as a
            // final fallback.
            Vec3 outward = distance <= 0.001 ? horizontalLook(player).m_82490_(-1.0) : flat.m_82541_();
            if (outward.m_165925_() <= 0.001) {
                outward = new Vec3(1.0, 0.0, 0.0);
            }
            double targetX = centerVec.f_82479_ + outward.f_82479_ * RITUAL_BARRIER_RADIUS;
            double targetZ = centerVec.f_82481_ + outward.f_82481_ * RITUAL_BARRIER_RADIUS;
            player.m_6021_(targetX, player.m_20186_(), targetZ);
            player.m_20256_(outward.m_82490_(0.18));
            player.f_19864_ = true;
        }

        private void playSound(ServerLevel level) {
            // Resets the replay countdown to 20 × 20 = 400 ticks.
            soundTicks = 20 * 20;
            Entity sheep = sheep(level);
            if (sheep != null) {
                // With the sheep present, the sound is sent as an entity sound on it with range
                // 500; otherwise it plays at the center block.
                ModNetworking.sendEntitySound(sheep, ModSounds.CAMPFIRE_EVENT_1.get(), 1.4F, 1.0F, 500);
            } else {
                level.m_6263_(null, center.m_123341_() + 0.5, center.m_123342_() + 1.0, center.m_123343_() + 0.5,
                        ModSounds.CAMPFIRE_EVENT_1.get(), SoundSource.RECORDS, 1.4F, 1.0F);
            }
        }

        private void stopAmbientSound(ServerLevel level) {
            Entity sheep = sheep(level);
            if (sheep != null) {
                ModNetworking.sendStopEntitySound(sheep);
            }
        }

        private void cleanup(ServerLevel level) {
            // Stops the ambient loop, removes all living ring pigs and the sheep, restores the
            // replaced blocks, and finally removes the campfire if this ritual placed it.
            stopAmbientSound(level);
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.m_146870_();
            }
            Entity sheep = sheep(level);
            if (sheep != null) {
                sheep.m_146870_();
            }
            for (Map.Entry<BlockPos, BlockState> entry : decorations.entrySet()) {
                // Positions that held air are cleared again; the others get their original state
                // back.
                if (entry.getValue().m_60795_()) {
                    level.m_7471_(entry.getKey(), false);
                } else {
                    level.m_7731_(entry.getKey(), entry.getValue(), 3);
                }
            }
            decorations.clear();
            // The campfire is removed only if this ritual placed it and that block type is still
            // at the center.
            if (placedCampfire && level.m_8055_(center).m_60713_(net.minecraft.world.level.block.Blocks.f_50683_)) {
                level.m_7471_(center, false);
            }
        }
    }

    /**
     * The pig-square event. Four abnormal pigs stand at the corners of a square around a center
     * pig. When the owner comes within 15 blocks, the center pig is replaced by an abnormal pig
     * and then by a chasing ghost pig, which hits at most twice before everything scatters.
     */
    private static final class PigSquareEvent {
        private final UUID playerId;
        private final BlockPos center;
        private final ResourceKey<Level> dimension;
        private final List<UUID> pigIds = new ArrayList<>();
        @Nullable
        private UUID centerId;
        @Nullable
        private UUID ghostId;
        /**
         * 0 waiting for approach, 1 center pig replaced, 2 ghost chase, 3 ghost flees.
         */
        private int state;
        private int ticks;
        /**
         * Counts damaging hits from the ghost in state 2; the chase ends at 2.
         */
        private int hits;
        /**
         * Makes sure scatter runs once even if it is reached again.
         */
        private boolean scattered;

        private PigSquareEvent(UUID playerId, BlockPos center, ResourceKey<Level> dimension) {
            this.playerId = playerId;
            this.center = center;
            this.dimension = dimension;
        }

        private boolean spawn(ServerLevel level, ServerPlayer player) {
            // The corners sit 3 blocks out on both axes, so the diagonal distance from the center
            // is about 4.24 blocks.
            int[][] offsets = new int[][] { { 3, 3 }, { 3, -3 }, { -3, 3 }, { -3, -3 } };
            for (int[] offset : offsets) {
                AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
                if (pig == null) {
                    continue;
                }
                pig.m_7678_(center.m_123341_() + 0.5 + offset[0], center.m_123342_(), center.m_123343_() + 0.5 + offset[1], player.m_146908_(), 0.0F);
                pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
                pig.bindTarget(player);
                pig.setRitualStanding(true);
                level.m_7967_(pig);
                pigIds.add(pig.m_20148_());
            }
            Pig middle = EntityType.f_20510_.m_20615_(level);
            if (middle != null) {
                middle.m_7678_(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5, player.m_146908_(), 0.0F);
                middle.m_21557_(true);
                middle.m_6518_(level, level.m_6436_(middle.m_20183_()), MobSpawnType.EVENT, null, null);
                level.m_7967_(middle);
                centerId = middle.m_20148_();
            }
            // The event starts only if all four corner pigs and the center pig were created.
            return pigIds.size() == 4 && centerId != null;
        }

        /**
         * Returns true when finished. The square follows only its owner and ends as soon as the
         * owner cannot be found.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) {
                cleanup(level);
                return true;
            }
            ticks++;
            if (state == 0) {
                holdScene(level, player);
                // Approach within 15 blocks (squared 225) of the center triggers the scene;
                // otherwise the event times out after 600 ticks.
                if (player.m_20238_(Vec3.m_82512_(center)) <= 15.0 * 15.0) {
                    trigger(level, player);
                } else if (ticks >= 20 * 30) {
                    cleanup(level);
                    return true;
                }
            } else if (state == 1) {
                holdScene(level, player);
                // After 60 ticks in state 1 the ghost replaces the center pig.
                if (ticks >= 60) {
                    spawnGhostPig(level, player);
                }
            } else if (state == 2) {
                GhostPigEntity ghost = ghost(level);
                // A missing ghost, including one that could not be created, ends the event.
                if (ghost == null) {
                    cleanup(level);
                    return true;
                }
                ghost.m_6710_(player);
                ghost.m_21563_().m_148051_(player);
                ghost.m_21573_().m_5624_(player, 2.35);
                // Within 1 block (squared distance 1), one hit lands every 8 ticks, up to 2 hits
                // of 2.0 damage each.
                if (ghost.m_20280_(player) <= 1.0 && ticks % 8 == 0 && hits < 2) {
                    ghost.m_6674_(InteractionHand.MAIN_HAND);
                    player.f_19802_ = 0;
                    player.m_6469_(ghost.m_269291_().m_269333_(ghost), 2.0F);
                    hits++;
                }
                // The chase ends after 2 hits or 180 ticks (9 seconds), whichever comes first.
                if (hits >= 2 || ticks >= 20 * 9) {
                    state = 3;
                    ticks = 0;
                    scatter(level, player);
                }
            } else if (state == 3) {
                GhostPigEntity ghost = ghost(level);
                if (ghost != null) {
                    // The ghost paths to a point 30 blocks farther from the player and also gets
                    // 0.09 per tick of extra velocity away; after 80 ticks the event ends.
                    Vec3 away = ghost.m_20182_().m_82546_(player.m_20182_());
                    if (away.m_165925_() < 0.001) {
                        away = horizontalLook(player).m_82490_(-1.0);
                    }
                    away = new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_();
                    ghost.m_21573_().m_26519_(ghost.m_20185_() + away.f_82479_ * 30.0, ghost.m_20186_(), ghost.m_20189_() + away.f_82481_ * 30.0, 2.2);
                    ghost.m_20256_(ghost.m_20184_().m_82520_(away.f_82479_ * 0.09, 0.0, away.f_82481_ * 0.09));
                }
                if (ticks >= 20 * 4) {
                    cleanup(level);
                    return true;
                }
            }
            return false;
        }

        private void holdScene(ServerLevel level, ServerPlayer player) {
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.setRitualStanding(true);
                // Before the trigger the pigs look at the center; afterward they look at the
                // player's eyes. They are frozen each tick either way.
                pig.m_21563_().m_24946_(state == 0 ? center.m_123341_() + 0.5 : player.m_20185_(),
                        state == 0 ? center.m_123342_() + 1.0 : player.m_20188_(),
                        state == 0 ? center.m_123343_() + 0.5 : player.m_20189_());
                pig.m_20256_(Vec3.f_82478_);
                pig.m_21573_().m_26573_();
            }
            Entity middle = centerEntity(level);
            if (middle != null) {
                middle.m_20256_(Vec3.f_82478_);
            }
        }

        /**
         * Swaps the center pig for an abnormal pig at the same spot (or at the center if the pig
         * is gone) and plays the stand-up sound at the player.
         */
        private void trigger(ServerLevel level, ServerPlayer player) {
            state = 1;
            ticks = 0;
            Entity old = centerEntity(level);
            Vec3 pos = old == null ? Vec3.m_82512_(center) : old.m_20182_();
            if (old != null) {
                old.m_146870_();
            }
            AbnormalPigEntity abnormal = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
            if (abnormal != null) {
                abnormal.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0.0F);
                abnormal.m_6518_(level, level.m_6436_(abnormal.m_20183_()), MobSpawnType.EVENT, null, null);
                abnormal.bindTarget(player);
                abnormal.setRitualControlled(true, false);
                level.m_7967_(abnormal);
                centerId = abnormal.m_20148_();
            }
            level.m_6263_(null, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), ModSounds.STAND_UP.get(), SoundSource.MASTER, 1.1F, 1.0F);
        }

        /**
         * Swaps whatever stands at the center for a chasing ghost pig. State 2 is entered even if
         * creation fails, and the next tick then ends the event.
         */
        private void spawnGhostPig(ServerLevel level, ServerPlayer player) {
            Entity old = centerEntity(level);
            Vec3 pos = old == null ? Vec3.m_82512_(center) : old.m_20182_();
            if (old != null) {
                old.m_146870_();
            }
            GhostPigEntity ghost = ModEntities.GHOST_PIG_CHASER.get().m_20615_(level);
            if (ghost != null) {
                ghost.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0.0F);
                ghost.m_6518_(level, level.m_6436_(ghost.m_20183_()), MobSpawnType.EVENT, null, null);
                ghost.setGhostPigVariant(GhostPigVariant.CHASER);
                ghost.bindEventTarget(player);
                ghost.m_6710_(player);
                level.m_7967_(ghost);
                ghostId = ghost.m_20148_();
                // The ghost is also recorded as the center entity, so the next replacement or
                // cleanup removes it.
                centerId = ghost.m_20148_();
                ModNetworking.sendEntitySound(player, ModSounds.CHASE_1.get(), 1.0F, 1.0F, 120);
            }
            state = 2;
            ticks = 0;
        }

        private void scatter(ServerLevel level, ServerPlayer player) {
            if (scattered) {
                return;
            }
            scattered = true;
            for (AbnormalPigEntity pig : pigs(level)) {
                Vec3 away = pig.m_20182_().m_82546_(player.m_20182_());
                // A pig standing on the player's spot runs away from the center instead.
                if (away.m_165925_() < 0.001) {
                    away = pig.m_20182_().m_82546_(Vec3.m_82512_(center));
                }
                // Each corner pig gets a run target 24 blocks away, horizontally.
                away = new Vec3(away.f_82479_, 0.0, away.f_82481_).m_82541_().m_82490_(24.0);
                pig.setRitualControlled(false, false);
                pig.setRitualRunTarget(pig.m_20182_().m_82549_(away));
            }
        }

        /**
         * Resolves the corner pig ids to living abnormal pigs.
         */
        private List<AbnormalPigEntity> pigs(ServerLevel level) {
            List<AbnormalPigEntity> result = new ArrayList<>();
            for (UUID id : pigIds) {
                Entity entity = level.m_8791_(id);
                if (entity instanceof AbnormalPigEntity pig && pig.m_6084_()) {
                    result.add(pig);
                }
            }
            return result;
        }

        @Nullable
        private Entity centerEntity(ServerLevel level) {
            return centerId == null ? null : level.m_8791_(centerId);
        }

        @Nullable
        private GhostPigEntity ghost(ServerLevel level) {
            Entity entity = ghostId == null ? null : level.m_8791_(ghostId);
            return entity instanceof GhostPigEntity ghost ? ghost : null;
        }

        /**
         * Removes the living corner pigs, the current center entity and the ghost. The ghost may
         * be the center entity too, in which case it is removed twice.
         */
        private void cleanup(ServerLevel level) {
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.m_146870_();
            }
            Entity center = centerEntity(level);
            if (center != null) {
                center.m_146870_();
            }
            GhostPigEntity ghost = ghost(level);
            if (ghost != null) {
                ghost.m_146870_();
            }
        }
    }

    /**
     * The pig-cross event: nine pigs float in a plus shape ahead of the owner. A chat code turns
     * them into abnormal pigs that run off and records the egg; a photo turns them into abnormal
     * pigs that chase the player and then gather in a ring over the center.
     */
    private static final class PigCrossEvent {
        private final UUID playerId;
        private final BlockPos center;
        private final ResourceKey<Level> dimension;
        private final List<UUID> pigIds = new ArrayList<>();
        /**
         * 0 waiting, 1 easter egg triggered, 2 photographed.
         */
        private int state;
        private int ticks;

        private PigCrossEvent(UUID playerId, BlockPos center, ResourceKey<Level> dimension) {
            this.playerId = playerId;
            this.center = center;
            this.dimension = dimension;
        }

        private boolean spawn(ServerLevel level, ServerPlayer player) {
            // The center plus two pigs on each arm, placed 1.8 blocks apart.
            int[][] offsets = new int[][] {
                    { 0, 0 },
                    { 1, 0 }, { -1, 0 }, { 2, 0 }, { -2, 0 },
                    { 0, 1 }, { 0, -1 }, { 0, 2 }, { 0, -2 }
            };
            for (int i = 0; i < offsets.length; i++) {
                Pig pig = EntityType.f_20510_.m_20615_(level);
                if (pig == null) {
                    continue;
                }
                // Height rises with distance along the arm: offset (2, 0) floats 0.7 above the
                // base of one block over center, and (0, −1) floats 0.35 above it.
                double y = center.m_123342_() + 1.0 + Math.abs(offsets[i][0] + offsets[i][1]) * 0.35;
                pig.m_7678_(center.m_123341_() + 0.5 + offsets[i][0] * 1.8, y, center.m_123343_() + 0.5 + offsets[i][1] * 1.8, player.m_146908_(), 0.0F);
                pig.m_20242_(true);
                pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
                level.m_7967_(pig);
                pigIds.add(pig.m_20148_());
            }
            level.m_5594_(null, center, ModSounds.STAND_UP.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
            // The cross counts as spawned with at least five of its nine pigs.
            return pigIds.size() >= 5;
        }

        /**
         * Returns true when finished; the cross follows only its owner and ends as soon as the
         * owner cannot be found.
         */
        private boolean tick(ServerLevel level) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) {
                cleanup(level);
                return true;
            }
            ticks++;
            // && binds tighter than ||, so each state has its own limit: 600 ticks idle, 80 after
            // the chat code and 180 after a photo.
            if (state == 0 && ticks >= 20 * 30 || state == 1 && ticks >= 80 || state == 2 && ticks >= 180) {
                cleanup(level);
                return true;
            }
            // For the first 120 ticks after a photo the abnormal pigs chase the player at speed
            // 2.0.
            if (state == 2 && ticks < 120) {
                for (Entity entity : entities(level)) {
                    if (entity instanceof AbnormalPigEntity pig) {
                        pig.m_21573_().m_5624_(player, 2.0);
                    }
                }
            }
            if (state == 2 && ticks >= 120) {
                int i = 0;
                for (Entity entity : entities(level)) {
                    // From tick 120 every living entity is snapped each tick onto a nine-slot ring
                    // 2 blocks above the center, with a small upward velocity, and abnormal pigs
                    // stand and face the player.
                    double angle = Math.PI * 2.0 * i++ / 9.0;
                    entity.m_20334_(0.0, 0.02, 0.0);
                    entity.m_6034_(center.m_123341_() + 0.5 + Math.cos(angle) * RITUAL_PIG_RING_RADIUS, center.m_123342_() + 2.0, center.m_123343_() + 0.5 + Math.sin(angle) * RITUAL_PIG_RING_RADIUS);
                    if (entity instanceof AbnormalPigEntity pig) {
                        pig.setRitualStanding(true);
                        pig.m_21563_().m_148051_(player);
                    }
                }
            }
            return false;
        }

        /**
         * Only while idle: the pigs become abnormal pigs that run away, the egg is recorded and
         * the advancement granted.
         */
        private boolean startEasterEgg(ServerPlayer player) {
            if (state != 0) {
                return false;
            }
            convertToAbnormal(player.m_284548_(), player, true);
            state = 1;
            ticks = 0;
            GhostPigEasterEggData.get(player.m_284548_()).claimPigCrossEgg();
            GhostPigRitualEvents.award(player, "easter_egg/pig_cross");
            return true;
        }

        /**
         * Only while idle: aiming within about 22 degrees (dot 0.93) at any living cross pig
         * within 70 blocks turns the pigs into chasers.
         */
        private boolean handlePhoto(ServerPlayer player) {
            if (state != 0) {
                return false;
            }
            for (Entity entity : entities(player.m_284548_())) {
                if (lookingAt(player, entity, 0.93, 70.0)) {
                    convertToAbnormal(player.m_284548_(), player, false);
                    state = 2;
                    ticks = 0;
                    return true;
                }
            }
            return false;
        }

        private void convertToAbnormal(ServerLevel level, ServerPlayer player, boolean runAway) {
            List<Entity> old = entities(level);
            // The old ids are dropped first, so after this call pigIds holds only the
            // replacements.
            pigIds.clear();
            for (Entity entity : old) {
                Vec3 pos = entity.m_20182_();
                entity.m_146870_();
                AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
                if (pig == null) {
                    continue;
                }
                pig.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0.0F);
                pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
                pig.bindTarget(player);
                level.m_7967_(pig);
                if (runAway) {
                    // Run targets point 20 blocks directly away from the player from each old
                    // pig's position.
                    Vec3 away = pos.m_82546_(player.m_20182_()).m_82541_().m_82490_(20.0);
                    pig.setRitualRunTarget(pos.m_82549_(away));
                }
                pigIds.add(pig.m_20148_());
            }
            level.m_5594_(null, center, ModSounds.STAND_UP.get(), SoundSource.HOSTILE, 1.0F, 0.85F);
        }

        /**
         * Resolves ids to any living entity, because the list holds vanilla pigs before conversion
         * and abnormal pigs after it.
         */
        private List<Entity> entities(ServerLevel level) {
            List<Entity> result = new ArrayList<>();
            for (UUID id : pigIds) {
                Entity entity = level.m_8791_(id);
                if (entity != null && entity.m_6084_()) {
                    result.add(entity);
                }
            }
            return result;
        }

        private void cleanup(ServerLevel level) {
            // Removes whichever living entities the list currently names; ids that no longer
            // resolve are skipped.
            for (Entity entity : entities(level)) {
                entity.m_146870_();
            }
        }
    }
}
