/*
 * Runs a set of timed scare events and chat-triggered easter eggs on the server, driven by Forge
 * tick, chat, block-break and server-lifecycle events. Each level's server tick first advances
 * every running event in the four static event maps, then, if none is running and the shared
 * GhostPigGlobalEventLock is not active, tries at most one new timer-driven event per tick. The
 * prayer circle, moss cross and abnormal player each fire at most once per level until the server
 * stops. The nested ExtraEvent subclasses own the entities they spawn by UUID and discard them in
 * cleanup when their tick reports completion. All state is static, and onServerStopped clears it,
 * so nothing carries over between server runs.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.AbnormalPlayerEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;
import com.evtenia.ghostpig.common.item.GhostCameraItem;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlocks;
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
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigExtraEvents {
    /**
     * Delay before retrying a spawn that had eligible players but failed: 8 * 50 = 400 ticks,
     * which is 20 seconds at 20 ticks per second.
     */
    private static final long RETRY_INTERVAL = 8 * 50;
    private static final long DAY_START = 0L;
    private static final long DAY_END = 12000L;
    private static final long NIGHT_START = 13000L;
    private static final long NIGHT_END = 23000L;
    /**
     * The prayer circle can first be attempted 8000 ticks (400 seconds) after this level's timers
     * are created.
     */
    private static final long PRAYER_DELAY = 8000L;
    /**
     * The abnormal player can first be attempted 60000 ticks (3000 seconds) after this level's
     * timers are created.
     */
    private static final long ABNORMAL_PLAYER_DELAY = 60000L;
    /**
     * The dance lasts 120 * 20 = 2400 ticks, which is two minutes.
     */
    private static final int DANCE_TICKS = 120 * 20;
    private static final String DANCE_CODE = "dance";
    private static final String PRAYER_CODE = "pray";
    private static final String MOSS_CODE = "moss";
    private static final String PLAYER_PIG_HEAD_CODE = "302024";

    /**
     * One ExtraTimers per level key, created lazily and cleared when the server stops, so the
     * once-only triggers reset on every server start.
     */
    private static final Map<ResourceKey<Level>, ExtraTimers> TIMERS = new HashMap<>();
    /**
     * The dance, prayer and moss maps are keyed by the owning player's UUID, so each player has at
     * most one of each kind running.
     */
    private static final Map<UUID, DanceEvent> DANCES = new HashMap<>();
    private static final Map<UUID, PrayerCircleEvent> PRAYERS = new HashMap<>();
    private static final Map<UUID, MossCrossEvent> MOSS_CROSSES = new HashMap<>();
    /**
     * Keyed by the chasing pig's UUID rather than a player's, so several block-break chases can
     * run at once.
     */
    private static final Map<UUID, MossCrossBlockChase> MOSS_CROSS_BLOCK_CHASES = new HashMap<>();
    /**
     * Maps a player's UUID to the UUID of the abnormal player bound to them; activeAbnormalPlayer
     * refreshes or drops entries.
     */
    private static final Map<UUID, UUID> ABNORMAL_PLAYERS = new HashMap<>();
    /**
     * Holds the day index on which the decline sound last played in each level, so it plays once
     * per qualifying day.
     */
    private static final Map<ResourceKey<Level>, Long> DECLINE_PLAYED_DAYS = new HashMap<>();

    private GhostPigExtraEvents() {
    }

    /**
     * Runs before onServerStopped clears the maps, so each event can still find its entities in
     * its own level and discard them.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (ServerLevel level : event.getServer().m_129785_()) {
            for (DanceEvent dance : DANCES.values()) {
                if (dance.dimension == level.m_46472_()) {
                    dance.cleanup(level);
                }
            }
            for (PrayerCircleEvent prayer : PRAYERS.values()) {
                if (prayer.dimension == level.m_46472_()) {
                    prayer.cleanup(level);
                }
            }
            for (MossCrossEvent moss : MOSS_CROSSES.values()) {
                if (moss.dimension == level.m_46472_()) {
                    moss.cleanup(level);
                }
            }
            // A chase is cleaned up only when its pig still resolves in this level; a chase whose
            // pig is already gone needs no discard.
            for (MossCrossBlockChase chase : MOSS_CROSS_BLOCK_CHASES.values()) {
                AbnormalPigEntity big = chase.dimension == level.m_46472_() ? chase.bigPig(level) : null;
                if (big != null) {
                    chase.cleanup(level, big);
                }
            }
        }
    }

    /**
     * Drops all per-run state; events are not persisted, so a running ritual simply ends with the
     * server.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        TIMERS.clear();
        DANCES.clear();
        PRAYERS.clear();
        MOSS_CROSSES.clear();
        MOSS_CROSS_BLOCK_CHASES.clear();
        ABNORMAL_PLAYERS.clear();
        DECLINE_PLAYED_DAYS.clear();
    }

    /**
     * Only the END phase is handled, so events see the world after that tick's entity updates.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // For every level, running events are ticked before any new event is considered. A new
        // event is tried only when no event runs in that level and the lock is free.
        for (ServerLevel level : event.getServer().m_129785_()) {
            long gameTime = level.m_46467_();
            tickDayFourDecline(level);
            tickMap(level, DANCES);
            tickMap(level, PRAYERS);
            tickMap(level, MOSS_CROSSES);
            tickMap(level, MOSS_CROSS_BLOCK_CHASES);

            // Re-started on every tick that any extra event exists in this level, so new spawns
            // stay blocked for as long as one runs.
            if (hasActiveExtraEvent(level)) {
                GhostPigGlobalEventLock.start(level, "extra_event", 40L);
            }
            // Also skips new spawns while other code holds the lock; running events were already
            // ticked above.
            if (GhostPigGlobalEventLock.isActive(level)) {
                continue;
            }

            // Timers are created here on the first unlocked tick, or earlier by describeTimer, so
            // the prayer and abnormal-player delays count from that moment.
            ExtraTimers timers = TIMERS.computeIfAbsent(level.m_46472_(), id -> ExtraTimers.create(gameTime));
            // A day index of 0 is the first day, so day >= 1 below allows the moss cross from the
            // second day on.
            long day = level.m_46468_() / 24000L;

            // Tries each eligible player in turn and stops at the first successful spawn. Players
            // for whom m_7500_ or m_5833_ is true are skipped, as are those who already own a
            // prayer circle.
            if (!timers.prayerTriggered && isDay(level) && gameTime >= timers.nextPrayerRetryTick) {
                boolean attempted = false;
                boolean spawned = false;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_7500_() || player.m_5833_() || PRAYERS.containsKey(player.m_20148_())) {
                        continue;
                    }
                    attempted = true;
                    if (spawnPrayerCircleNear(level, player)) {
                        timers.prayerTriggered = true;
                        spawned = true;
                        break;
                    }
                }
                // The retry is pushed back only when some player was actually tried. With no
                // eligible players the old tick stays, and the attempt repeats on the next tick.
                if (attempted && !spawned) {
                    timers.nextPrayerRetryTick = gameTime + RETRY_INTERVAL;
                }
                // A successful spawn ends this level's tick, so one tick never starts two events.
                if (spawned) {
                    continue;
                }
            }

            // The moss timer starts at the creation tick with no added delay, so the only gates
            // are the day index, the night window and the retry tick.
            if (!timers.mossTriggered && day >= 1L && isNight(level) && gameTime >= timers.nextMossRetryTick) {
                boolean attempted = false;
                boolean spawned = false;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_7500_() || player.m_5833_() || MOSS_CROSSES.containsKey(player.m_20148_())) {
                        continue;
                    }
                    attempted = true;
                    if (spawnMossCrossNear(level, player)) {
                        timers.mossTriggered = true;
                        spawned = true;
                        break;
                    }
                }
                if (attempted && !spawned) {
                    timers.nextMossRetryTick = gameTime + RETRY_INTERVAL;
                }
                if (spawned) {
                    continue;
                }
            }

            // Unlike the two rituals, this one has no time-of-day window and no check for an
            // existing entry, because its triggered flag already limits it to one spawn per level.
            if (!timers.abnormalPlayerTriggered && gameTime >= timers.nextAbnormalPlayerRetryTick) {
                boolean attempted = false;
                boolean spawned = false;
                for (ServerPlayer player : level.m_6907_()) {
                    if (player.m_7500_() || player.m_5833_()) {
                        continue;
                    }
                    attempted = true;
                    if (spawnAbnormalPlayerNear(level, player)) {
                        timers.abnormalPlayerTriggered = true;
                        spawned = true;
                        break;
                    }
                }
                if (attempted && !spawned) {
                    timers.nextAbnormalPlayerRetryTick = gameTime + RETRY_INTERVAL;
                }
            }
        }
    }

    /**
     * Short-circuits at the first map that holds an event in this level.
     */
    private static boolean hasActiveExtraEvent(ServerLevel level) {
        return hasEventInLevel(level, DANCES)
                || hasEventInLevel(level, PRAYERS)
                || hasEventInLevel(level, MOSS_CROSSES)
                || hasEventInLevel(level, MOSS_CROSS_BLOCK_CHASES);
    }

    /**
     * A linear scan that matches events by the level key stored when they were created.
     */
    private static <T extends ExtraEvent> boolean hasEventInLevel(ServerLevel level, Map<UUID, T> events) {
        for (T event : events.values()) {
            if (event.dimension == level.m_46472_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances only the events that belong to this level. Events are removed through the iterator
     * so the map can shrink while it is being walked without a ConcurrentModificationException.
     */
    private static <T extends ExtraEvent> void tickMap(ServerLevel level, Map<UUID, T> events) {
        Iterator<Map.Entry<UUID, T>> iterator = events.entrySet().iterator();
        while (iterator.hasNext()) {
            T ritual = iterator.next().getValue();
            if (ritual.dimension != level.m_46472_()) {
                continue;
            }
            // A true result means the event has already cleaned up its entities, so only the map
            // entry is left to remove.
            if (ritual.tick(level)) {
                iterator.remove();
            }
        }
    }

    /**
     * Matches the whole trimmed, lower-cased message against each code. For example, "  Dance "
     * becomes "dance", so surrounding spaces and case do not matter.
     */
    @SubscribeEvent
    public static void onSecretChat(ServerChatEvent event) {
        String text = event.getRawText().trim().toLowerCase(Locale.ROOT);
        ServerPlayer player = event.getPlayer();

        // The dance code always hides the message, even when the dance cannot start.
        if (DANCE_CODE.equals(text)) {
            event.setCanceled(true);
            GhostPigEasterEggData data = GhostPigEasterEggData.get(player.m_284548_());
            // The dance needs dance unlocks in the saved easter-egg data and no dance already
            // running for this player. The advancement is granted only the first time the egg is
            // claimed.
            if (data.hasDanceUnlocks() && !DANCES.containsKey(player.m_20148_())) {
                spawnDanceEasterEgg(player.m_284548_(), player);
                if (!data.isDanceEggClaimed()) {
                    data.claimDanceEgg();
                    award(player, "easter_egg/dance");
                }
                player.m_5661_(Component.m_237113_("EASTER EGG 6").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
            }
            return;
        }

        // The prayer and moss codes hide the message only when the player owns that ritual and it
        // is still in its waiting state; otherwise the text is posted as normal chat.
        if (PRAYER_CODE.equals(text)) {
            PrayerCircleEvent prayer = PRAYERS.get(player.m_20148_());
            if (prayer != null && prayer.startEasterEgg(player)) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("EASTER EGG 7").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
            }
            return;
        }

        if (MOSS_CODE.equals(text)) {
            MossCrossEvent moss = MOSS_CROSSES.get(player.m_20148_());
            if (moss != null && moss.startEasterEgg(player)) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("EASTER EGG 8").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
            }
            return;
        }

        // The numeric code is always hidden. The message is sent only if a bound abnormal player
        // accepts the head easter egg.
        if (PLAYER_PIG_HEAD_CODE.equals(text)) {
            event.setCanceled(true);
            if (startPlayerPigHeadEasterEgg(player)) {
                player.m_5661_(Component.m_237113_("EASTER EGG").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD), false);
            }
        }
    }

    /**
     * Only breaks of the abnormal pig cross block in a server level are handled.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !event.getState().m_60713_(ModBlocks.ABNORMAL_PIG_CROSS_BLOCK.get())) {
            return;
        }
        // The breaker may not be a ServerPlayer; null is passed on, and both trigger and the chase
        // then spawn a pig with no bound target.
        ServerPlayer player = event.getPlayer() instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        // The first moss cross at this exact position in this level whose trigger succeeds claims
        // the break. A cross that is past its waiting state, or whose big pig failed to spawn,
        // does not claim it.
        for (MossCrossEvent cross : MOSS_CROSSES.values()) {
            if (cross.dimension == level.m_46472_() && cross.blockPos.equals(event.getPos()) && cross.trigger(level, player)) {
                return;
            }
        }
        // A cross block broken outside its ritual still releases a chasing pig.
        spawnMossCrossBlockChase(level, event.getPos(), player);
    }

    /**
     * These names are listed for callers; describeTimer also accepts further aliases for each
     * timer.
     */
    public static Iterable<String> timerNames() {
        return List.of("prayer_circle", "moss_cross", "abnormal_player", "player_pig");
    }

    /**
     * Returns a readable countdown for one timer, or null when the name matches no alias. Calling
     * it creates the level's timers if they do not exist yet.
     */
    @Nullable
    public static String describeTimer(ServerPlayer player, String name) {
        ExtraTimers timers = TIMERS.computeIfAbsent(player.m_284548_().m_46472_(), id -> ExtraTimers.create(player.m_284548_().m_46467_()));
        String normalized = name.toLowerCase(Locale.ROOT);
        if (normalized.equals("prayer") || normalized.equals("prayer_circle") || normalized.equals("ghostpig_prayer")) {
            return timers.prayerTriggered ? "Ghostpig timer prayer_circle: already triggered" : "Ghostpig timer prayer_circle: " + secondsUntilPrayer(player.m_284548_(), timers) + "s remaining";
        }
        if (normalized.equals("moss") || normalized.equals("moss_cross") || normalized.equals("cross_block")) {
            // The moss countdown ignores the retry tick and reports time until the second night's
            // window, or the next one.
            return timers.mossTriggered ? "Ghostpig timer moss_cross: already triggered" : "Ghostpig timer moss_cross: " + secondsUntilDayTwoNight(player.m_284548_()) + "s remaining";
        }
        if (normalized.equals("abnormal_player") || normalized.equals("player_pig") || normalized.equals("abnormal_pig_player")) {
            return timers.abnormalPlayerTriggered ? "Ghostpig timer abnormal_player: already triggered" : "Ghostpig timer abnormal_player: " + secondsUntilAbnormalPlayer(player.m_284548_(), timers) + "s remaining";
        }
        return null;
    }

    /**
     * The prayer circle is checked before the moss cross. The first that accepts the photo queues
     * a labelled photo and returns true; false means neither ritual used it.
     */
    public static boolean handleCameraPhoto(ServerPlayer player, ItemStack camera) {
        PrayerCircleEvent prayer = PRAYERS.get(player.m_20148_());
        if (prayer != null && prayer.handlePhoto(player)) {
            GhostCameraPhotoStore.queuePhoto(player, "Praying Circle");
            return true;
        }
        MossCrossEvent moss = MOSS_CROSSES.get(player.m_20148_());
        if (moss != null && moss.handlePhoto(player, camera)) {
            GhostCameraPhotoStore.queuePhoto(player, "Moss Cross");
            return true;
        }
        return false;
    }

    /**
     * The dance is anchored at the player's current position. It is registered and given a
     * 1200-tick lock only when DanceEvent.spawn reports enough entities.
     */
    public static boolean spawnDanceEasterEgg(ServerLevel level, ServerPlayer player) {
        DanceEvent dance = new DanceEvent(player.m_20148_(), player.m_20183_(), level.m_46472_(), player.m_20182_());
        if (!dance.spawn(level, player)) {
            return false;
        }
        DANCES.put(player.m_20148_(), dance);
        GhostPigGlobalEventLock.start(level, "dance", 1200L);
        return true;
    }

    /**
     * Looks for a clear, visible surface spot about 30 blocks ahead of the player; with no spot,
     * or too few spawned entities, nothing is registered.
     */
    public static boolean spawnPrayerCircleNear(ServerLevel level, ServerPlayer player) {
        BlockPos center = findSurfaceCenter(level, player, 30.0D);
        if (center == null) {
            return false;
        }
        PrayerCircleEvent event = new PrayerCircleEvent(player.m_20148_(), center, level.m_46472_());
        if (!event.spawn(level, player)) {
            return false;
        }
        PRAYERS.put(player.m_20148_(), event);
        GhostPigGlobalEventLock.start(level, "prayer_circle", 900L);
        return true;
    }

    /**
     * front is derived from the player's yaw and passed to both the site search and the event, so
     * the cross's special block and arms match the spot that was checked.
     */
    public static boolean spawnMossCrossNear(ServerLevel level, ServerPlayer player) {
        Direction front = Direction.m_122364_(player.m_146908_()).m_122424_();
        BlockPos center = findMossCrossCenter(level, player, 30.0D, front);
        if (center == null) {
            return false;
        }
        MossCrossEvent event = new MossCrossEvent(player.m_20148_(), center, level.m_46472_(), front);
        if (!event.spawn(level, player)) {
            return false;
        }
        MOSS_CROSSES.put(player.m_20148_(), event);
        GhostPigGlobalEventLock.start(level, "moss_cross", 1200L);
        return true;
    }

    /**
     * Spawns the same big pig as MossCrossEvent.trigger, one block above the broken block's
     * position, with a 500-tick lock.
     */
    private static boolean spawnMossCrossBlockChase(ServerLevel level, BlockPos blockPos, @Nullable ServerPlayer player) {
        AbnormalPigEntity big = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
        if (big == null) {
            return false;
        }
        Vec3 spawn = Vec3.m_82512_(blockPos);
        big.m_7678_(spawn.f_82479_, blockPos.m_123342_() + 1.0D, spawn.f_82481_, player == null ? 0.0F : player.m_146908_(), 0.0F);
        big.m_6518_(level, level.m_6436_(big.m_20183_()), MobSpawnType.EVENT, null, null);
        if (player != null) {
            big.bindTarget(player);
            face(big, player.m_20182_());
        }
        big.setRitualBig(true);
        big.setRitualControlled(true, true);
        big.m_274367_(1.5F);
        level.m_7967_(big);
        // With no breaker a random UUID is stored, which no online player matches, so each tick of
        // the chase falls back to the nearest player.
        UUID targetId = player == null ? UUID.randomUUID() : player.m_20148_();
        MOSS_CROSS_BLOCK_CHASES.put(big.m_20148_(), new MossCrossBlockChase(targetId, blockPos, level.m_46472_(), big.m_20148_()));
        ModNetworking.sendGlobalSound(level, ModSounds.ABNORMAL_PIG_CHASE_1.get(), 1.45F, 1.0F);
        GhostPigGlobalEventLock.start(level, "moss_cross_chase", 500L);
        return true;
    }

    /**
     * Spawns a single abnormal player about 20 blocks ahead of the player and binds it to them.
     */
    public static boolean spawnAbnormalPlayerNear(ServerLevel level, ServerPlayer player) {
        BlockPos center = findSurfaceCenter(level, player, 20.0D);
        if (center == null) {
            return false;
        }

        AbnormalPlayerEntity abnormal = ModEntities.ABNORMAL_PLAYER.get().m_20615_(level);
        if (abnormal == null) {
            return false;
        }
        // The yaw is the player's plus 180 degrees, so the entity placed ahead of the player
        // starts facing back toward them.
        abnormal.m_7678_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        abnormal.m_6518_(level, level.m_6436_(abnormal.m_20183_()), MobSpawnType.EVENT, null, null);
        abnormal.bindTarget(player);
        level.m_7967_(abnormal);
        ABNORMAL_PLAYERS.put(player.m_20148_(), abnormal.m_20148_());
        GhostPigGlobalEventLock.start(level, "abnormal_player", 200L);
        return true;
    }

    /**
     * The egg is claimed in the saved data, and the advancement granted, only when the bound
     * abnormal player accepts startHeadEasterEgg.
     */
    private static boolean startPlayerPigHeadEasterEgg(ServerPlayer player) {
        AbnormalPlayerEntity abnormal = activeAbnormalPlayer(player.m_284548_(), player);
        if (abnormal != null && abnormal.startHeadEasterEgg(player)) {
            GhostPigEasterEggData.get(player.m_284548_()).claimPlayerPigHeadEgg();
            award(player, "easter_egg/player_pig_head");
            player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.EASTER_EGG_1.get(), SoundSource.HOSTILE, 1.0F, 0.75F);
            return true;
        }
        return false;
    }

    /**
     * Prefers the cached entity. If it is missing, not of this type, or m_6084_ is false, the
     * cache entry is dropped and a nearby entity whose synced target is this player is searched
     * instead.
     */
    @Nullable
    private static AbnormalPlayerEntity activeAbnormalPlayer(ServerLevel level, ServerPlayer player) {
        UUID entityId = ABNORMAL_PLAYERS.get(player.m_20148_());
        Entity mapped = entityId == null ? null : level.m_8791_(entityId);
        if (mapped instanceof AbnormalPlayerEntity abnormal && abnormal.m_6084_()) {
            return abnormal;
        }
        ABNORMAL_PLAYERS.remove(player.m_20148_());
        // Fall back to a nearby abnormal player bound to this player.
        for (AbnormalPlayerEntity abnormal : level.m_142425_(ModEntities.ABNORMAL_PLAYER.get(), player.m_20191_().m_82400_(48.0D),
                entity -> player.m_20148_().equals(entity.getSyncedTargetUuid()))) {
            // The first match is cached again, so later lookups skip the area search.
            ABNORMAL_PLAYERS.put(player.m_20148_(), abnormal.m_20148_());
            return abnormal;
        }
        return null;
    }

    /**
     * Uses the time of day modulo 24000. For example, 30000 gives 6000, which lies in [0, 12000)
     * and so counts as day.
     */
    private static boolean isDay(ServerLevel level) {
        long dayTime = Math.floorMod(level.m_46468_(), 24000L);
        return dayTime >= DAY_START && dayTime < DAY_END;
    }

    /**
     * Night is [13000, 23000) of the 24000-tick cycle, so the ticks from 12000 to 13000 and from
     * 23000 to 24000 are neither day nor night.
     */
    private static boolean isNight(ServerLevel level) {
        long dayTime = Math.floorMod(level.m_46468_(), 24000L);
        return dayTime >= NIGHT_START && dayTime < NIGHT_END;
    }

    /**
     * Plays the global decline sound once, during the day window of day index 3, the fourth day.
     * floorDiv keeps negative times from landing on day 3.
     */
    private static void tickDayFourDecline(ServerLevel level) {
        long dayIndex = Math.floorDiv(level.m_46468_(), 24000L);
        if (dayIndex != 3L || !isDay(level)) {
            return;
        }
        Long playedDay = DECLINE_PLAYED_DAYS.get(level.m_46472_());
        if (playedDay != null && playedDay.longValue() == dayIndex) {
            return;
        }
        DECLINE_PLAYED_DAYS.put(level.m_46472_(), dayIndex);
        ModNetworking.sendGlobalSound(level, ModSounds.DECLINE.get(), 0.72F, 1.0F);
    }

    /**
     * Probes up to 13 columns: the point straight ahead at the given distance, then steps of 3, 6,
     * 9 and 12. Each step tries both perpendicular sides and the point that much farther ahead.
     * The first column whose top surface is clear and visible from the player wins.
     */
    @Nullable
    private static BlockPos findSurfaceCenter(ServerLevel level, ServerPlayer player, double distance) {
        Vec3 forward = horizontalLook(player);
        // Rotating the flat forward vector (x, 0, z) to (-z, 0, x) gives a horizontal
        // perpendicular of the same length.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        for (int step = 0; step <= 12; step += 3) {
            Vec3[] offsets = step == 0
                    ? new Vec3[]{player.m_20182_().m_82549_(forward.m_82490_(distance))}
                    : new Vec3[]{
                    player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(step))),
                    player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(-step))),
                    player.m_20182_().m_82549_(forward.m_82490_(distance + step))
            };
            for (Vec3 offset : offsets) {
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(offset));
                if (isClear(level, surface) && hasLineOfSight(level, surface, player)) {
                    return surface;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same probing pattern as findSurfaceCenter, but with steps up to 18, so up to 19
     * columns, and the larger footprint test needed by the cross.
     */
    @Nullable
    private static BlockPos findMossCrossCenter(ServerLevel level, ServerPlayer player, double distance, Direction front) {
        Vec3 forward = horizontalLook(player);
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        for (int step = 0; step <= 18; step += 3) {
            Vec3[] offsets = step == 0
                    ? new Vec3[]{player.m_20182_().m_82549_(forward.m_82490_(distance))}
                    : new Vec3[]{
                    player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(step))),
                    player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(-step))),
                    player.m_20182_().m_82549_(forward.m_82490_(distance + step))
            };
            for (Vec3 offset : offsets) {
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(offset));
                if (isMossCrossClear(level, surface, front) && hasLineOfSight(level, surface, player)) {
                    return surface;
                }
            }
        }
        return null;
    }

    /**
     * A spot is usable when it passes the m_6857_ check, it and the block above are air, and the
     * block below has a sturdy top face.
     */
    private static boolean isClear(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61937_(pos)
                && level.m_46859_(pos)
                && level.m_46859_(pos.m_7494_())
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    /**
     * Checks every position placeCross will fill: the four-block column, the two arms at height 2,
     * and the special block one step toward front with headroom and sturdy support. Four block
     * types are also refused as the ground under the center.
     */
    private static boolean isMossCrossClear(ServerLevel level, BlockPos pos, Direction front) {
        BlockState below = level.m_8055_(pos.m_7495_());
        Direction right = front.m_122427_();
        BlockPos specialBlock = pos.m_121945_(front);
        return isClear(level, pos)
                && level.m_46859_(pos.m_6630_(2))
                && level.m_46859_(pos.m_6630_(3))
                && level.m_46859_(pos.m_6630_(2).m_121945_(right))
                && level.m_46859_(pos.m_6630_(2).m_121945_(right.m_122424_()))
                && level.m_6857_().m_61937_(specialBlock)
                && level.m_46859_(specialBlock)
                && level.m_46859_(specialBlock.m_7494_())
                && level.m_8055_(specialBlock.m_7495_()).m_60783_(level, specialBlock.m_7495_(), Direction.UP)
                && !below.m_60713_(Blocks.f_50126_)
                && !below.m_60713_(Blocks.f_50354_)
                && !below.m_60713_(Blocks.f_50568_)
                && !below.m_60713_(Blocks.f_50449_);
    }

    /**
     * Casts from one block above the candidate's center toward the player, using block colliders
     * and ignoring fluids.
     */
    private static boolean hasLineOfSight(ServerLevel level, BlockPos pos, ServerPlayer player) {
        Vec3 start = Vec3.m_82512_(pos).m_82520_(0.0D, 1.0D, 0.0D);
        Vec3 end = player.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Still counts as visible when the ray stops on a block within 4.0 of the player's block
        // position, so blocks right next to the player do not veto a spot.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().m_123331_(player.m_20183_()) < 4.0D;
    }

    /**
     * When the flattened vector is nearly zero, as when the player looks straight up or down, it
     * is rebuilt from yaw alone so the result is always a usable unit direction.
     */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        if (look.m_82556_() < 0.001D) {
            look = Vec3.m_82498_(0.0F, player.m_146908_());
            look = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        return look.m_82541_();
    }

    /**
     * Needs the entity within range, the aim within an angle of the entity's mid-height and a
     * sight check. A dot of 0.90 means within about 25.8 degrees, and 0.94 within about 19.9
     * degrees.
     */
    private static boolean lookingAt(ServerPlayer player, Entity entity, double dot, double range) {
        if (player.m_20280_(entity) > range * range) {
            return false;
        }
        Vec3 toEntity = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(player.m_146892_());
        return toEntity.m_82556_() > 0.001D
                && player.m_20154_().m_82541_().m_82526_(toEntity.m_82541_()) >= dot
                && player.m_142582_(entity);
    }

    /**
     * Sets yaw, head yaw and body yaw together on living entities so all three agree. Targets
     * almost straight above or below are ignored.
     */
    private static void face(Entity entity, Vec3 target) {
        double dx = target.f_82479_ - entity.m_20185_();
        double dz = target.f_82481_ - entity.m_20189_();
        if (dx * dx + dz * dz < 0.001D) {
            return;
        }
        // For a target due +z, with dz = 1 and dx = 0, atan2 gives 90 degrees, and subtracting 90
        // gives yaw 0.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        entity.m_146922_(yaw);
        if (entity instanceof LivingEntity living) {
            living.m_5616_(yaw);
            living.f_20883_ = yaw;
        }
    }

    /**
     * Zeroes the player's motion every tick and moves them back to the anchor once they drift more
     * than 0.03 blocks, since 0.0009 is 0.03 squared.
     */
    private static void freezePlayer(ServerPlayer player, Vec3 anchor) {
        player.m_20256_(Vec3.f_82478_);
        if (player.m_20238_(anchor) > 0.0009D) {
            player.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        }
        player.f_19789_ = 0.0F;
    }

    /**
     * Grants the "unlocked" criterion of a mod advancement. An id that resolves to no advancement
     * is skipped.
     */
    private static void award(ServerPlayer player, String path) {
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(GhostPigMod.id(path));
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "unlocked");
        }
    }

    /**
     * Seconds are rounded up: 41 ticks left gives (41 + 19) / 20 = 3. After the retry delay it is
     * 0 during the day.
     */
    private static long secondsUntilPrayer(ServerLevel level, ExtraTimers timers) {
        long delayTicks = Math.max(0L, timers.nextPrayerRetryTick - level.m_46467_());
        if (delayTicks > 0L) {
            return (delayTicks + 19L) / 20L;
        }
        if (isDay(level)) {
            return 0L;
        }
        // Outside the day window it counts to the next day start. At time 15000, (24000 - 15000 +
        // 19) / 20 = 450 seconds.
        long dayTime = Math.floorMod(level.m_46468_(), 24_000L);
        long ticks = Math.max(0L, (24_000L - dayTime + 19L) / 20L);
        return ticks;
    }

    /**
     * Target 37000 is time 13000 of day index 1, the first night the moss cross may use. At 30000
     * this gives 7000 ticks, so 350 seconds.
     */
    private static long secondsUntilDayTwoNight(ServerLevel level) {
        long dayTime = level.m_46468_();
        long target = 37_000L;
        long ticks;
        if (dayTime < target) {
            ticks = target - dayTime;
        } else if (isNight(level)) {
            ticks = 0L;
        } else {
            // Past the target and outside the night window, it counts to 13000 of the current or
            // next day. At 50000: 48000 + 13000 = 61000, giving 550 seconds. At 71500 the same
            // day's 61000 has passed, so 85000 is used.
            long nextNight = (dayTime / 24_000L) * 24_000L + 13_000L;
            if (nextNight <= dayTime) {
                nextNight += 24_000L;
            }
            ticks = nextNight - dayTime;
        }
        return Math.max(0L, (ticks + 19L) / 20L);
    }

    /**
     * Counts down the retry tick only, rounded up to whole seconds, and reaches 0 once the attempt
     * is due.
     */
    private static long secondsUntilAbnormalPlayer(ServerLevel level, ExtraTimers timers) {
        long ticks = Math.max(0L, timers.nextAbnormalPlayerRetryTick - level.m_46467_());
        return (ticks + 19L) / 20L;
    }

    /**
     * Per-level schedule: each *RetryTick is the earliest game tick for the next attempt, and each
     * *Triggered flag stops that event once it has spawned.
     */
    private static final class ExtraTimers {
        private long nextPrayerRetryTick;
        private long nextMossRetryTick;
        private long nextAbnormalPlayerRetryTick;
        private boolean prayerTriggered;
        private boolean mossTriggered;
        private boolean abnormalPlayerTriggered;

        private static ExtraTimers create(long gameTime) {
            ExtraTimers timers = new ExtraTimers();
            timers.nextPrayerRetryTick = gameTime + PRAYER_DELAY;
            timers.nextMossRetryTick = gameTime;
            timers.nextAbnormalPlayerRetryTick = gameTime + ABNORMAL_PLAYER_DELAY;
            return timers;
        }
    }

    /**
     * Base class for events ticked by tickMap. tick returns true once the event has finished and
     * cleaned up, and ticks counts the ticks spent in the current state.
     */
    private static abstract class ExtraEvent {
        protected final UUID playerId;
        protected final BlockPos center;
        protected final ResourceKey<Level> dimension;
        protected int ticks;

        private ExtraEvent(UUID playerId, BlockPos center, ResourceKey<Level> dimension) {
            this.playerId = playerId;
            this.center = center;
            this.dimension = dimension;
        }

        abstract boolean tick(ServerLevel level);
    }

    /**
     * The dance holds the player at the anchor while a stalker ghost stands on them and the pigs
     * orbit at radius 4. It ends after DANCE_TICKS ticks or when the player goes offline.
     */
    private static final class DanceEvent extends ExtraEvent {
        private final Vec3 anchor;
        private final List<UUID> pigIds = new ArrayList<>();
        @Nullable
        private UUID ghostId;

        private DanceEvent(UUID playerId, BlockPos center, ResourceKey<Level> dimension, Vec3 anchor) {
            super(playerId, center, dimension);
            this.anchor = anchor;
        }

        /**
         * Spawns one stalker ghost on the player and eight pigs evenly spaced, 45 degrees apart,
         * at radius 4.
         */
        private boolean spawn(ServerLevel level, ServerPlayer player) {
            GhostPigEntity ghost = ModEntities.GHOST_PIG_STALKER.get().m_20615_(level);
            if (ghost != null) {
                ghost.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
                ghost.m_6518_(level, level.m_6436_(ghost.m_20183_()), MobSpawnType.EVENT, null, null);
                ghost.setGhostPigVariant(GhostPigVariant.STALKER);
                ghost.setRitualDancePhase(0);
                level.m_7967_(ghost);
                ghostId = ghost.m_20148_();
            }

            for (int i = 0; i < 8; i++) {
                double angle = (Math.PI * 2.0D) * i / 8.0D;
                AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
                if (pig != null) {
                    pig.m_7678_(player.m_20185_() + Math.cos(angle) * 4.0D, player.m_20186_(), player.m_20189_() + Math.sin(angle) * 4.0D, player.m_146908_(), 0.0F);
                    pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
                    pig.bindTarget(player);
                    pig.setRitualDancePhase(0);
                    level.m_7967_(pig);
                    pigIds.add(pig.m_20148_());
                }
            }

            ModNetworking.sendGlobalSound(level, ModSounds.EASTER_EGG_6.get(), 1.35F, 1.0F);
            // Success needs the ghost and at least 6 of the 8 pigs.
            return ghostId != null && pigIds.size() >= 6;
        }

        /**
         * The ghost is pinned to the anchor and the pigs are re-placed each tick rather than moved
         * by AI, so the formation cannot drift.
         */
        @Override
        boolean tick(ServerLevel level) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) {
                cleanup(level);
                return true;
            }

            ticks++;
            freezePlayer(player, anchor);
            // Phase 0 lasts 52 ticks, then cycles 1, 2, 3 every 48 ticks. For example, tick 52
            // gives 1 + 1 = 2, tick 96 gives 3 and tick 144 gives 1. The ghost caps the phase at
            // 2.
            int phase = ticks < 52 ? 0 : 1 + ((ticks / 48) % 3);
            GhostPigEntity ghost = ghost(level);
            if (ghost != null) {
                ghost.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                ghost.m_20256_(Vec3.f_82478_);
                ghost.setRitualDancePhase(Math.min(2, phase));
                face(ghost, player.m_146892_());
            }

            // Pigs circle the frozen player while dancing.
            int i = 0;
            for (AbnormalPigEntity pig : pigs(level)) {
                // Adds 0.015 radians per tick, so the ring makes a full turn about every 419
                // ticks, roughly 21 seconds. Gaps are spread over the pig count recorded at spawn.
                double angle = (Math.PI * 2.0D) * i++ / Math.max(1, pigIds.size()) + ticks * 0.015D;
                pig.m_6034_(anchor.f_82479_ + Math.cos(angle) * 4.0D, anchor.f_82480_, anchor.f_82481_ + Math.sin(angle) * 4.0D);
                pig.m_20256_(Vec3.f_82478_);
                pig.setRitualDancePhase(phase);
                face(pig, player.m_146892_());
            }

            if (ticks >= DANCE_TICKS) {
                cleanup(level);
                return true;
            }
            return false;
        }

        /**
         * Resolves the stored UUIDs each call, skipping ids that no longer resolve, are not
         * AbnormalPigEntity, or fail m_6084_.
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
        private GhostPigEntity ghost(ServerLevel level) {
            Entity entity = ghostId == null ? null : level.m_8791_(ghostId);
            return entity instanceof GhostPigEntity ghost ? ghost : null;
        }

        /**
         * The ghost's ritual dance state is cleared before the ghost is discarded; the pigs are
         * simply discarded.
         */
        private void cleanup(ServerLevel level) {
            GhostPigEntity ghost = ghost(level);
            if (ghost != null) {
                ghost.clearRitualDance();
                ghost.m_146870_();
            }
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.m_146870_();
            }
        }
    }

    /**
     * The prayer circle places a still stalker ghost at the center with 20 praying pigs at radius
     * 7 facing it. It waits until the player comes near, takes a photo, or enters the chat code.
     */
    private static final class PrayerCircleEvent extends ExtraEvent {
        private final List<UUID> pigIds = new ArrayList<>();
        @Nullable
        private UUID ghostId;
        /**
         * state 0 waits with ambient sounds, 1 is the attack after a trigger, and 2 is the chat
         * easter egg.
         */
        private int state;
        private int soundTicks;
        private int talkTicks;

        private PrayerCircleEvent(UUID playerId, BlockPos center, ResourceKey<Level> dimension) {
            super(playerId, center, dimension);
        }

        private boolean spawn(ServerLevel level, ServerPlayer player) {
            GhostPigEntity ghost = ModEntities.GHOST_PIG_STALKER.get().m_20615_(level);
            if (ghost != null) {
                ghost.m_7678_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
                ghost.m_6518_(level, level.m_6436_(ghost.m_20183_()), MobSpawnType.EVENT, null, null);
                ghost.setGhostPigVariant(GhostPigVariant.STALKER);
                ghost.m_21557_(true);
                level.m_7967_(ghost);
                ghostId = ghost.m_20148_();
            }

            for (int i = 0; i < 20; i++) {
                double angle = (Math.PI * 2.0D) * i / 20.0D;
                AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
                if (pig != null) {
                    pig.m_7678_(center.m_123341_() + 0.5D + Math.cos(angle) * 7.0D, center.m_123342_(), center.m_123343_() + 0.5D + Math.sin(angle) * 7.0D, player.m_146908_(), 0.0F);
                    pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
                    pig.bindTarget(player);
                    pig.setRitualPraying(true);
                    level.m_7967_(pig);
                    pigIds.add(pig.m_20148_());
                }
            }
            playAmbient(level);
            // Success needs the ghost and at least 12 of the 20 pigs.
            return ghostId != null && pigIds.size() >= 12;
        }

        @Override
        boolean tick(ServerLevel level) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) {
                cleanup(level);
                return true;
            }
            ticks++;

            // In state 0 both sound countdowns run every tick. Coming within 15 blocks (225
            // squared) of the center starts the attack.
            if (state == 0) {
                if (--soundTicks <= 0) {
                    playAmbient(level);
                }
                if (--talkTicks <= 0) {
                    playPrayerTalk(level);
                }
                holdPrayer(level, player);
                if (player.m_20238_(Vec3.m_82512_(center)) <= 15.0D * 15.0D) {
                    trigger(level, player);
                }
            } else if (state == 1) {
                // The attack lasts 200 ticks (10 seconds), and the easter-egg hold lasts 120
                // ticks, measured from the state change that reset ticks.
                attack(level, player);
                if (ticks >= 200) {
                    cleanup(level);
                    return true;
                }
            } else if (state == 2) {
                holdPrayer(level, player);
                if (ticks >= 120) {
                    cleanup(level);
                    return true;
                }
            }
            return false;
        }

        /**
         * A photo counts only while waiting and only when the ghost or a pig is framed. It starts
         * the same attack as walking close.
         */
        private boolean handlePhoto(ServerPlayer player) {
            if (state != 0 || !isFramed(player)) {
                return false;
            }
            trigger(player.m_284548_(), player);
            return true;
        }

        /**
         * Only a waiting circle accepts the code. The pigs switch to dance phase 3 and the ghost
         * is discarded, leaving the pigs to hold still for 120 ticks.
         */
        private boolean startEasterEgg(ServerPlayer player) {
            if (state != 0) {
                return false;
            }
            GhostPigEasterEggData.get(player.m_284548_()).claimPrayerEgg();
            award(player, "easter_egg/prayer_circle");
            state = 2;
            ticks = 0;
            for (AbnormalPigEntity pig : pigs(player.m_284548_())) {
                pig.setRitualDancePhase(3);
            }
            Entity ghost = ghost(player.m_284548_());
            if (ghost != null) {
                ghost.m_146870_();
            }
            return true;
        }

        /**
         * Turns the stalker ghost into a chaser and clears the flag set at spawn by
         * m_21557_(true). ticks is reset so the attack's timings start at zero.
         */
        private void trigger(ServerLevel level, ServerPlayer player) {
            state = 1;
            ticks = 0;
            Entity ghost = ghost(level);
            if (ghost instanceof GhostPigEntity ghostPig) {
                ghostPig.m_21557_(false);
                ghostPig.setGhostPigVariant(GhostPigVariant.CHASER);
            }
            ModNetworking.sendGlobalSound(level, ModSounds.SPOTTED.get(), 1.0F, 0.85F);
        }

        /**
         * For 80 ticks the ghost drifts away from the player at 0.22 blocks per tick, then it is
         * discarded. The pigs chase the player at speed 1.7 throughout.
         */
        private void attack(ServerLevel level, ServerPlayer player) {
            Entity ghost = ghost(level);
            if (ghost != null) {
                if (ticks < 80) {
                    // The ghost backs away from the player before vanishing.
                    Vec3 away = ghost.m_20182_().m_82546_(player.m_20182_());
                    if (away.m_165925_() < 0.001D) {
                        away = horizontalLook(player).m_82490_(-1.0D);
                    }
                    away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
                    // Only horizontal velocity is replaced; the vertical component is kept so
                    // gravity still acts on the ghost.
                    ghost.m_20334_(away.f_82479_ * 0.22D, ghost.m_20184_().f_82480_, away.f_82481_ * 0.22D);
                } else {
                    ghost.m_146870_();
                }
            }

            for (AbnormalPigEntity pig : pigs(level)) {
                pig.clearRitualSpecialAnimation();
                pig.setRitualControlled(true, true);
                pig.m_21573_().m_5624_(player, 1.7D);
                pig.m_21563_().m_148051_(player);
                // A pig within 1.5 blocks hits for 1.0 on ticks divisible by 20, so at most once
                // per second.
                if (pig.m_20280_(player) < 1.5D * 1.5D && ticks % 20 == 0) {
                    pig.m_6674_(InteractionHand.MAIN_HAND);
                    player.m_6469_(pig.m_269291_().m_269333_(pig), 1.0F);
                }
            }
        }

        /**
         * Re-applied every tick so the pigs stay praying in place facing one block above the
         * center, and the ghost stays still facing the player.
         */
        private void holdPrayer(ServerLevel level, ServerPlayer player) {
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.setRitualPraying(true);
                pig.m_21573_().m_26573_();
                pig.m_20256_(Vec3.f_82478_);
                pig.m_7618_(EntityAnchorArgument.Anchor.EYES, Vec3.m_82512_(center).m_82520_(0.0D, 1.0D, 0.0D));
            }
            Entity ghost = ghost(level);
            if (ghost != null) {
                ghost.m_20256_(Vec3.f_82478_);
                face(ghost, player.m_146892_());
            }
        }

        /**
         * The ghost gets the looser 0.90 aim threshold and the pigs 0.93, both within 80 blocks.
         */
        private boolean isFramed(ServerPlayer player) {
            Entity ghost = ghost(player.m_284548_());
            if (ghost != null && lookingAt(player, ghost, 0.90D, 80.0D)) {
                return true;
            }
            for (AbnormalPigEntity pig : pigs(player.m_284548_())) {
                if (lookingAt(player, pig, 0.93D, 80.0D)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Restarts the 440-tick (22-second) ambient cycle. A pending talk countdown is kept but
         * capped at 160 ticks, and an expired one becomes 80.
         */
        private void playAmbient(ServerLevel level) {
            soundTicks = 22 * 20;
            talkTicks = Math.min(talkTicks <= 0 ? 80 : talkTicks, 160);
            ModNetworking.sendGlobalSound(level, ModSounds.CAMPFIRE_EVENT_1.get(), 1.15F, 1.0F);
        }

        /**
         * Schedules the next talk at 20 times five plus a random offset, and sometimes adds a
         * second, lower sound.
         */
        private void playPrayerTalk(ServerLevel level) {
            talkTicks = 20 * (5 + level.f_46441_.m_188503_(5));
            ModNetworking.sendGlobalSound(level, SoundEvents.f_12233_, 0.90F, 0.35F + level.f_46441_.m_188501_() * 0.08F);
            if (level.f_46441_.m_188499_()) {
                ModNetworking.sendGlobalSound(level, SoundEvents.f_12235_, 0.65F, 0.28F + level.f_46441_.m_188501_() * 0.08F);
            }
        }

        @Nullable
        private Entity ghost(ServerLevel level) {
            return ghostId == null ? null : level.m_8791_(ghostId);
        }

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

        /**
         * Discards the ghost and every pig that still resolves.
         */
        private void cleanup(ServerLevel level) {
            Entity ghost = ghost(level);
            if (ghost != null) {
                ghost.m_146870_();
            }
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.m_146870_();
            }
        }
    }

    /**
     * The moss cross builds a cross at the center with a special block one step toward front,
     * ringed by 30 praying pigs at radius 10. Breaking the special block releases a big chasing
     * pig.
     */
    private static final class MossCrossEvent extends ExtraEvent {
        private final Direction front;
        private final List<UUID> pigIds = new ArrayList<>();
        /**
         * The first block state recorded at each position the cross replaced.
         */
        private final Map<BlockPos, BlockState> oldBlocks = new HashMap<>();
        private BlockPos blockPos;
        @Nullable
        private UUID bigPigId;
        private int state;
        private int soundTicks;
        /**
         * Set once the ring pigs are gone, which stops the ambient replays and the 30-block vanish
         * check.
         */
        private boolean pigsVanished;

        private MossCrossEvent(UUID playerId, BlockPos center, ResourceKey<Level> dimension, Direction front) {
            super(playerId, center, dimension);
            this.front = front;
            // blockPos is the special block's position and must match the spot isMossCrossClear
            // checked next to the center.
            this.blockPos = center.m_121945_(front);
        }

        /**
         * The cross is placed before any pig spawns. Success needs at least 20 of the 30 pigs.
         */
        private boolean spawn(ServerLevel level, ServerPlayer player) {
            placeCross(level);
            for (int i = 0; i < 30; i++) {
                double angle = (Math.PI * 2.0D) * i / 30.0D;
                AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
                if (pig != null) {
                    pig.m_7678_(center.m_123341_() + 0.5D + Math.cos(angle) * 10.0D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D + Math.sin(angle) * 10.0D, player.m_146908_(), 0.0F);
                    pig.m_6518_(level, level.m_6436_(pig.m_20183_()), MobSpawnType.EVENT, null, null);
                    pig.bindTarget(player);
                    pig.setRitualPraying(true);
                    level.m_7967_(pig);
                    pigIds.add(pig.m_20148_());
                }
            }
            playAmbient(level);
            // The event then waits in state 0. When the player comes within 30 blocks the ring
            // pigs vanish, but the cross remains, and the event waits for the block break, a photo
            // or the chat code.
            return pigIds.size() >= 20;
        }

        /**
         * State 1 (chase after the block break) ends after 400 ticks, state 2 (chat egg) after 100
         * and state 3 (photo scatter) after 60.
         */
        @Override
        boolean tick(ServerLevel level) {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null) {
                cleanup(level);
                return true;
            }
            ticks++;
            if (state == 0) {
                if (!pigsVanished && --soundTicks <= 0) {
                    playAmbient(level);
                }
                hold(level, player);
                if (!pigsVanished && player.m_20238_(Vec3.m_82512_(center)) <= 30.0D * 30.0D) {
                    vanishCirclePigs(level);
                }
            } else if (state == 1) {
                chase(level, player);
                if (ticks >= 400) {
                    cleanup(level);
                    return true;
                }
            } else if (state == 2) {
                hold(level, player);
                if (ticks >= 100) {
                    cleanup(level);
                    return true;
                }
            } else if (state == 3) {
                continuePhotoScatter(level);
                if (ticks >= 60) {
                    cleanup(level);
                    return true;
                }
            }
            return false;
        }

        /**
         * Needs the waiting state, a camera at maximum zoom, and the special block or a pig in
         * frame.
         */
        private boolean handlePhoto(ServerPlayer player, ItemStack camera) {
            if (state != 0 || !GhostCameraItem.isMaxZoom(camera) || !isFramed(player)) {
                return false;
            }
            startPhotoScatter(player.m_284548_());
            return true;
        }

        /**
         * Only a waiting cross accepts the code. The pigs get dance phase 0 and keep holding in
         * place for 100 ticks.
         */
        private boolean startEasterEgg(ServerPlayer player) {
            if (state != 0) {
                return false;
            }
            GhostPigEasterEggData.get(player.m_284548_()).claimMossCrossEgg();
            award(player, "easter_egg/moss_cross");
            state = 2;
            ticks = 0;
            for (AbnormalPigEntity pig : pigs(player.m_284548_())) {
                pig.setRitualDancePhase(0);
            }
            return true;
        }

        /**
         * Switches to the chase even if the big pig fails to spawn. A false return then lets
         * onBlockBreak spawn a separate chase pig.
         */
        private boolean trigger(ServerLevel level, @Nullable ServerPlayer player) {
            if (state != 0) {
                return false;
            }
            state = 1;
            ticks = 0;
            Vec3 spawn = Vec3.m_82512_(blockPos);
            AbnormalPigEntity big = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
            boolean spawned = false;
            if (big != null) {
                big.m_7678_(spawn.f_82479_, blockPos.m_123342_() + 1.0D, spawn.f_82481_, player == null ? 0.0F : player.m_146908_(), 0.0F);
                big.m_6518_(level, level.m_6436_(big.m_20183_()), MobSpawnType.EVENT, null, null);
                if (player != null) {
                    big.bindTarget(player);
                    face(big, player.m_20182_());
                }
                big.setRitualBig(true);
                big.setRitualControlled(true, true);
                big.m_274367_(1.5F);
                level.m_7967_(big);
                bigPigId = big.m_20148_();
                spawned = true;
            }
            if (spawned) {
                ModNetworking.sendGlobalSound(level, ModSounds.ABNORMAL_PIG_CHASE_1.get(), 1.45F, 1.0F);
            }
            return spawned;
        }

        /**
         * Ring pigs are kept praying while the big pig paths to the player at speed 1.7. It deals
         * 2.0 damage at most once per second within 1.5 blocks.
         */
        private void chase(ServerLevel level, ServerPlayer player) {
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.setRitualPraying(true);
            }
            AbnormalPigEntity big = bigPig(level);
            if (big == null) {
                return;
            }
            big.setRitualBig(true);
            big.setRitualControlled(true, true);
            big.m_21573_().m_5624_(player, 1.7D);
            big.m_21563_().m_148051_(player);
            if (big.m_20280_(player) < 1.5D * 1.5D && ticks % 20 == 0) {
                player.m_6469_(big.m_269291_().m_269333_(big), 2.0F);
            }
        }

        private void hold(ServerLevel level, ServerPlayer player) {
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.setRitualPraying(true);
                pig.m_21573_().m_26573_();
                pig.m_20256_(Vec3.f_82478_);
                pig.m_7618_(EntityAnchorArgument.Anchor.EYES, Vec3.m_82512_(center).m_82520_(0.0D, 1.0D, 0.0D));
            }
        }

        /**
         * The block test uses only the 0.94 aim threshold toward the special block's middle, with
         * no range or sight check. Pigs must also lie within 90 blocks and be visible.
         */
        private boolean isFramed(ServerPlayer player) {
            Vec3 block = Vec3.m_82512_(blockPos).m_82520_(0.0D, 0.5D, 0.0D);
            Vec3 toBlock = block.m_82546_(player.m_146892_());
            if (toBlock.m_82556_() > 0.001D && player.m_20154_().m_82541_().m_82526_(toBlock.m_82541_()) >= 0.94D) {
                return true;
            }
            for (AbnormalPigEntity pig : pigs(player.m_284548_())) {
                if (lookingAt(player, pig, 0.94D, 90.0D)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Fills a four-block column from the center up, two arms at height 2 to each side of
         * front, and the special block in front.
         */
        private void placeCross(ServerLevel level) {
            Direction right = front.m_122427_();
            place(level, center, Blocks.f_50079_.m_49966_());
            place(level, center.m_7494_(), Blocks.f_50079_.m_49966_());
            place(level, center.m_6630_(2), Blocks.f_50079_.m_49966_());
            place(level, center.m_6630_(3), Blocks.f_50079_.m_49966_());
            place(level, center.m_6630_(2).m_121945_(right), Blocks.f_50079_.m_49966_());
            place(level, center.m_6630_(2).m_121945_(right.m_122424_()), Blocks.f_50079_.m_49966_());
            place(level, blockPos, ModBlocks.ABNORMAL_PIG_CROSS_BLOCK.get().m_49966_());
        }

        /**
         * Positions failing the check that isClear starts with are skipped. Placement uses flag 3,
         * the usual update-and-notify flags.
         */
        private void place(ServerLevel level, BlockPos pos, BlockState state) {
            if (!level.m_6857_().m_61937_(pos)) {
                return;
            }
            // putIfAbsent keeps the state seen before the first placement, so a second write to
            // the same position cannot replace it with cross blocks. m_7949_ stores a fixed copy
            // of the key.
            oldBlocks.putIfAbsent(pos.m_7949_(), level.m_8055_(pos));
            level.m_7731_(pos, state, 3);
        }

        /**
         * When pigs exist, the sound is attached to the first one, so it can later be stopped per
         * entity; otherwise it plays globally.
         */
        private void playAmbient(ServerLevel level) {
            soundTicks = 22 * 20;
            List<AbnormalPigEntity> active = pigs(level);
            if (!active.isEmpty()) {
                ModNetworking.sendEntitySound(active.get(0), ModSounds.CAMPFIRE_EVENT_1.get(), 1.2F, 1.0F, 500);
            } else {
                ModNetworking.sendGlobalSound(level, ModSounds.CAMPFIRE_EVENT_1.get(), 1.2F, 1.0F);
            }
        }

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

        /**
         * Sounds are stopped before discarding, while the pigs still resolve, and the ids are
         * cleared so later pigs() calls return nothing.
         */
        private void vanishCirclePigs(ServerLevel level) {
            stopAmbientSound(level);
            pigsVanished = true;
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.m_146870_();
            }
            pigIds.clear();
        }

        /**
         * The pigs turn away from the center, stop praying and head 12 blocks outward at speed
         * 0.85. A pig standing on the center uses its own yaw as the outward direction.
         */
        private void startPhotoScatter(ServerLevel level) {
            if (state != 0) {
                return;
            }
            stopAmbientSound(level);
            state = 3;
            ticks = 0;
            pigsVanished = true;
            for (AbnormalPigEntity pig : pigs(level)) {
                Vec3 away = pig.m_20182_().m_82546_(Vec3.m_82512_(center));
                if (away.m_165925_() < 0.001D) {
                    away = Vec3.m_82498_(0.0F, pig.m_146908_());
                }
                away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
                // This is the same yaw formula as face: heading along +z gives 90 - 90 = 0.
                float yaw = (float) (Mth.m_14136_(away.f_82481_, away.f_82479_) * (180.0D / Math.PI)) - 90.0F;
                pig.m_146922_(yaw);
                pig.m_5616_(yaw);
                pig.f_20883_ = yaw;
                pig.clearRitualSpecialAnimation();
                pig.setRitualPraying(false);
                pig.setRitualRunTarget(pig.m_20182_().m_82549_(away.m_82490_(12.0D)));
                pig.m_21573_().m_26519_(pig.m_20185_() + away.f_82479_ * 12.0D, pig.m_20186_(), pig.m_20189_() + away.f_82481_ * 12.0D, 0.85D);
            }
        }

        /**
         * Each tick the outward target is renewed 6 blocks ahead, so the pigs keep moving away for
         * the scatter's 60 ticks. Pigs on the center are left alone.
         */
        private void continuePhotoScatter(ServerLevel level) {
            for (AbnormalPigEntity pig : pigs(level)) {
                Vec3 away = pig.m_20182_().m_82546_(Vec3.m_82512_(center));
                if (away.m_165925_() < 0.001D) {
                    continue;
                }
                away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
                pig.setRitualRunTarget(pig.m_20182_().m_82549_(away.m_82490_(6.0D)));
                pig.m_21573_().m_26519_(pig.m_20185_() + away.f_82479_ * 6.0D, pig.m_20186_(), pig.m_20189_() + away.f_82481_ * 6.0D, 0.85D);
            }
        }

        /**
         * Sends a stop for entity-bound sounds on every resolved ring pig and on the big pig.
         */
        private void stopAmbientSound(ServerLevel level) {
            for (AbnormalPigEntity pig : pigs(level)) {
                ModNetworking.sendStopEntitySound(pig);
            }
            AbnormalPigEntity big = bigPig(level);
            if (big != null) {
                ModNetworking.sendStopEntitySound(big);
            }
        }

        @Nullable
        private AbnormalPigEntity bigPig(ServerLevel level) {
            Entity entity = bigPigId == null ? null : level.m_8791_(bigPigId);
            return entity instanceof AbnormalPigEntity pig ? pig : null;
        }

        /**
         * Sounds are stopped first, while the entities still resolve. It then sweeps nearby ritual
         * pigs, the tracked ring pigs and the big pig.
         */
        private void cleanup(ServerLevel level) {
            stopAmbientSound(level);
            discardNearbyRitualPigs(level);
            for (AbnormalPigEntity pig : pigs(level)) {
                pig.m_146870_();
            }
            pigIds.clear();
            AbnormalPigEntity big = bigPig(level);
            if (big != null) {
                big.m_146870_();
            }
            oldBlocks.clear();
        }

        /**
         * Sweeps a box reaching 42 blocks horizontally and 10 vertically around the center. Pigs
         * that carry a ritual persistent flag or are ritual-big are discarded.
         */
        private void discardNearbyRitualPigs(ServerLevel level) {
            AABB area = new AABB(center).m_82377_(42.0D, 10.0D, 42.0D);
            for (AbnormalPigEntity pig : level.m_6443_(AbnormalPigEntity.class, area,
                    candidate -> candidate.getPersistentData().m_128471_("GhostpigRitualPraying")
                            || candidate.getPersistentData().m_128471_("GhostpigRitualControlled")
                            || candidate.isRitualBig())) {
                pig.m_146870_();
            }
        }
    }

    /**
     * A big pig released by breaking a cross block without a waiting ritual. It lives until it
     * dies or 400 ticks pass.
     */
    private static final class MossCrossBlockChase extends ExtraEvent {
        private final UUID bigPigId;

        private MossCrossBlockChase(UUID playerId, BlockPos center, ResourceKey<Level> dimension, UUID bigPigId) {
            super(playerId, center, dimension);
            this.bigPigId = bigPigId;
        }

        /**
         * The map entry is dropped as soon as the pig no longer resolves or fails m_6084_, with no
         * further cleanup.
         */
        @Override
        boolean tick(ServerLevel level) {
            ticks++;
            AbnormalPigEntity big = bigPig(level);
            if (big == null || !big.m_6084_()) {
                return true;
            }
            if (ticks >= 400) {
                cleanup(level, big);
                return true;
            }

            // The stored target is used only while online, in this level and not excluded by
            // m_7500_ or m_5833_. Otherwise the nearest eligible player is chased.
            ServerPlayer target = level.m_7654_().m_6846_().m_11259_(playerId);
            if (target == null || target.m_7500_() || target.m_5833_() || !target.m_9236_().m_46472_().equals(level.m_46472_())) {
                target = nearestPlayer(level, big);
            }
            big.setRitualBig(true);
            big.setRitualControlled(true, true);
            if (target != null) {
                big.bindTarget(target);
                big.m_21573_().m_5624_(target, 1.7D);
                big.m_21563_().m_148051_(target);
                // It deals 2.0 damage within 1.5 blocks on ticks divisible by 20.
                if (big.m_20280_(target) < 1.5D * 1.5D && ticks % 20 == 0) {
                    target.m_6469_(big.m_269291_().m_269333_(big), 2.0F);
                }
            }
            return false;
        }

        /**
         * Considers only players strictly closer than 80 blocks (6400 squared). Returns null when
         * none are, and the pig then idles without a target that tick.
         */
        @Nullable
        private ServerPlayer nearestPlayer(ServerLevel level, AbnormalPigEntity big) {
            ServerPlayer nearest = null;
            double nearestDistance = 80.0D * 80.0D;
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
                double distance = player.m_20280_(big);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = player;
                }
            }
            return nearest;
        }

        @Nullable
        private AbnormalPigEntity bigPig(ServerLevel level) {
            Entity entity = level.m_8791_(bigPigId);
            return entity instanceof AbnormalPigEntity pig ? pig : null;
        }

        /**
         * The entity sound is stopped before the discard, while the pig still exists.
         */
        private void cleanup(ServerLevel level, AbnormalPigEntity big) {
            ModNetworking.sendStopEntitySound(big);
            big.m_146870_();
        }
    }
}
