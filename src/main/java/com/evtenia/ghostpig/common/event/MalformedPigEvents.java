/*
 * Runs a server-side schedule of scripted malformed-pig scenes and drives each scene until it
 * ends. Each server tick first advances every running scene. Then, for each dimension, it checks a
 * due time kept in NEXT_EVENT and tries to start a random scene near the first player who passes
 * the two player checks, skipping dimensions where GhostPigGlobalEventLock is active. A spawn
 * method builds the entities and temporary blocks for one scene, registers an ActiveScene in
 * ACTIVE_SCENES and starts the lock; the scene's tick then runs its phases and removes what it
 * created. Outside callers reach the same spawn path by name, and describeTimer reports the shared
 * countdown.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class MalformedPigEvents {
    /**
     * Ticks between a successful event and the next, before a random extra; describeTimer divides
     * by 20, so 46000 ticks reads as 2300 seconds.
     */
    private static final int EVENT_INTERVAL = 46000;
    private static final int EVENT_DURATION = 20 * 20;
    /**
     * Base wait after a failed attempt: 900 ticks, plus a random offset drawn with bound 300.
     */
    private static final int RETRY_DELAY = 20 * 45;
    /**
     * spawnRandomNear picks by random index into this list, and spawnNamedNear accepts only these
     * four names besides the random aliases.
     */
    private static final List<String> EVENT_NAMES = List.of("twisted_feeding", "sky_triangle", "malformed_circle", "moss_meat_cross");
    /**
     * Any of these names passes describeTimer's check, and all of them report the same
     * per-dimension due time.
     */
    private static final List<String> TIMER_NAMES = List.of("malformed_events", "malformed_random", "twisted_feeding", "sky_triangle", "malformed_circle", "moss_meat_cross");
    // Game time of the next scheduled event, per dimension.
    private static final Map<ResourceKey<Level>, Long> NEXT_EVENT = new HashMap<>();
    /**
     * Running scenes across all dimensions; hasActiveScene filters them by level, so a non-forced
     * spawn is refused while any scene runs in that dimension, while forced spawns skip that
     * check.
     */
    private static final List<ActiveScene> ACTIVE_SCENES = new ArrayList<>();

    private MalformedPigEvents() {
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Before the world unloads, this removes what each scene placed or spawned; the feeding
        // scene has no cleanup method, so its twisted pig and blocks are handled inline here.
        for (ActiveScene scene : ACTIVE_SCENES) {
            if (scene instanceof TwistedFeedingScene feeding) {
                feeding.twisted.m_146870_();
                clearBlocks(feeding.level, feeding.blocks);
            } else if (scene instanceof SkyTriangleScene sky) {
                sky.cleanup();
            } else if (scene instanceof MalformedCircleScene circle) {
                circle.cleanup();
            } else if (scene instanceof PassiveBlocksScene passive) {
                clearBlocks(passive.level, passive.blocks);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Dropping the schedule and the scene list lets the next server start with fresh timers
        // instead of stale game times and level references.
        NEXT_EVENT.clear();
        ACTIVE_SCENES.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The START phase is filtered out so that scene timers count exactly one step per server
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Scenes advance even in dimensions whose lock is active, because the lock only gates new
        // events.
        tickScenes();
        for (ServerLevel level : event.getServer().m_129785_()) {
            long time = level.m_46467_();
            // While the lock is active the due time is neither read nor advanced, so an overdue
            // timer fires on the first unlocked tick.
            if (GhostPigGlobalEventLock.isActive(level)) {
                continue;
            }
            Long next = NEXT_EVENT.get(level.m_46472_());
            if (next == null) {
                // The first time a dimension is seen, this only schedules: at time 5000 the next
                // event lands at 51000 plus a random offset drawn with bound 1800.
                NEXT_EVENT.put(level.m_46472_(), time + EVENT_INTERVAL + level.f_46441_.m_188503_(20 * 90));
                continue;
            }
            if (time < next) {
                continue;
            }
            boolean attempted = false;
            boolean spawned = false;
            // Players are tried in list order, and the loop stops at the first successful spawn,
            // so each due time yields at most one event per dimension.
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_7500_() || player.m_5833_()) {
                    continue;
                }
                attempted = true;
                // A false result also comes from finding no usable surface or from a scene already
                // running in this dimension; either way the next player is tried.
                if (spawnRandomNear(level, player)) {
                    spawned = true;
                    break;
                }
            }
            // Without an eligible player the timer stays due; a failed attempt retries sooner.
            if (attempted) {
                // Example at time 10000: a success gives 56000 plus a draw with bound 1800, and a
                // failure gives 10900 plus a draw with bound 300.
                NEXT_EVENT.put(level.m_46472_(), time + (spawned ? EVENT_INTERVAL : RETRY_DELAY) + level.f_46441_.m_188503_(spawned ? 20 * 90 : 20 * 15));
            }
        }
    }

    public static Iterable<String> timerNames() {
        return TIMER_NAMES;
    }

    public static Iterable<String> eventNames() {
        return EVENT_NAMES;
    }

    /**
     * Matches the name case-insensitively and returns null for names outside TIMER_NAMES.
     */
    public static String describeTimer(ServerPlayer player, String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (!TIMER_NAMES.contains(key)) {
            return null;
        }
        long now = player.m_284548_().m_46467_();
        // Querying a dimension that has no due time yet seeds one here from the player's random
        // source, and the tick loop then keeps that value.
        long next = NEXT_EVENT.computeIfAbsent(player.m_284548_().m_46472_(), dimension -> now + EVENT_INTERVAL + player.m_217043_().m_188503_(20 * 90));
        // Rounds the remaining ticks up to whole seconds and clamps overdue timers to zero: 41
        // ticks gives (41 + 19) / 20 = 3, and 40 gives 2.
        long seconds = Math.max(0L, (next - now + 19L) / 20L);
        return "Malformed pig timer: " + seconds + "s until one random malformed event. Events: twisted_feeding, sky_triangle, malformed_circle, moss_meat_cross.";
    }

    public static boolean spawnRandomNear(ServerLevel level, ServerPlayer player) {
        // Goes through the non-forced path, so it fails while a scene is active in the level.
        return spawnNamedNear(level, player, EVENT_NAMES.get(level.f_46441_.m_188503_(EVENT_NAMES.size())));
    }

    public static boolean spawnNamedNear(ServerLevel level, ServerPlayer player, String requestedName) {
        return spawnNamedNear(level, player, requestedName, false);
    }

    /**
     * Bypasses only the active-scene check; the random aliases still delegate to spawnRandomNear,
     * which is non-forced.
     */
    public static boolean spawnForcedNamedNear(ServerLevel level, ServerPlayer player, String requestedName) {
        return spawnNamedNear(level, player, requestedName, true);
    }

    private static boolean spawnNamedNear(ServerLevel level, ServerPlayer player, String requestedName, boolean force) {
        String name = requestedName.toLowerCase(Locale.ROOT);
        // Random aliases are resolved before validation, so they never reach the EVENT_NAMES
        // check.
        if (name.equals("random") || name.equals("malformed_random") || name.equals("malformed_events")) {
            return spawnRandomNear(level, player);
        }
        if (!EVENT_NAMES.contains(name)) {
            return false;
        }
        if (!force && hasActiveScene(level)) {
            return false;
        }
        // Every name that passes the contains check has its own case, so the default branch is not
        // reached from here.
        return switch (name) {
            case "twisted_feeding" -> spawnTwistedFeedingScene(level, player);
            case "sky_triangle" -> spawnSkyTriangleScene(level, player);
            case "malformed_circle" -> spawnMalformedCircleScene(level, player);
            case "moss_meat_cross" -> spawnMossMeatCross(level, player);
            default -> false;
        };
    }

    /**
     * Tries to lay five ModBlocks dead blocks, one above the center and one at each of four
     * two-block offsets, then puts the twisted pig one block off center. If the twisted spawn
     * fails, the recorded blocks are cleared so nothing is left without an owning scene. The lock
     * runs 600 ticks, while the scene lasts until its phases finish.
     */
    private static boolean spawnTwistedFeedingScene(ServerLevel level, ServerPlayer player) {
        BlockPos center = findSurfaceAhead(level, player, 25.0);
        if (center == null) {
            return false;
        }
        List<BlockPos> blocks = new ArrayList<>();
        placeTemporary(level, center.m_7494_(), ModBlocks.DEAD_COW_BLOCK.get().m_49966_(), blocks);
        placeTemporary(level, center.m_122013_(2).m_7494_(), ModBlocks.DEAD_SHEEP_BLOCK.get().m_49966_(), blocks);
        placeTemporary(level, center.m_122020_(2).m_7494_(), ModBlocks.DEAD_CHICKEN_BLOCK.get().m_49966_(), blocks);
        placeTemporary(level, center.m_122030_(2).m_7494_(), deadState(level.f_46441_), blocks);
        placeTemporary(level, center.m_122025_(2).m_7494_(), deadState(level.f_46441_), blocks);
        TwistedMalformedPigEntity twisted = spawnTwisted(level, center.m_122029_().m_7494_(), player, false, 1.0F);
        if (twisted == null) {
            clearBlocks(level, blocks);
            return false;
        }
        twisted.setEventHealth(50.0 * 9.0);
        ACTIVE_SCENES.add(new TwistedFeedingScene(level, player.m_20148_(), center, twisted, blocks));
        GhostPigGlobalEventLock.start(level, "twisted_feeding", 20L * 30L);
        playReversePigHint(level, center);
        return true;
    }

    /**
     * Spawns up to 35 floating pigs in a triangle above the target, two praying abnormal pigs two
     * blocks to either side, and a twisted pig at double render scale in the middle. If the
     * twisted or either abnormal spawn fails, or no floating pig spawned, each entity already
     * created gets m_146870_ and the method reports failure. The blocks list stays empty here but
     * is passed to the scene for cleanup.
     */
    private static boolean spawnSkyTriangleScene(ServerLevel level, ServerPlayer player) {
        BlockPos center = findSurfaceAhead(level, player, 35.0);
        if (center == null) {
            return false;
        }
        List<BlockPos> blocks = new ArrayList<>();
        List<MalformedPigEntity> pigs = new ArrayList<>();
        int rows = 7;
        int index = 0;
        // Floating pigs form a triangle high above the center, widening row by row.
        for (int row = 0; row < rows; row++) {
            // Rows hold 2 through 8 pigs, 35 in total, so the index cap is reached only by the
            // last pig; row 0 has width zero, which puts both of its pigs at the same x.
            int count = row + 2;
            // Rows step down 1.8 blocks from 18 above the center, so row 6 sits 7.2 above it, and
            // each row also moves 1.1 blocks further along z.
            double y = center.m_123342_() + 18.0 - row * 1.8;
            double width = row * 2.3;
            for (int col = 0; col < count && index < 35; col++) {
                // Pigs are spread evenly across the row's width: row 3 has 5 pigs over 6.9 blocks,
                // giving offsets from -3.45 to +3.45 in steps of 1.725.
                double x = center.m_123341_() + 0.5 + (count == 1 ? 0.0 : (-width / 2.0) + ((width * col) / Math.max(1, count - 1)));
                double z = center.m_123343_() + 0.5 + row * 1.1;
                MalformedPigEntity pig = ModEntities.MALFORMED_PIG.get().m_20615_(level);
                if (pig != null) {
                    // Each pig's facing is computed from its own rounded spawn block toward the
                    // player's block position.
                    pig.m_7678_(x, y, z, yawTo(BlockPos.m_274561_(x, y, z), player.m_20183_()), 0.0F);
                    pig.configureFloating(player, 20 * 80);
                    level.m_7967_(pig);
                    pigs.add(pig);
                    index++;
                }
            }
        }
        AbnormalPigEntity left = spawnPrayingAbnormal(level, center.m_122025_(2).m_7494_(), player);
        AbnormalPigEntity right = spawnPrayingAbnormal(level, center.m_122030_(2).m_7494_(), player);
        TwistedMalformedPigEntity twisted = spawnTwisted(level, center.m_7494_(), player, false, 2.0F);
        if (twisted == null || left == null || right == null || pigs.isEmpty()) {
            pigs.forEach(Entity::m_146870_);
            if (left != null) {
                left.m_146870_();
            }
            if (right != null) {
                right.m_146870_();
            }
            if (twisted != null) {
                twisted.m_146870_();
            }
            return false;
        }
        twisted.setEventHealth(50.0 * 9.0);
        ACTIVE_SCENES.add(new SkyTriangleScene(level, player.m_20148_(), center, pigs, List.of(left, right), twisted, blocks));
        GhostPigGlobalEventLock.start(level, "sky_triangle", 20L * 30L);
        playReversePigHint(level, center);
        return true;
    }

    private static boolean spawnMalformedCircleScene(ServerLevel level, ServerPlayer player) {
        BlockPos center = findSurfaceAhead(level, player, 35.0);
        if (center == null) {
            return false;
        }
        List<MalformedPigEntity> pigs = new ArrayList<>();
        // The twisted pig is created first, so a failure here leaves nothing else to undo; ring
        // pigs that fail to create are simply skipped.
        TwistedMalformedPigEntity twisted = spawnTwisted(level, center.m_7494_(), player, false, 1.0F);
        if (twisted == null) {
            return false;
        }
        // Twenty pigs sit on a radius-7 ring, 18 degrees apart, each turned toward the center.
        for (int i = 0; i < 20; i++) {
            Vec3 pos = circle(center, 7.0, i, 20);
            MalformedPigEntity pig = ModEntities.MALFORMED_PIG.get().m_20615_(level);
            if (pig != null) {
                pig.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yawTo(BlockPos.m_274446_(pos), center), 0.0F);
                pig.configureStill(player, 20 * 80);
                level.m_7967_(pig);
                pigs.add(pig);
            }
        }
        ACTIVE_SCENES.add(new MalformedCircleScene(level, player.m_20148_(), center, pigs, twisted));
        GhostPigGlobalEventLock.start(level, "malformed_circle", 20L * 30L);
        playReversePigHint(level, center);
        return true;
    }

    /**
     * Builds a block-only scene: a cross of five Blocks.f_50079_ blocks rising from just above the
     * center, with arms at its middle height, ringed by ten random dead blocks. The ring radius
     * alternates between 4 and 5 by index parity. It reports success even if some or all blocks
     * could not be placed. The lock runs 500 ticks, against the scene's 400.
     */
    private static boolean spawnMossMeatCross(ServerLevel level, ServerPlayer player) {
        BlockPos center = findSurfaceAhead(level, player, 30.0);
        if (center == null) {
            return false;
        }
        List<BlockPos> blocks = new ArrayList<>();
        // Cross shape: a three-block post with one arm on each side.
        for (BlockPos offset : List.of(BlockPos.f_121853_, new BlockPos(0, 1, 0), new BlockPos(0, 2, 0), new BlockPos(-1, 1, 0), new BlockPos(1, 1, 0))) {
            // The extra m_7494_ lifts the whole cross by one block, so the post occupies center
            // heights 1 to 3 and the arms sit at height 2.
            placeTemporary(level, center.m_121955_(offset).m_7494_(), Blocks.f_50079_.m_49966_(), blocks);
        }
        for (int i = 0; i < 10; i++) {
            Vec3 pos = circle(center, 4.0 + (i % 2), i, 10);
            // Ring positions are rounded to blocks one above the center's height, whatever the
            // terrain at that spot.
            placeTemporary(level, BlockPos.m_274561_(pos.f_82479_, center.m_123342_() + 1.0, pos.f_82481_), deadState(level.f_46441_), blocks);
        }
        ACTIVE_SCENES.add(new PassiveBlocksScene(level, center, blocks));
        GhostPigGlobalEventLock.start(level, "moss_meat_cross", 20L * 25L);
        return true;
    }

    private static void tickScenes() {
        // An explicit iterator lets finished scenes be removed while the list is being walked.
        Iterator<ActiveScene> iterator = ACTIVE_SCENES.iterator();
        while (iterator.hasNext()) {
            ActiveScene scene = iterator.next();
            if (scene.tick()) {
                iterator.remove();
            }
        }
    }

    private static boolean hasActiveScene(ServerLevel level) {
        for (ActiveScene scene : ACTIVE_SCENES) {
            // Compares by identity, so each dimension's ServerLevel instance counts separately.
            if (scene.level() == level) {
                return true;
            }
        }
        return false;
    }

    private interface ActiveScene {
        ServerLevel level();
        // Returns true once the scene is finished and should be removed.
        boolean tick();
    }

    /**
     * A dead-block feast watched by a twisted pig: the scene waits for the player to approach,
     * holds them in place, then lets the pig chase for 400 ticks. The ticks field counts from the
     * start of the current phase.
     */
    private static final class TwistedFeedingScene implements ActiveScene {
        private final ServerLevel level;
        private final UUID playerId;
        private final BlockPos center;
        private final TwistedMalformedPigEntity twisted;
        private final List<BlockPos> blocks;
        private int phase;
        private int ticks;

        private TwistedFeedingScene(ServerLevel level, UUID playerId, BlockPos center, TwistedMalformedPigEntity twisted, List<BlockPos> blocks) {
            this.level = level;
            this.playerId = playerId;
            this.center = center;
            this.twisted = twisted;
            // The blocks list is copied, so later changes to the caller's list do not affect
            // cleanup.
            this.blocks = List.copyOf(blocks);
        }

        @Override
        public ServerLevel level() {
            return level;
        }

        @Override
        public boolean tick() {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            // A missing player or a failed twisted check ends the scene; only the blocks are
            // cleared on this path.
            if (player == null || !twisted.m_6084_()) {
                clearBlocks(level, blocks);
                return true;
            }
            ticks++;
            // Phases: wait for approach, freeze, stare, then chase.
            if (phase == 0) {
                // A squared distance of 100 means the player must come within 10 blocks of the
                // center block's middle; until then the scene waits with no time limit.
                if (player.m_20238_(Vec3.m_82512_(center)) <= 100.0) {
                    phase = 1;
                    ticks = 0;
                    ModNetworking.sendFlicker(player, 0.55F, 40);
                }
                return false;
            }
            if (phase == 1) {
                // Reapplied every tick with a short duration, so the hold lasts as long as this
                // phase keeps calling it and wears off within ten ticks after.
                MalformedPigEvents.freeze(player, 5);
                // 100 ticks of freeze pass before the stare starts, then 60 more during it.
                if (ticks >= 100) {
                    phase = 2;
                    ticks = 0;
                    twisted.configureIdleStare(player, 20 * 40);
                }
                return false;
            }
            if (phase == 2) {
                MalformedPigEvents.freeze(player, 5);
                if (ticks >= 60) {
                    phase = 3;
                    ticks = 0;
                    twisted.configureChase(player, 20 * 20);
                }
                return false;
            }
            // Phase 3 ends after 400 ticks, the same length passed to configureChase.
            if (ticks >= 20 * 20) {
                ModNetworking.sendStopEntitySound(twisted);
                twisted.m_146870_();
                clearBlocks(level, blocks);
                return true;
            }
            return false;
        }
    }

    /**
     * Sky ritual: in phase 0 the floating pigs hang until the player comes within 15 blocks. Phase
     * 1 drops them, sets the abnormal pigs on the player and has the twisted pig chase; it ends
     * after 400 ticks or once the player's m_21224_ check holds.
     */
    private static final class SkyTriangleScene implements ActiveScene {
        private final ServerLevel level;
        private final UUID playerId;
        private final BlockPos center;
        private final List<MalformedPigEntity> pigs;
        private final List<AbnormalPigEntity> abnormalPigs;
        private final TwistedMalformedPigEntity twisted;
        private final List<BlockPos> blocks;
        private int phase;
        private int ticks;
        /**
         * Shared by both abnormal pigs, so at most one hit lands in any 18-tick window.
         */
        private int abnormalAttackCooldown;

        private SkyTriangleScene(ServerLevel level, UUID playerId, BlockPos center, List<MalformedPigEntity> pigs, List<AbnormalPigEntity> abnormalPigs, TwistedMalformedPigEntity twisted, List<BlockPos> blocks) {
            this.level = level;
            this.playerId = playerId;
            this.center = center;
            this.pigs = List.copyOf(pigs);
            this.abnormalPigs = List.copyOf(abnormalPigs);
            this.twisted = twisted;
            this.blocks = List.copyOf(blocks);
        }

        @Override
        public ServerLevel level() {
            return level;
        }

        @Override
        public boolean tick() {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null || !twisted.m_6084_()) {
                cleanup();
                return true;
            }
            // The m_21224_ check applies only in phase 1; in phase 0 the scene keeps waiting.
            if (phase == 1 && player.m_21224_()) {
                cleanup();
                return true;
            }
            ticks++;
            if (phase == 0) {
                if (player.m_20238_(Vec3.m_82512_(center)) <= 15.0 * 15.0) {
                    phase = 1;
                    ticks = 0;
                    // The floating pigs drop from the sky and start running.
                    pigs.forEach(pig -> {
                        pig.configureRunning(player, 20 * 20);
                        pig.m_20242_(false);
                        pig.m_20334_(0.0, -0.6, 0.0);
                    });
                    abnormalPigs.forEach(pig -> pig.setRitualControlled(true, true));
                    twisted.configureChase(player, 20 * 20);
                    twisted.setRenderScale(2.0F);
                    // Only every seventh pig plays the chase sound, so 35 pigs give five sources,
                    // at indexes 0, 7, 14, 21 and 28.
                    for (int i = 0; i < pigs.size(); i += 7) {
                        ModNetworking.sendEntitySound(pigs.get(i), ModSounds.TWISTED_MALFORMED_PIG_CHASE_1.get(), 1.15F, 1.0F, 20 * 20);
                    }
                    ModNetworking.sendFlicker(player, 0.75F, 55);
                }
                return false;
            }
            tickAbnormalChasers(player);
            // ticks restarted at the phase change, so the chase lasts 400 ticks counted from the
            // drop.
            if (ticks < 20 * 20) {
                return false;
            }
            cleanup();
            return true;
        }

        /**
         * Runs on every phase-1 tick; the cooldown counts down before the loop, so a hit set to 18
         * allows the next one 18 calls later.
         */
        private void tickAbnormalChasers(ServerPlayer player) {
            if (abnormalAttackCooldown > 0) {
                abnormalAttackCooldown--;
            }
            for (AbnormalPigEntity pig : abnormalPigs) {
                if (!pig.m_6084_()) {
                    continue;
                }
                pig.m_21573_().m_5624_(player, 1.22);
                pig.m_21563_().m_24960_(player, 30.0F, 30.0F);
                // The range check is squared, so a pig must be within 2 blocks to deal its 3.0
                // damage.
                if (abnormalAttackCooldown <= 0 && pig.m_20280_(player) <= 2.0 * 2.0) {
                    abnormalAttackCooldown = 18;
                    player.m_6469_(pig.m_269291_().m_269333_(pig), 3.0F);
                    if (player.m_21224_()) {
                        // Cleanup here only stops the loop; removal of the scene still comes from
                        // tick's own checks on a later call.
                        cleanup();
                        return;
                    }
                }
            }
        }

        /**
         * Used by every exit path, including server stopping; the stop-sound packet is sent before
         * the twisted pig's m_146870_ call.
         */
        private void cleanup() {
            pigs.forEach(Entity::m_146870_);
            abnormalPigs.forEach(Entity::m_146870_);
            ModNetworking.sendStopEntitySound(twisted);
            twisted.m_146870_();
            clearBlocks(level, blocks);
        }
    }

    /**
     * Static ring: the pigs are re-pinned around the twisted pig each tick until the player comes
     * within 20 blocks or 1200 ticks pass, then every pig and the twisted pig get m_146870_.
     * Unlike the other scenes it holds no blocks.
     */
    private static final class MalformedCircleScene implements ActiveScene {
        private final ServerLevel level;
        private final UUID playerId;
        private final BlockPos center;
        private final List<MalformedPigEntity> pigs;
        private final TwistedMalformedPigEntity twisted;
        private int ticks;

        private MalformedCircleScene(ServerLevel level, UUID playerId, BlockPos center, List<MalformedPigEntity> pigs, TwistedMalformedPigEntity twisted) {
            this.level = level;
            this.playerId = playerId;
            this.center = center;
            this.pigs = List.copyOf(pigs);
            this.twisted = twisted;
        }

        @Override
        public ServerLevel level() {
            return level;
        }

        @Override
        public boolean tick() {
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(playerId);
            if (player == null || !twisted.m_6084_()) {
                cleanup();
                return true;
            }
            ticks++;
            // Pigs stay pinned to the ring, bobbing up and down while facing the twisted pig.
            for (int i = 0; i < pigs.size(); i++) {
                MalformedPigEntity pig = pigs.get(i);
                if (!pig.m_6084_()) {
                    continue;
                }
                // Uses the size of the kept list as the ring count; that equals the 20 spawn slots
                // only when every pig spawned, otherwise the ring is spaced differently from the
                // spawn angles.
                Vec3 pos = circle(center, 7.0, i, pigs.size());
                // Negative sine halves are clamped to the ground, so each pig is raised for about
                // half of a roughly 18-tick cycle, 3 ticks behind its neighbour; for pig 0 at tick
                // 4, sin(1.4) gives a lift of about 0.74.
                pig.m_6034_(pos.f_82479_, pos.f_82480_ + Math.max(0.0, Math.sin((ticks + i * 3) * 0.35)) * 0.75, pos.f_82481_);
                // Motion is zeroed each tick so velocity does not carry the pig away from its
                // pinned position.
                pig.m_20256_(Vec3.f_82478_);
                pig.lookAtPosition(twisted.m_20182_());
            }
            // Ends when the player comes within 20 blocks or after a minute.
            if (player.m_20238_(Vec3.m_82512_(center)) > 20.0 * 20.0 && ticks < 20 * 60) {
                return false;
            }
            cleanup();
            return true;
        }

        private void cleanup() {
            pigs.forEach(Entity::m_146870_);
            twisted.m_146870_();
        }
    }

    /**
     * Block-only scene that clears its blocks after 400 ticks; the center argument is not kept.
     */
    private static final class PassiveBlocksScene implements ActiveScene {
        private final ServerLevel level;
        private final List<BlockPos> blocks;
        private int ticks;

        private PassiveBlocksScene(ServerLevel level, BlockPos center, List<BlockPos> blocks) {
            this.level = level;
            this.blocks = List.copyOf(blocks);
        }

        @Override
        public ServerLevel level() {
            return level;
        }

        @Override
        public boolean tick() {
            ticks++;
            if (ticks >= 20 * 20) {
                clearBlocks(level, blocks);
                return true;
            }
            return false;
        }
    }

    /**
     * Every caller here passes chase as false, so the pig starts configured for feeding over 2400
     * ticks. It is placed at the block's horizontal middle, facing the player. Returns null
     * without spawning if creation fails.
     */
    private static TwistedMalformedPigEntity spawnTwisted(ServerLevel level, BlockPos pos, ServerPlayer player, boolean chase, float scale) {
        TwistedMalformedPigEntity twisted = ModEntities.TWISTED_MALFORMED_PIG.get().m_20615_(level);
        if (twisted == null) {
            return null;
        }
        twisted.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yawTo(pos, player.m_20183_()), 0.0F);
        twisted.setRenderScale(scale);
        twisted.setEventHealth(50.0 * 9.0);
        if (chase) {
            twisted.configureChase(player, 20 * 20);
        } else {
            twisted.configureFeeding(player, 20 * 120);
        }
        level.m_7967_(twisted);
        return twisted;
    }

    private static AbnormalPigEntity spawnPrayingAbnormal(ServerLevel level, BlockPos pos, ServerPlayer player) {
        AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
        if (pig == null) {
            return null;
        }
        pig.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yawTo(pos, player.m_20183_()), 0.0F);
        pig.bindTarget(player);
        pig.setRitualPraying(true);
        level.m_7967_(pig);
        return pig;
    }

    // Places the block at pos, or one above if pos is occupied; records it for later removal.
    private static void placeTemporary(ServerLevel level, BlockPos pos, BlockState state, List<BlockPos> placed) {
        BlockPos target = pos;
        if (!level.m_8055_(target).m_247087_()) {
            target = target.m_7494_();
        }
        if (!level.m_8055_(target).m_247087_()) {
            return;
        }
        level.m_7731_(target, state, 3);
        placed.add(target.m_7949_());
    }

    // Only removes blocks that are still one of the scene's own block types.
    private static void clearBlocks(ServerLevel level, List<BlockPos> positions) {
        // The positions are only those that placeTemporary actually filled; a spot a player has
        // since changed to another block is left as is.
        for (BlockPos pos : positions) {
            Block block = level.m_8055_(pos).m_60734_();
            if (block == ModBlocks.DEAD_SHEEP_BLOCK.get()
                    || block == ModBlocks.DEAD_COW_BLOCK.get()
                    || block == ModBlocks.DEAD_CHICKEN_BLOCK.get()
                    || block == Blocks.f_50079_) {
                level.m_7471_(pos, false);
            }
        }
    }

    /**
     * Each of the three dead blocks is equally likely, chosen by a draw with bound 3.
     */
    private static BlockState deadState(RandomSource random) {
        return switch (random.m_188503_(3)) {
            case 0 -> ModBlocks.DEAD_SHEEP_BLOCK.get().m_49966_();
            case 1 -> ModBlocks.DEAD_COW_BLOCK.get().m_49966_();
            default -> ModBlocks.DEAD_CHICKEN_BLOCK.get().m_49966_();
        };
    }

    // Samples ground positions roughly `distance` blocks in front of the player; the first try is straight ahead.
    private static BlockPos findSurfaceAhead(ServerLevel level, ServerPlayer player, double distance) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A look nearly straight up or down has almost no horizontal part, so the heading falls
        // back to Vec3.m_82498_ built from the player's m_146908_ value.
        if (forward.m_82556_() < 0.001) {
            forward = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        forward = forward.m_82541_();
        // The side vector is the forward vector turned a quarter turn about the vertical axis,
        // giving (-z, 0, x).
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_).m_82541_();
        for (int i = 0; i < 96; i++) {
            // Later tries scatter up to 9 blocks to either side and 5 blocks nearer or further;
            // for a distance of 25, samples fall 20 to 30 blocks ahead.
            double spread = i == 0 ? 0.0 : (level.f_46441_.m_188500_() - 0.5) * 18.0;
            double jitter = i == 0 ? 0.0 : (level.f_46441_.m_188500_() - 0.5) * 10.0;
            Vec3 sample = player.m_20182_().m_82549_(forward.m_82490_(distance + jitter)).m_82549_(side.m_82490_(spread));
            // The heightmap gives the position just above the top motion-blocking, non-leaf block,
            // so stepping down one lands on the ground block itself.
            BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(sample)).m_7495_();
            if (canUseSurface(level, ground)) {
                return ground;
            }
        }
        // After 96 rejected samples, every spawn method that called this reports failure.
        return null;
    }

    private static boolean canUseSurface(ServerLevel level, BlockPos ground) {
        // The ground must pass m_60804_, the two blocks above it must pass m_46859_, and the first
        // of those must also pass m_45527_.
        return level.m_8055_(ground).m_60804_(level, ground)
                && level.m_46859_(ground.m_7494_())
                && level.m_46859_(ground.m_6630_(2))
                && level.m_45527_(ground.m_7494_());
    }

    private static Vec3 circle(BlockPos center, double radius, int index, int count) {
        // Example: center (10, 64, 10), radius 7, index 5 of 20 gives angle π/2 and the point
        // (10.5, 65, 17.5).
        double angle = Math.PI * 2.0 * index / count;
        return new Vec3(center.m_123341_() + 0.5 + Math.cos(angle) * radius, center.m_123342_() + 1.0, center.m_123343_() + 0.5 + Math.sin(angle) * radius);
    }

    private static float yawTo(BlockPos from, BlockPos to) {
        double dx = to.m_123341_() - from.m_123341_();
        double dz = to.m_123343_() - from.m_123343_();
        // The angle from Mth.m_14136_(dz, dx) is converted from radians to degrees and shifted by
        // 90, so a result of π/2 yields a yaw of 0.
        return (float) (Mth.m_14136_(dz, dx) * (180.0F / (float) Math.PI)) - 90.0F;
    }

    // Heavy slowness and jump effects plus zeroed motion keep the player in place.
    private static void freeze(ServerPlayer player, int ticks) {
        // Durations run five ticks past the requested length, so calls made every tick overlap
        // without gaps; the amplifiers are 9 and 128.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks + 5, 9, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, ticks + 5, 128, false, false, false));
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
    }

    private static void playReversePigHint(ServerLevel level, BlockPos center) {
        // Plays at the center with volume 0.85 and pitch 0.95, picking one sound through
        // ModSounds.randomMalformedReverse with the level's random source.
        level.m_5594_(null, center, ModSounds.randomMalformedReverse(level.f_46441_), SoundSource.HOSTILE, 0.85F, 0.95F);
    }
}
