/*
 * Runs pig-based scare events on the server. Each server tick first advances every running scene,
 * then checks per-dimension timers that may start either a ring of pigs or a single pig that
 * changes form near a surface player. Hurting or killing plain pigs also starts events: a one-time
 * 50% first-hit scare per level, and a ghost chaser on a player's tenth kill. Running scenes live
 * in one shared static list and are ticked until their tick() returns true. New timed scenes in a
 * level wait until no scene is running there and no GhostPigGlobalEventLock is held. All static
 * state is dropped when the server stops.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.GhostPigPigMemoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class VanillaPigHorrorEvents {
    /**
     * Persistent-data flag set on every pig made by spawnVanillaPig. onPigHurt and onPigDeath
     * return early for tagged pigs, so scene pigs never count as kills and never roll the
     * first-hit scare.
     */
    private static final String EVENT_PIG_TAG = "GhostpigVanillaHorrorPig";
    /**
     * Base gap in ticks after a successful circle scene. At 20 ticks per second, 60,000 ticks is
     * 50 minutes, and up to 1,799 random ticks are added on top.
     */
    private static final int CIRCLE_INTERVAL = 60_000;
    /**
     * Base gap after a successful twisted scene: 80,000 ticks, about 66.7 minutes, plus the same
     * random jitter.
     */
    private static final int TWISTED_INTERVAL = 80_000;
    /**
     * Retry gap in ticks after a roll that failed or found no player: 900 ticks is 45 seconds,
     * with up to 299 random ticks added when a player was tried.
     */
    private static final int RETRY_DELAY = 900;
    /**
     * Names accepted by describeTimer. "pig_circle" reports the same timer as
     * "vanilla_pig_circle", and "twisted_pig" falls through to the twisted timer.
     */
    private static final List<String> TIMER_NAMES = List.of("vanilla_pig_circle", "pig_circle", "twisted_vanilla_pig", "twisted_pig", "first_pig_attack");
    /**
     * Keyed by dimension and filled lazily, in memory only. After a restart every level schedules
     * again from a full interval.
     */
    private static final Map<ResourceKey<Level>, Timers> TIMERS = new HashMap<>();
    /**
     * Per-player count of plain pigs killed, capped at 10 and held only in memory.
     */
    private static final Map<UUID, Integer> VANILLA_PIG_KILLS = new HashMap<>();
    /**
     * Running scenes for all levels together. tickScenes prunes finished ones, and hasActiveScene
     * scans it to block new timed scenes per level.
     */
    private static final List<ActiveScene> ACTIVE_SCENES = new ArrayList<>();

    private VanillaPigHorrorEvents() {
    }

    /**
     * Each scene type's cleanup is private to its class, so the instanceof chain must name every
     * subclass. A new scene type left out here keeps its spawned entities when the server stops.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (ActiveScene scene : ACTIVE_SCENES) {
            if (scene instanceof VanillaPigCircleScene circle) {
                circle.cleanup();
            } else if (scene instanceof FirstPigAttackScene first) {
                first.cleanup();
            } else if (scene instanceof TwistedVanillaPigScene twisted) {
                twisted.cleanup();
            }
        }
        ACTIVE_SCENES.clear();
    }

    /**
     * Clearing all three collections lets the next server start, such as reopening a world, begin
     * with fresh timers, kill counts and no stale level references.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        TIMERS.clear();
        VANILLA_PIG_KILLS.clear();
        ACTIVE_SCENES.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs only once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // Scenes tick before scheduling, so a scene that ends on this tick no longer blocks its
        // level below.
        tickScenes();

        for (ServerLevel level : event.getServer().m_129785_()) {
            long time = level.m_46467_();
            // The first time a level is seen, both timers are scheduled a full interval plus
            // jitter ahead of its current game time.
            Timers timers = TIMERS.computeIfAbsent(level.m_46472_(), dim -> Timers.create(time, level));
            // Blocked levels skip the checks without moving their timers, so an overdue timer
            // fires on the first free tick.
            if (GhostPigGlobalEventLock.isActive(level) || hasActiveScene(level)) {
                continue;
            }

            if (time >= timers.nextCircleTick) {
                boolean attempted = false;
                boolean spawned = false;
                // Eligible players are tried in list order until one spawn succeeds, so at most
                // one circle starts per level per tick.
                for (ServerPlayer player : level.m_6907_()) {
                    if (!isPlayable(player) || !isSurfacePlayer(player)) {
                        continue;
                    }
                    attempted = true;
                    spawned = spawnVanillaCircleNear(level, player);
                    if (spawned) {
                        break;
                    }
                }

                // Example: a success at time 1,000 sets the next circle to 61,000 plus 0 to 1,799
                // ticks. A failure sets it to 1,900 plus 0 to 299 ticks. The timer resets even
                // when no player qualified.
                timers.nextCircleTick = time + (spawned ? CIRCLE_INTERVAL : RETRY_DELAY) + level.f_46441_.m_188503_(spawned ? 1_800 : 300);
                // If any player was tried, the twisted check is skipped this tick, so the two
                // timed scenes never begin on the same tick. With no eligible player, control
                // falls through to the twisted check.
                if (attempted || spawned) {
                    continue;
                }
            }

            if (time >= timers.nextTwistedTick) {
                boolean attempted = false;
                boolean spawned = false;
                for (ServerPlayer player : level.m_6907_()) {
                    if (!isPlayable(player) || !isSurfacePlayer(player)) {
                        continue;
                    }
                    attempted = true;
                    spawned = spawnTwistedVanillaPigNear(level, player);
                    if (spawned) {
                        break;
                    }
                }

                // Same scheduling as the circle, but with the longer 80,000-tick gap after a
                // success.
                timers.nextTwistedTick = time + (spawned ? TWISTED_INTERVAL : RETRY_DELAY) + level.f_46441_.m_188503_(spawned ? 1_800 : 300);
                // With no eligible player, the jitter is dropped and the retry is exactly 900
                // ticks from now.
                if (!attempted) {
                    timers.nextTwistedTick = time + RETRY_DELAY;
                }
            }
        }
    }

    /**
     * Handles the first-hit scare. Only untagged pigs that are not AbnormalPigEntity count, in a
     * server level, hit by a playable ServerPlayer identified through the source's m_7639_ entity.
     */
    @SubscribeEvent
    public static void onPigHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Pig pig) || pig instanceof AbnormalPigEntity) {
            return;
        }
        if (!(pig.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (pig.getPersistentData().m_128471_(EVENT_PIG_TAG)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !isPlayable(player)) {
            return;
        }

        GhostPigPigMemoryData data = GhostPigPigMemoryData.get(level);
        // The roll is stored in GhostPigPigMemoryData for the level, so each level gets one chance
        // in all.
        if (data.hasCheckedFirstPigAttack()) {
            return;
        }

        // A coin flip, 50% each way. The result is recorded whether it hits or misses, so a miss
        // uses up the level's only roll.
        boolean triggered = level.f_46441_.m_188499_();
        data.markFirstPigAttack(triggered);
        if (!triggered) {
            return;
        }

        // Cancelling the hurt event means this hit deals no damage. The scene constructor then
        // removes the pig and puts an abnormal pig in its place.
        event.setCanceled(true);
        // Added without checking the global lock or other scenes, so it can run alongside a timed
        // scene in the same level.
        ACTIVE_SCENES.add(new FirstPigAttackScene(level, player, pig));
    }

    @SubscribeEvent
    public static void onPigDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Pig pig) || pig instanceof AbnormalPigEntity) {
            return;
        }
        if (!(pig.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (pig.getPersistentData().m_128471_(EVENT_PIG_TAG)) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !isPlayable(player)) {
            return;
        }

        UUID playerId = player.m_20148_();
        // Example: kills at 9 become 10 and go on below. Kills already at 10 stay 10, because
        // min(10, 11) is 10.
        int kills = Math.min(10, VANILLA_PIG_KILLS.getOrDefault(playerId, 0) + 1);
        VANILLA_PIG_KILLS.put(playerId, kills);
        if (kills < 10) {
            return;
        }

        // While a lock is held, the count stays at 10, so the next qualifying kill tries the
        // chaser again.
        if (GhostPigGlobalEventLock.isActive(level)) {
            return;
        }

        // A success resets the count to 0. A failed placement leaves it at 9, so one more kill
        // retries.
        if (spawnPigKillChaser(level, player)) {
            VANILLA_PIG_KILLS.put(playerId, 0);
        } else {
            VANILLA_PIG_KILLS.put(playerId, 9);
        }
    }

    public static Iterable<String> timerNames() {
        return TIMER_NAMES;
    }

    /**
     * Matching ignores case. Unknown names give null, and a time still to wait is rounded up to
     * whole seconds by secondsUntil.
     */
    @Nullable
    public static String describeTimer(ServerPlayer player, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!TIMER_NAMES.contains(key)) {
            return null;
        }
        if ("first_pig_attack".equals(key)) {
            // The first-hit entry reads the stored roll state and does not touch the tick timers.
            GhostPigPigMemoryData data = GhostPigPigMemoryData.get(player.m_284548_());
            if (!data.hasCheckedFirstPigAttack()) {
                return "First pig attack scare: unused, 50% chance still available.";
            }

            return "First pig attack scare: already rolled (" + (data.didFirstPigAttackTrigger() ? "triggered" : "failed") + ").";
        }

        // A query can create timers for a level the tick handler has not reached yet, scheduled
        // from that level's current time.
        Timers timers = TIMERS.computeIfAbsent(
                player.m_284548_().m_46472_(),
                dim -> Timers.create(player.m_284548_().m_46467_(), player.m_284548_())
        );
        long now = player.m_284548_().m_46467_();

        if ("vanilla_pig_circle".equals(key) || "pig_circle".equals(key)) {
            return "vanilla_pig_circle: " + secondsUntil(timers.nextCircleTick, now) + "s";
        }

        return "twisted_vanilla_pig: " + secondsUntil(timers.nextTwistedTick, now) + "s";
    }

    /**
     * Normal entry point: does nothing while the global lock is active.
     */
    public static boolean spawnVanillaCircleNear(ServerLevel level, ServerPlayer player) {
        return spawnVanillaCircleNear(level, player, false);
    }

    /**
     * Forced entry point: skips only the lock check, while placement can still fail and return
     * false.
     */
    public static boolean forceVanillaCircleNear(ServerLevel level, ServerPlayer player) {
        return spawnVanillaCircleNear(level, player, true);
    }

    /**
     * Finds a centre about 30 blocks ahead of the player and rings it with 50 tagged pigs. If any
     * slot has no valid ground or a pig fails to spawn, the pigs already spawned are removed and
     * nothing starts.
     */
    private static boolean spawnVanillaCircleNear(ServerLevel level, ServerPlayer player, boolean force) {
        if (!force && GhostPigGlobalEventLock.isActive(level)) {
            return false;
        }

        BlockPos center = findSurfaceAhead(level, player, 30.0, 12.0);
        if (center == null) {
            return false;
        }

        List<Pig> pigs = new ArrayList<>();
        double radius = 8.5;
        for (int i = 0; i < 50; i++) {
            // Each step is 2π/50 radians (7.2 degrees). At radius 8.5, neighbouring pigs sit about
            // 1.07 blocks apart.
            double angle = Math.PI * 2.0 * i / 50.0;
            // Example: slot 0 has angle 0 and lands at the centre block's middle plus 8.5 on x, at
            // the same z.
            BlockPos spawn = surfaceAt(level, center.m_123341_() + 0.5 + Math.cos(angle) * radius, center.m_123343_() + 0.5 + Math.sin(angle) * radius);
            if (spawn == null) {
                cleanupEntities(pigs);
                return false;
            }
            Pig pig = spawnVanillaPig(level, spawn);
            if (pig == null) {
                cleanupEntities(pigs);
                return false;
            }
            pig.m_21557_(true);
            // Pigs face the ring's centre while it waits. The scene later turns them toward the
            // player every tick.
            lookAt(pig, Vec3.m_82512_(center));
            pigs.add(pig);
        }

        // The 700-tick lock matches the scene's 700-tick wait for the player to approach.
        GhostPigGlobalEventLock.start(level, "vanilla_pig_circle", 700L);
        ACTIVE_SCENES.add(new VanillaPigCircleScene(level, player, center, pigs));
        return true;
    }

    public static boolean spawnTwistedVanillaPigNear(ServerLevel level, ServerPlayer player) {
        return spawnTwistedVanillaPigNear(level, player, false);
    }

    public static boolean forceTwistedVanillaPigNear(ServerLevel level, ServerPlayer player) {
        return spawnTwistedVanillaPigNear(level, player, true);
    }

    /**
     * Places one tagged pig about 10 blocks ahead of the player, facing them, and holds the lock
     * for 360 ticks, matching the scene's wait limit.
     */
    private static boolean spawnTwistedVanillaPigNear(ServerLevel level, ServerPlayer player, boolean force) {
        if (!force && GhostPigGlobalEventLock.isActive(level)) {
            return false;
        }

        BlockPos pos = findSurfaceAhead(level, player, 10.0, 5.0);
        if (pos == null) {
            return false;
        }

        Pig pig = spawnVanillaPig(level, pos);
        if (pig == null) {
            return false;
        }

        pig.m_21557_(true);
        lookAt(pig, player.m_20182_());
        GhostPigGlobalEventLock.start(level, "twisted_vanilla_pig", 360L);
        ACTIVE_SCENES.add(new TwistedVanillaPigScene(level, player, pig));
        return true;
    }

    /**
     * Tries a spot about 20 blocks ahead with sides up to 10 blocks. If that fails, it tries 14
     * blocks ahead with sides up to 14. No ActiveScene is added; only the 400-tick lock, matching
     * the 400-tick chase lifetime, keeps other events away.
     */
    private static boolean spawnPigKillChaser(ServerLevel level, ServerPlayer player) {
        BlockPos pos = findSurfaceAhead(level, player, 20.0, 10.0);
        if (pos == null) {
            pos = findSurfaceAhead(level, player, 14.0, 14.0);
        }
        if (pos == null) {
            return false;
        }

        // The entity created from the chaser type is cast to GhostPigEntity, so that type must
        // create that class.
        GhostPigEntity ghost = (GhostPigEntity) ModEntities.GHOST_PIG_CHASER.get().m_20615_(level);
        if (ghost == null) {
            return false;
        }
        ghost.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        ghost.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        ghost.setGhostPigVariant(GhostPigVariant.CHASER);
        ghost.bindEventTarget(player);
        // The forced chase lifetime of 400 ticks is the same as the lock length below.
        ghost.setForcedChaseLifetimeTicks(400);
        ghost.m_6710_(player);
        ghost.m_21530_();
        level.m_7967_(ghost);
        lookAt(ghost, player.m_20182_());
        ghost.m_21573_().m_5624_(player, 2.05);
        ghost.playChaseSoundNow();
        GhostPigGlobalEventLock.start(level, "pig_kill_chase", 400L);
        return true;
    }

    /**
     * Removal goes through the iterator, which is how the list can shrink during the loop. Adding
     * to ACTIVE_SCENES from inside a scene's tick would throw ConcurrentModificationException.
     */
    private static void tickScenes() {
        Iterator<ActiveScene> iterator = ACTIVE_SCENES.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick()) {
                iterator.remove();
            }
        }
    }

    /**
     * Compares level objects by reference, so each dimension is checked separately.
     */
    private static boolean hasActiveScene(ServerLevel level) {
        for (ActiveScene scene : ACTIVE_SCENES) {
            if (scene.level == level) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three checks must pass: m_7500_ and m_5833_ false, and m_6084_ true.
     */
    private static boolean isPlayable(ServerPlayer player) {
        return !player.m_7500_() && !player.m_5833_() && player.m_6084_();
    }

    /**
     * Passes when the player's feet are no more than 2 blocks below the heightmap height of their
     * column. Example: with a surface at 70, feet at 68 pass and feet at 67.9 fail.
     */
    private static boolean isSurfacePlayer(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.m_14107_(player.m_20185_()), Mth.m_14107_(player.m_20189_()));
        return player.m_20186_() + 2.0 >= surfaceY;
    }

    @Nullable
    private static Pig spawnVanillaPig(ServerLevel level, BlockPos pos) {
        Pig pig = EntityType.f_20510_.m_20615_(level);
        if (pig == null) {
            return null;
        }
        pig.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        pig.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        pig.m_21530_();
        // The tag is set before the pig is added to the level, so the hurt and death handlers
        // never see an event pig without it.
        pig.getPersistentData().m_128379_(EVENT_PIG_TAG, true);
        level.m_7967_(pig);
        return pig;
    }

    @Nullable
    private static AbnormalPigEntity spawnAbnormalAt(ServerLevel level, ServerPlayer player, Vec3 pos, boolean standing) {
        AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
        if (pig == null) {
            return null;
        }
        pig.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        pig.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.EVENT, null, null);
        pig.bindTarget(player);
        pig.m_21530_();
        pig.m_21557_(standing);
        if (standing) {
            pig.setRitualStanding(true);
        }
        level.m_7967_(pig);
        lookAt(pig, player.m_20182_());
        return pig;
    }

    @Nullable
    private static MalformedPigEntity spawnMalformedStill(ServerLevel level, ServerPlayer player, Vec3 pos) {
        MalformedPigEntity pig = ModEntities.MALFORMED_PIG.get().m_20615_(level);
        if (pig == null) {
            return null;
        }
        pig.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        pig.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.EVENT, null, null);
        pig.configureStill(player, 45);
        level.m_7967_(pig);
        lookAt(pig, player.m_20182_());
        return pig;
    }

    @Nullable
    private static TwistedMalformedPigEntity spawnTwistedChaser(ServerLevel level, ServerPlayer player, Vec3 pos) {
        TwistedMalformedPigEntity twisted = ModEntities.TWISTED_MALFORMED_PIG.get().m_20615_(level);
        if (twisted == null) {
            return null;
        }
        twisted.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
        twisted.m_6518_(level, level.m_6436_(BlockPos.m_274446_(pos)), MobSpawnType.EVENT, null, null);
        twisted.setEventHealth(90.0);
        twisted.configureChase(player, 100);
        level.m_7967_(twisted);
        return twisted;
    }

    @Nullable
    private static BlockPos findSurfaceAhead(ServerLevel level, ServerPlayer player, double distance, double lateralRange) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (forward.m_82556_() < 0.0001) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
            forward = new Vec3(forward.f_82479_, 0.0, forward.f_82481_);
        }
        forward = forward.m_82541_();
        // A horizontal vector at right angles to forward, used for the side offsets.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);

        // Side offsets are tried centre first, then widening. If lateralRange is 2 or 4, the last
        // two samples repeat earlier ones.
        double[] offsets = {0.0, 2.0, -2.0, 4.0, -4.0, lateralRange, -lateralRange};
        // Example: distance 30 tries rows at 26, 28, 30, 32, 34 and 36 blocks ahead. That is 6
        // rows of 7 samples, 42 spots, and null if all fail.
        for (double forwardOffset = distance - 4.0; forwardOffset <= distance + 7.0; forwardOffset += 2.0) {
            for (double side : offsets) {
                Vec3 sample = player.m_20182_().m_82549_(forward.m_82490_(forwardOffset)).m_82549_(right.m_82490_(side));
                BlockPos pos = surfaceAt(level, sample.f_82479_, sample.f_82481_);
                if (pos != null) {
                    return pos;
                }
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos surfaceAt(ServerLevel level, double x, double z) {
        int bx = Mth.m_14107_(x);
        int bz = Mth.m_14107_(z);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        BlockPos pos = new BlockPos(bx, y, bz);
        return isPigSpawnSpace(level, pos) ? pos : null;
    }

    private static boolean isPigSpawnSpace(ServerLevel level, BlockPos pos) {
        // Rejects heights within 1 block of the level's minimum or within 3 blocks of its maximum,
        // so checks on the blocks below and above stay inside the level.
        if (pos.m_123342_() <= level.m_141937_() + 1 || pos.m_123342_() >= level.m_151558_() - 3) {
            return false;
        }
        // The block below must pass m_60783_ against its upward face. The block at pos and the one
        // above it must both pass the m_60812_/m_83281_ test, giving two stacked cells.
        BlockState floor = level.m_8055_(pos.m_7495_());
        return floor.m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    private static void lookAt(Entity entity, Vec3 target) {
        double dx = target.f_82479_ - entity.m_20185_();
        double dz = target.f_82481_ - entity.m_20189_();
        // 57.2957763671875 is about 180/π, turning the radian result into degrees before the
        // 90-degree offset.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875) - 90.0F;
        entity.m_146922_(yaw);
        // Living entities also get both rotation fields set to the same yaw, so their whole model
        // turns with them.
        if (entity instanceof LivingEntity living) {
            living.f_20883_ = yaw;
            living.f_20885_ = yaw;
        }
    }

    /**
     * Both effects last only 8 ticks, so callers repeat this every tick, and they stop soon after
     * the scene ends. Velocity is zeroed and the f_19864_ flag set on each call.
     */
    private static void freezePlayer(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 12, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 8, 128, false, false, false));
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
    }

    private static long secondsUntil(long targetTick, long now) {
        // Rounds up to whole seconds. Example: 21 ticks give (21+19)/20 = 2 seconds, and 20 ticks
        // give 1. Past targets give 0, because negative results truncate toward zero or are
        // clamped by max.
        return Math.max(0L, (targetTick - now + 19L) / 20L);
    }

    /**
     * Skips null entries and entities whose m_6084_ is false, so it can run on lists that already
     * contain removed pigs.
     */
    private static void cleanupEntities(List<? extends Entity> entities) {
        for (Entity entity : entities) {
            if (entity != null && entity.m_6084_()) {
                entity.m_146870_();
            }
        }
    }

    /**
     * Holds the absolute game times, in ticks, at which each timed scene next becomes due in one
     * dimension.
     */
    private static final class Timers {
        private long nextCircleTick;
        private long nextTwistedTick;

        private static Timers create(long now, ServerLevel level) {
            Timers timers = new Timers();
            timers.nextCircleTick = now + CIRCLE_INTERVAL + level.f_46441_.m_188503_(1_800);
            timers.nextTwistedTick = now + TWISTED_INTERVAL + level.f_46441_.m_188503_(1_800);
            return timers;
        }
    }

    /**
     * Stores the player's UUID rather than the player object. player() looks them up on the server
     * each tick, and every subclass ends and cleans up when that gives null or the player fails
     * the m_6084_ check.
     */
    private abstract static class ActiveScene {
        protected final ServerLevel level;
        protected final UUID playerId;
        /**
         * Counts ticks within the current phase. Subclasses reset it to 0 each time they change
         * phase.
         */
        protected int ticks;

        private ActiveScene(ServerLevel level, ServerPlayer player) {
            this.level = level;
            this.playerId = player.m_20148_();
        }

        @Nullable
        protected final ServerPlayer player() {
            return level.m_7654_().m_6846_().m_11259_(playerId);
        }

        /**
         * Called once per server tick by tickScenes. Returning true removes the scene from the
         * list.
         */
        abstract boolean tick();
    }

    /**
     * Phase 0 holds the ring still, facing the player, for up to 700 ticks until they come near.
     * Phase 1 turns the pigs abnormal and orbits them at radius 6 for 100 ticks. Phase 2 closes to
     * radius 3.25 and attacks for 100 more ticks. The player is frozen throughout phases 1 and 2.
     */
    private static final class VanillaPigCircleScene extends ActiveScene {
        private final Vec3 center;
        private final List<Pig> vanillaPigs;
        private final List<AbnormalPigEntity> abnormalPigs = new ArrayList<>();
        private int phase;

        private VanillaPigCircleScene(ServerLevel level, ServerPlayer player, BlockPos center, List<Pig> pigs) {
            super(level, player);
            this.center = Vec3.m_82539_(center);
            this.vanillaPigs = pigs;
        }

        @Override
        boolean tick() {
            ServerPlayer player = player();
            if (player == null || !player.m_6084_()) {
                cleanup();
                return true;
            }

            ticks++;
            if (phase == 0) {
                for (Pig pig : vanillaPigs) {
                    if (pig.m_6084_()) {
                        pig.m_21557_(true);
                        pig.m_20256_(Vec3.f_82478_);
                        lookAt(pig, player.m_20182_());
                    }
                }
                // The squared distance 100 means within 10 blocks of the centre. The ring's radius
                // is 8.5, so the player has to be at or inside the ring.
                if (player.m_20182_().m_82557_(center) <= 100.0) {
                    convertToAbnormal(player);
                    phase = 1;
                    ticks = 0;
                } else if (ticks >= 700) {
                    cleanup();
                    return true;
                }
                return false;
            }

            freezePlayer(player);
            if (phase == 1) {
                moveCircleTowardPlayer(player, false);
                if (ticks >= 100) {
                    phase = 2;
                    ticks = 0;
                }
                return false;
            }

            moveCircleTowardPlayer(player, true);
            for (AbnormalPigEntity pig : abnormalPigs) {
                if (!pig.m_6084_()) {
                    continue;
                }
                pig.m_21557_(false);
                // setRitualControlled receives true, true here, whereas conversion set it to true,
                // false.
                pig.setRitualControlled(true, true);
                pig.m_21573_().m_5624_(player, 1.25);
                // Squared distance 4 is 2 blocks. With ticks % 14, hits land on ticks 14, 28 and
                // so on up to 98, so each pig deals at most 7 hits of 2.0 in this phase.
                if (pig.m_20280_(player) <= 4.0 && ticks % 14 == 0) {
                    player.m_6469_(player.m_269291_().m_269333_(pig), 2.0F);
                }
            }

            if (ticks >= 100) {
                cleanup();
                return true;
            }
            return false;
        }

        /**
         * Each ring pig is removed and replaced by a standing abnormal pig at its position. Failed
         * spawns are simply left out, and the plain list is emptied because those pigs are gone.
         * The sound is sent once, from the first abnormal pig.
         */
        private void convertToAbnormal(ServerPlayer player) {
            for (Pig pig : vanillaPigs) {
                Vec3 pos = pig.m_20182_();
                pig.m_146870_();
                AbnormalPigEntity abnormal = spawnAbnormalAt(level, player, pos, true);
                if (abnormal != null) {
                    abnormal.setRitualControlled(true, false);
                    abnormalPigs.add(abnormal);
                }
            }
            vanillaPigs.clear();
            if (!abnormalPigs.isEmpty()) {
                ModNetworking.sendEntitySound(abnormalPigs.get(0), ModSounds.TWISTED_MALFORMED_PIG_CHASE_1.get(), 0.55F, 0.65F, 200);
            }
        }

        /**
         * Pig i aims at a point on a circle around the player at angle 2πi/count plus 0.018
         * radians per tick, so the ring turns about 1.8 radians over a 100-tick phase. The aim
         * point is dropped onto valid ground when possible, and m_165921_ with factor 0.045 or
         * 0.09 gives each tick's new position.
         */
        private void moveCircleTowardPlayer(ServerPlayer player, boolean tighten) {
            double radius = tighten ? 3.25 : 6.0;
            // count includes pigs that have gone, so the other slots keep their angles. The max of
            // 1 prevents division by zero for an empty list.
            int count = Math.max(1, abnormalPigs.size());
            for (int i = 0; i < abnormalPigs.size(); i++) {
                AbnormalPigEntity pig = abnormalPigs.get(i);
                if (!pig.m_6084_()) {
                    continue;
                }
                double angle = Math.PI * 2.0 * i / count + ticks * 0.018;
                Vec3 target = player.m_20182_().m_82520_(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius);
                BlockPos surface = surfaceAt(level, target.f_82479_, target.f_82481_);
                if (surface != null) {
                    target = new Vec3(surface.m_123341_() + 0.5, surface.m_123342_(), surface.m_123343_() + 0.5);
                }
                Vec3 next = pig.m_20182_().m_165921_(target, tighten ? 0.09 : 0.045);
                pig.m_21557_(true);
                pig.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
                pig.m_20256_(Vec3.f_82478_);
                pig.f_19812_ = true;
                lookAt(pig, player.m_20182_());
            }
        }

        /**
         * Removes whatever remains of both lists. The plain list is empty once conversion has run.
         */
        private void cleanup() {
            cleanupEntities(vanillaPigs);
            cleanupEntities(abnormalPigs);
        }
    }

    /**
     * The hit pig is replaced by a standing abnormal pig for 30 ticks, then swapped back to a
     * tagged plain pig. That pig faces away from the player for 20 ticks, then heads toward a
     * point 18 blocks further away for up to 24 ticks, and is removed.
     */
    private static final class FirstPigAttackScene extends ActiveScene {
        private int phase;
        @Nullable
        private AbnormalPigEntity abnormal;
        @Nullable
        private Pig vanilla;
        private Vec3 pos;
        private Vec3 runTarget;

        private FirstPigAttackScene(ServerLevel level, ServerPlayer player, Pig original) {
            super(level, player);
            // The position is read before the original pig is removed, because every later stage
            // spawns there.
            this.pos = original.m_20182_();
            original.m_146870_();

            this.abnormal = spawnAbnormalAt(level, player, pos, true);
            this.runTarget = pos;
            level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12233_, SoundSource.HOSTILE, 0.7F, 0.45F);
        }

        @Override
        boolean tick() {
            ServerPlayer player = player();
            if (player == null || !player.m_6084_()) {
                cleanup();
                return true;
            }

            ticks++;
            if (phase == 0) {
                if (abnormal != null && abnormal.m_6084_()) {
                    abnormal.m_21557_(true);
                    abnormal.m_20256_(Vec3.f_82478_);
                    lookAt(abnormal, player.m_20182_());
                }
                if (ticks >= 30) {
                    if (abnormal != null) {
                        abnormal.m_146870_();
                    }
                    vanilla = spawnVanillaPig(level, BlockPos.m_274446_(pos));
                    if (vanilla == null) {
                        // If the plain pig cannot be made, the scene ends at once. The abnormal
                        // pig was already removed just above.
                        return true;
                    }
                    // The direction runs from the player to the pig with height zeroed. When they
                    // share a spot, it falls back to the direction opposite the player's yaw.
                    Vec3 away = pos.m_82546_(player.m_20182_()).m_82542_(1.0, 0.0, 1.0);
                    if (away.m_82556_() < 0.001) {
                        away = Vec3.m_82498_(0.0F, player.m_146908_() + 180.0F);
                    }
                    away = away.m_82541_();
                    runTarget = pos.m_82549_(away.m_82490_(18.0));
                    lookAt(vanilla, runTarget);
                    vanilla.m_21557_(true);
                    phase = 1;
                    ticks = 0;
                }
                return false;
            }

            if (phase == 1) {
                if (vanilla != null) {
                    lookAt(vanilla, runTarget);
                }
                if (ticks >= 20) {
                    if (vanilla != null) {
                        vanilla.m_21557_(false);
                    }
                    phase = 2;
                    ticks = 0;
                }
                return false;
            }

            // A plain pig that has gone leaves the scene to linger until tick 40 of this phase.
            if (vanilla == null || !vanilla.m_6084_()) {
                return ticks >= 40;
            }
            // The move order is reissued every tick at speed 1.85, toward the point fixed in phase
            // 0.
            vanilla.m_21573_().m_26519_(runTarget.f_82479_, runTarget.f_82480_, runTarget.f_82481_, 1.85);
            if (ticks >= 24) {
                vanilla.m_146870_();
                return true;
            }
            return false;
        }

        private void cleanup() {
            if (abnormal != null) {
                abnormal.m_146870_();
            }
            if (vanilla != null) {
                vanilla.m_146870_();
            }
        }
    }

    /**
     * The pig waits up to 360 ticks for the player to come within 5 blocks, then becomes a
     * standing abnormal pig for 20 ticks, a still malformed pig for 40 ticks, and a chasing
     * twisted pig for 100 ticks. Each form spawns where the last one stood, and each reference is
     * set to null once removed, so cleanup touches only the current form.
     */
    private static final class TwistedVanillaPigScene extends ActiveScene {
        @Nullable
        private Pig vanilla;
        @Nullable
        private AbnormalPigEntity abnormal;
        @Nullable
        private MalformedPigEntity malformed;
        @Nullable
        private TwistedMalformedPigEntity twisted;
        private int phase;

        private TwistedVanillaPigScene(ServerLevel level, ServerPlayer player, Pig vanilla) {
            super(level, player);
            this.vanilla = vanilla;
        }

        @Override
        boolean tick() {
            ServerPlayer player = player();
            if (player == null || !player.m_6084_()) {
                cleanup();
                return true;
            }

            ticks++;
            if (phase == 0) {
                if (vanilla == null || !vanilla.m_6084_()) {
                    // If the starting pig has gone before the reveal, the scene ends without
                    // cleanup, since nothing else has been spawned yet.
                    return true;
                }
                vanilla.m_21557_(true);
                vanilla.m_20256_(Vec3.f_82478_);
                lookAt(vanilla, player.m_20182_());
                // Squared distance 25 means the player is within 5 blocks.
                if (vanilla.m_20280_(player) <= 25.0) {
                    Vec3 pos = vanilla.m_20182_();
                    vanilla.m_146870_();
                    vanilla = null;
                    abnormal = spawnAbnormalAt(level, player, pos, true);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12233_, SoundSource.HOSTILE, 0.8F, 0.35F);
                    phase = 1;
                    ticks = 0;
                } else if (ticks >= 360) {
                    cleanup();
                    return true;
                }
                return false;
            }

            if (phase == 1) {
                if (abnormal != null) {
                    abnormal.setRitualStanding(true);
                    lookAt(abnormal, player.m_20182_());
                }
                if (ticks >= 20) {
                    // If the abnormal pig failed to spawn, the next form appears 5 blocks along
                    // the player's look vector.
                    Vec3 pos = abnormal != null ? abnormal.m_20182_() : player.m_20182_().m_82549_(player.m_20154_().m_82490_(5.0));
                    if (abnormal != null) {
                        abnormal.m_146870_();
                        abnormal = null;
                    }
                    malformed = spawnMalformedStill(level, player, pos);
                    phase = 2;
                    ticks = 0;
                }
                return false;
            }

            if (phase == 2) {
                if (malformed != null) {
                    lookAt(malformed, player.m_20182_());
                }
                if (ticks >= 40) {
                    // Same fallback for the twisted pig, 4 blocks along the look vector.
                    Vec3 pos = malformed != null ? malformed.m_20182_() : player.m_20182_().m_82549_(player.m_20154_().m_82490_(4.0));
                    if (malformed != null) {
                        malformed.m_146870_();
                        malformed = null;
                    }
                    twisted = spawnTwistedChaser(level, player, pos);
                    phase = 3;
                    ticks = 0;
                }
                return false;
            }

            if (twisted != null && twisted.m_6084_()) {
                twisted.m_6710_(player);
                twisted.m_21573_().m_5624_(player, 1.25);
                // Within 2 blocks, a hit lands every 12 ticks: on ticks 12 through 96, at most 8
                // hits of 2.5.
                if (twisted.m_20280_(player) <= 4.0 && ticks % 12 == 0) {
                    player.m_6469_(player.m_269291_().m_269333_(twisted), 2.5F);
                }
            }
            if (ticks >= 100) {
                cleanup();
                return true;
            }
            return false;
        }

        private void cleanup() {
            if (vanilla != null) {
                vanilla.m_146870_();
            }
            if (abnormal != null) {
                abnormal.m_146870_();
            }
            if (malformed != null) {
                malformed.m_146870_();
            }
            if (twisted != null) {
                // The stop-sound message is sent before the twisted pig is removed.
                ModNetworking.sendStopEntitySound(twisted);
                twisted.m_146870_();
            }
        }
    }
}
