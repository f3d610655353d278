/*
 * Runs one scripted scene in each level that GhostPigSecretWorld reports as secret, with one
 * SecretScene per level key kept in a static map until the server stops. On every server tick the
 * scene renews the global event lock, builds the path once, and reapplies the player rules. A
 * player reaching the far end spawns a chasing ghost and builds an exit gate behind the start, and
 * reaching that gate removes the scene entities. After a short countdown the exiting player is
 * sent a network message. Login and respawn in the level send players back to START.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigState;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.world.GhostPigSecretWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigSecretWorldEvents {
    private static final int FLOOR_Y = 70;
    private static final int PATH_LENGTH = 132;
    /**
     * 800 ticks, handed to the ghost as its forced chase lifetime.
     */
    private static final int CHASE_TICKS = 20 * 40;

    private static final BlockPos START = new BlockPos(0, FLOOR_Y + 1, 0);
    private static final BlockPos END = new BlockPos(0, FLOOR_Y + 1, PATH_LENGTH);
    /**
     * Centre of the gate that buildExit places at z = -12, behind START.
     */
    private static final BlockPos EXIT = new BlockPos(0, FLOOR_Y + 1, -12);

    /**
     * Scene state lives only in memory, so after a stop clears the map the next tick makes a fresh
     * scene that builds the path and spawns watchers again.
     */
    private static final Map<ResourceKey<Level>, SecretScene> SCENES = new HashMap<>();

    private GhostPigSecretWorldEvents() {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        SCENES.clear();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && GhostPigSecretWorld.isSecretServerLevel(player.m_284548_())) {
            // This can run before the scene's first tick, so the player may be placed at START
            // before the path exists.
            SecretScene scene = SCENES.computeIfAbsent(player.m_284548_().m_46472_(), ignored -> new SecretScene());
            scene.preparePlayer(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && GhostPigSecretWorld.isSecretServerLevel(player.m_284548_())) {
            SecretScene scene = SCENES.computeIfAbsent(player.m_284548_().m_46472_(), ignored -> new SecretScene());
            scene.preparePlayer(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each scene ticks once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerLevel level : event.getServer().m_129785_()) {
            if (!GhostPigSecretWorld.isSecretServerLevel(level)) {
                continue;
            }
            SecretScene scene = SCENES.computeIfAbsent(level.m_46472_(), ignored -> new SecretScene());
            scene.tick(level);
        }
    }

    private static final class SecretScene {
        /**
         * A player is prepared once per scene through this map, and entries are never removed.
         * Someone who later comes back without logging in or respawning keeps their position.
         */
        private final Map<UUID, Boolean> placedPlayers = new HashMap<>();
        /**
         * Every watcher and the ghost is recorded here so that cleanupSceneEntities can remove
         * them all when the exit begins.
         */
        private final List<UUID> sceneEntities = new ArrayList<>();
        private boolean built;
        private boolean triggered;
        private boolean exitBuilt;
        private boolean exiting;
        private int exitCountdown;
        @Nullable
        private UUID exitingPlayerId;
        @Nullable
        private UUID ghostId;

        private void tick(ServerLevel level) {
            // Keep the global event lock held for as long as the scene keeps ticking
            GhostPigGlobalEventLock.start(level, "secret_menu_world", 80L);
            if (!built) {
                buildPath(level);
                built = true;
            }

            level.m_8615_(18000L);

            for (ServerPlayer player : level.m_6907_()) {
                enforcePlayerRules(player);
                // This catches players who entered the level other than by login or respawn, which
                // the event handlers cover.
                if (!placedPlayers.containsKey(player.m_20148_())) {
                    preparePlayer(player);
                }
            }

            // Once exiting is set it is never cleared, so the scene stays in this branch and
            // neither spawns nor steers a ghost again.
            if (exiting) {
                tickExit(level);
                return;
            }

            if (!triggered) {
                for (ServerPlayer player : level.m_6907_()) {
                    // The first player within the threshold of END's centre triggers the ghost,
                    // and the break keeps it to a single spawn.
                    if (player.m_20182_().m_82557_(Vec3.m_82512_(END)) <= 100.0D) {
                        triggerGhost(level, player);
                        break;
                    }
                }
                return;
            }

            steerGhost(level);
            for (ServerPlayer player : level.m_6907_()) {
                // After the trigger, the first player near EXIT starts the exit. beginExit also
                // ignores repeat calls.
                if (player.m_20182_().m_82557_(Vec3.m_82512_(EXIT)) <= 9.0D) {
                    beginExit(level, player);
                    break;
                }
            }
        }

        private void preparePlayer(ServerPlayer player) {
            placedPlayers.put(player.m_20148_(), true);
            player.m_143403_(GameType.SURVIVAL);
            player.m_6021_(START.m_123341_() + 0.5D, START.m_123342_(), START.m_123343_() + 0.5D);
            player.m_146922_(0.0F);
            player.m_146926_(0.0F);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            // The player is given the full value read from m_21233_.
            player.m_21153_(player.m_21233_());
            enforcePlayerRules(player);
        }

        private void enforcePlayerRules(ServerPlayer player) {
            player.m_143403_(GameType.SURVIVAL);
            player.m_150109_().m_6211_();
            player.m_36324_().m_38705_(20);
            player.m_36324_().m_38717_(20.0F);
            player.f_36078_ = 0;
            player.f_36080_ = 0.0F;
            player.f_36079_ = 0;
            player.f_19789_ = 0.0F;
        }

        private void buildPath(ServerLevel level) {
            // Clears a 29-wide box (x -14 to 14) from z = -18 to 150, one floor layer plus seven
            // layers above. The exit gate at z = -12 and the watchers at z = 144 therefore sit
            // inside it.
            for (int x = -14; x <= 14; x++) {
                for (int z = -18; z <= PATH_LENGTH + 18; z++) {
                    BlockPos floor = new BlockPos(x, FLOOR_Y, z);
                    level.m_7731_(floor, Blocks.f_50752_.m_49966_(), 3);
                    for (int y = 1; y <= 7; y++) {
                        level.m_7731_(floor.m_6630_(y), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }

            // Markers every 5 blocks from z = 0 to 130 on x = -4 and x = 4, giving 27 per side.
            for (int z = 0; z <= PATH_LENGTH; z += 5) {
                level.m_7731_(new BlockPos(-4, FLOOR_Y + 1, z), Blocks.f_50081_.m_49966_(), 3);
                level.m_7731_(new BlockPos(4, FLOOR_Y + 1, z), Blocks.f_50081_.m_49966_(), 3);
            }

            for (int x = -2; x <= 2; x++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y + 1, PATH_LENGTH + 4), Blocks.f_50752_.m_49966_(), 3);
            }

            spawnEdgeWatchers(level);
        }

        private void spawnEdgeWatchers(ServerLevel level) {
            // z runs 10, 28, ... 118, which is seven rounds. Each round adds a left watcher at z
            // and a right one 9 blocks further on, each facing the path centre at its own z. Three
            // more stand past the end facing END, for 17 in all.
            for (int z = 10; z <= 122; z += 18) {
                spawnEdgeWatcher(level, new BlockPos(-11, FLOOR_Y + 1, z), new Vec3(0.5D, FLOOR_Y + 1.2D, z + 0.5D));
                spawnEdgeWatcher(level, new BlockPos(11, FLOOR_Y + 1, z + 9), new Vec3(0.5D, FLOOR_Y + 1.2D, z + 9.5D));
            }
            for (int x = -10; x <= 10; x += 10) {
                spawnEdgeWatcher(level, new BlockPos(x, FLOOR_Y + 1, PATH_LENGTH + 12), Vec3.m_82512_(END));
            }
        }

        private void spawnEdgeWatcher(ServerLevel level, BlockPos pos, Vec3 lookTarget) {
            AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
            // If the entity type yields nothing, this watcher is skipped without affecting the
            // others.
            if (pig == null) {
                return;
            }
            pig.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);
            pig.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
            pig.setRitualStanding(true);
            pig.m_21557_(true);
            pig.m_20331_(true);
            pig.m_21530_();
            face(pig, lookTarget);
            level.m_7967_(pig);
            sceneEntities.add(pig.m_20148_());
        }

        private void triggerGhost(ServerLevel level, ServerPlayer target) {
            // triggered and the exit are set before the ghost is created, so a null ghost still
            // leaves a usable exit and no second trigger.
            triggered = true;
            buildExit(level);

            GhostPigEntity ghost = ModEntities.GHOST_PIG_CHASER.get().m_20615_(level);
            if (ghost == null) {
                return;
            }
            BlockPos spawn = END.m_122020_(14);
            ghost.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 180.0F, 0.0F);
            ghost.m_6518_(level, level.m_6436_(spawn), MobSpawnType.EVENT, null, null);
            ghost.setGhostPigVariant(GhostPigVariant.CHASER);
            ghost.setGhostPigState(GhostPigState.CHASE);
            ghost.bindEventTarget(target);
            ghost.setForcedChaseLifetimeTicks(CHASE_TICKS);
            ghost.m_6710_(target);
            ghost.m_21530_();
            level.m_7967_(ghost);
            face(ghost, target.m_20182_());
            // The same speed value of 2.15 is used again in steerGhost.
            ghost.m_21573_().m_5624_(target, 2.15D);
            ghost.playChaseSoundNow();
            // ghostId is recorded only after the ghost joins the level, and steerGhost does
            // nothing while it is null.
            ghostId = ghost.m_20148_();
            sceneEntities.add(ghost.m_20148_());
        }

        private void buildExit(ServerLevel level) {
            if (exitBuilt) {
                return;
            }
            exitBuilt = true;
            // The gate is 7 wide: a base row, two side columns four high, a top row at height
            // four, and two extra blocks at x = -2 and 2.
            for (int x = -3; x <= 3; x++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y, -12), Blocks.f_50386_.m_49966_(), 3);
            }
            for (int y = 1; y <= 4; y++) {
                level.m_7731_(new BlockPos(-3, FLOOR_Y + y, -12), Blocks.f_50752_.m_49966_(), 3);
                level.m_7731_(new BlockPos(3, FLOOR_Y + y, -12), Blocks.f_50752_.m_49966_(), 3);
            }
            for (int x = -3; x <= 3; x++) {
                level.m_7731_(new BlockPos(x, FLOOR_Y + 4, -12), Blocks.f_50752_.m_49966_(), 3);
            }
            level.m_7731_(new BlockPos(-2, FLOOR_Y + 1, -12), Blocks.f_50174_.m_49966_(), 3);
            level.m_7731_(new BlockPos(2, FLOOR_Y + 1, -12), Blocks.f_50174_.m_49966_(), 3);
        }

        private void steerGhost(ServerLevel level) {
            if (ghostId == null) {
                return;
            }
            Entity entity = level.m_8791_(ghostId);
            // A ghost that is gone or fails m_6084_ is forgotten, and the scene then simply waits
            // for a player to reach EXIT.
            if (!(entity instanceof GhostPigEntity ghost) || !ghost.m_6084_()) {
                ghostId = null;
                return;
            }
            ServerPlayer nearest = nearestPlayer(level, ghost.m_20182_());
            if (nearest == null) {
                return;
            }
            // The ghost switches to whichever player is nearest on each tick, while the target
            // given to bindEventTarget stays the first player.
            ghost.m_6710_(nearest);
            ghost.m_21573_().m_5624_(nearest, 2.15D);
            face(ghost, nearest.m_20182_());
        }

        @Nullable
        private ServerPlayer nearestPlayer(ServerLevel level, Vec3 pos) {
            ServerPlayer best = null;
            double bestDistance = Double.MAX_VALUE;
            for (ServerPlayer player : level.m_6907_()) {
                double distance = player.m_20182_().m_82557_(pos);
                // The strict comparison makes ties keep the earlier player in list order, and an
                // empty level returns null.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = player;
                }
            }
            return best;
        }

        private void beginExit(ServerLevel level, ServerPlayer player) {
            if (exiting) {
                return;
            }
            exiting = true;
            exitingPlayerId = player.m_20148_();
            // Gives 30 ticks of the player staying in this level before the message is sent on the
            // next tick.
            exitCountdown = 30;
            // The watchers and the ghost are removed as soon as a player reaches the gate, before
            // the countdown starts.
            cleanupSceneEntities(level);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
        }

        private void tickExit(ServerLevel level) {
            ServerPlayer player = exitingPlayerId == null
                    ? null
                    : level.m_7654_().m_6846_().m_11259_(exitingPlayerId);
            // If the player has left or changed level, the countdown pauses rather than advancing
            // or giving up.
            if (player == null || player.m_284548_() != level) {
                return;
            }

            enforcePlayerRules(player);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            if (exitCountdown > 0) {
                exitCountdown--;
                return;
            }
            ModNetworking.sendSecretWorldExit(player);
            // Clearing the id makes every later call return early, so the message is sent only
            // once.
            exitingPlayerId = null;
        }

        private void cleanupSceneEntities(ServerLevel level) {
            for (UUID id : sceneEntities) {
                Entity entity = level.m_8791_(id);
                // Ids whose entity is not found in the level are skipped, and the list is cleared
                // regardless.
                if (entity != null) {
                    ModNetworking.sendStopEntitySound(entity);
                    entity.m_146870_();
                }
            }
            sceneEntities.clear();
            ghostId = null;
        }
    }

    private static void face(Entity entity, Vec3 target) {
        double dx = target.f_82479_ - entity.m_20185_();
        double dz = target.f_82481_ - entity.m_20189_();
        // When the horizontal offset is tiny, the heading is kept as it is instead of being
        // computed from a near-zero vector.
        if (dx * dx + dz * dz < 0.001D) {
            return;
        }
        // Converts the m_14136_ result from radians to degrees and subtracts 90 to give the yaw.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F;
        entity.m_146922_(yaw);
        // For a Mob the same yaw is also passed to m_5616_ and written to f_20883_, so every one
        // of these rotation values matches.
        if (entity instanceof Mob mob) {
            mob.m_5616_(yaw);
            mob.f_20883_ = yaw;
        }
    }
}
