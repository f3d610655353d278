/*
 * Runs a server-side scripted cutscene, one per dimension: seven tableaux, a pull-back shot, a
 * credits stretch, a final ghost stare and a fade. During the cutscene every player captured at
 * its start is held as a spectator at a computed camera point. startEnding checks the shared event
 * lock and the album condition, picks a clear surface point ahead of the starter and registers an
 * EndingScene in ACTIVE. The server tick then advances each registered scene once per tick until
 * it reports completion, and the scene is then cleaned up and removed. Each scene records spawned
 * entity ids, overwritten block states and player snapshots so they can be undone, while
 * ModNetworking.sendEnding tells clients which stage is showing and for how long.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigState;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigEndingEvents {
    /**
     * Stage lengths in game ticks (20 per second), so one photo scene lasts 5 seconds and the
     * credits stage lasts 66 seconds.
     */
    private static final int SCENE_TICKS = 100;
    private static final int PULLBACK_TICKS = 320;
    private static final int CREDIT_TICKS = 1320;
    private static final int FINAL_STARE_TICKS = 40;
    private static final int FINAL_BLACK_TICKS = 100;
    /**
     * The list order is the order the photo scenes play in, and its size times SCENE_TICKS gives
     * phase 0 its length: 7 × 100 = 700 ticks.
     */
    private static final List<String> PHOTO_SCENES = List.of(
            "Ghostpig Sighting",
            "Abnormal Pig",
            "Campfire Ritual",
            "Pig Cross",
            "Praying Circle",
            "Moss Cross",
            "Malformed Sighting");

    /**
     * Keyed by dimension, so each level can run at most one scene. The map is static and is
     * emptied only in onServerStopped or entry by entry when a scene finishes.
     */
    private static final Map<ResourceKey<Level>, EndingScene> ACTIVE = new HashMap<>();

    private GhostPigEndingEvents() {
    }

    /**
     * Undoes every running scene while the levels are still reachable, removing spawned actors,
     * restoring placed blocks and giving players back their mode and position. ACTIVE itself is
     * emptied later, in onServerStopped.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        for (ServerLevel level : event.getServer().m_129785_()) {
            EndingScene scene = ACTIVE.get(level.m_46472_());
            if (scene != null) {
                scene.cleanup(level, true);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static map outlives the server object, so without this a scene could carry into the
        // next server started in the same process.
        ACTIVE.clear();
    }

    /**
     * A player leaving mid-scene gets the captured game mode back, and also the captured position
     * and rotation if they are in the scene's dimension. The PlayerState entry is kept, so if they
     * rejoin before the end, holdCamera switches them back to spectator and cleanup restores them
     * again.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (EndingScene scene : ACTIVE.values()) {
            for (PlayerState state : scene.players) {
                if (!state.id.equals(player.m_20148_())) {
                    continue;
                }
                player.m_143403_(state.gameMode);
                if (player.m_284548_().m_46472_() == scene.dimension) {
                    player.m_6021_(state.position.f_82479_, state.position.f_82480_, state.position.f_82481_);
                    player.m_146922_(state.yRot);
                    player.m_146926_(state.xRot);
                }
            }
        }
    }

    public static boolean isActive(ServerLevel level) {
        return ACTIVE.containsKey(level.m_46472_());
    }

    /**
     * Returns false without side effects when this dimension already has a scene, the shared lock
     * is held, the album check fails (skipped when force is true) or no clear spot is found.
     */
    public static boolean startEnding(ServerLevel level, ServerPlayer starter, boolean force) {
        if (ACTIVE.containsKey(level.m_46472_()) || GhostPigGlobalEventLock.isActive(level)) {
            return false;
        }

        if (!force && !GhostCameraPhotoStore.hasCompleteEndingAlbum(starter)) {
            return false;
        }

        // The stage is sought about 44 blocks ahead of the starter's horizontal facing.
        BlockPos center = findSurfaceCenter(level, starter, 44.0D);
        if (center == null) {
            return false;
        }

        EndingScene scene = new EndingScene(level.m_46472_(), starter.m_20148_(), center, horizontalLook(starter));
        // start fails only when the level has no players; cleanup then runs over lists that
        // contain nothing.
        if (!scene.start(level)) {
            scene.cleanup(level, true);
            return false;
        }

        // Registered only after start succeeds, so the tick handler never sees a scene without
        // captured players. The lock span is the full scene length plus 80: 2560 + 80 = 2640
        // ticks.
        ACTIVE.put(level.m_46472_(), scene);
        GhostPigGlobalEventLock.start(level, "secret_ending", scene.totalDurationTicks() + 80);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each scene advances exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        for (ServerLevel level : event.getServer().m_129785_()) {
            EndingScene scene = ACTIVE.get(level.m_46472_());
            if (scene == null) {
                continue;
            }

            // When tick reports the scene finished, the world and players are restored first, then
            // the entry is removed and clients get stage 4 with zero duration.
            if (scene.tick(level)) {
                scene.cleanup(level, true);
                ACTIVE.remove(level.m_46472_());
                ModNetworking.sendEnding(level, 4, 0);
            }
        }
    }

    @Nullable
    private static BlockPos findSurfaceCenter(ServerLevel level, ServerPlayer player, double distance) {
        Vec3 forward = horizontalLook(player);
        // right is the forward vector turned 90 degrees in the horizontal plane; both signs are
        // sampled, so its handedness does not matter.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        for (int side = 0; side <= 24; side += 4) {
            Vec3[] samples = side == 0
                    ? new Vec3[] {player.m_20182_().m_82549_(forward.m_82490_(distance))}
                    : new Vec3[] {
                            player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(side))),
                            player.m_20182_().m_82549_(forward.m_82490_(distance).m_82549_(right.m_82490_(-side))),
                            player.m_20182_().m_82549_(forward.m_82490_(distance + side))
                    };

            for (Vec3 sample : samples) {
                // The heightmap lookup gives the position just above the highest motion-blocking
                // non-leaf block at that column, i.e. where actors stand.
                BlockPos surface = level.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.m_274446_(sample));
                if (isClearSurface(level, surface)) {
                    return surface;
                }
            }
        }

        return null;
    }

    private static boolean isClearSurface(ServerLevel level, BlockPos pos) {
        // Requires the spot to be inside the world border, the block beneath to have a sturdy top
        // face, the spot and the block above it to be empty, and the upper block to see the sky.
        return level.m_6857_().m_61937_(pos)
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)
                && level.m_46859_(pos)
                && level.m_46859_(pos.m_7494_())
                && level.m_45527_(pos.m_7494_());
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        // The look vector is flattened to the horizontal plane. When the player looks almost
        // straight up or down, its horizontal length squared drops below 0.001, so a level vector
        // is rebuilt from yaw alone before normalising.
        Vec3 look = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        if (look.m_82556_() < 0.001D) {
            look = Vec3.m_82498_(0.0F, player.m_146908_());
            look = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        return look.m_82541_();
    }

    private static void face(Entity entity, Vec3 target) {
        // Turns the entity to face the target horizontally. Points closer than about 0.03 blocks
        // are skipped because their direction is undefined.
        double dx = target.f_82479_ - entity.m_20185_();
        double dz = target.f_82481_ - entity.m_20189_();
        if (dx * dx + dz * dz < 0.001D) {
            return;
        }

        // atan2(dz, dx) in degrees minus 90 matches Minecraft yaw. For a target straight along +Z
        // (dx 0, dz 1) that gives 90 − 90 = 0, the yaw that faces +Z.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        entity.m_146922_(yaw);
        // Mobs also get head and body rotation set, so all three rotations agree while their AI is
        // off.
        if (entity instanceof Mob mob) {
            mob.m_5616_(yaw);
            mob.f_20883_ = yaw;
        }
    }

    private static Vec3 circle(BlockPos center, double radius, int index, int count) {
        // Places point index of count evenly around the block centre at the block's height;
        // Math.max keeps count 0 from dividing by zero. Index 2 of 8 at radius 6 gives an angle of
        // π/2, so the point is centre + 0.5 with 6 added on Z.
        double angle = Math.PI * 2.0D * index / Math.max(1, count);
        return new Vec3(
                center.m_123341_() + 0.5D + Math.cos(angle) * radius,
                center.m_123342_(),
                center.m_123343_() + 0.5D + Math.sin(angle) * radius);
    }

    /**
     * A five-phase state machine: 0 photo scenes, 1 pull-back, 2 credits, 3 final stare, 4 fade.
     * phaseTicks restarts at 0 on every phase change, and sceneIndex is used only in phase 0.
     */
    private static final class EndingScene {
        private final ResourceKey<Level> dimension;
        private final UUID starterId;
        private final BlockPos center;
        private final Vec3 forward;
        private final List<PlayerState> players = new ArrayList<>();
        private final List<UUID> sceneEntities = new ArrayList<>();
        /**
         * Holds the state each position had before its first placement, so restoring returns the
         * world to how it was before the scene.
         */
        private final Map<BlockPos, BlockState> sceneBlocks = new HashMap<>();
        @Nullable
        private UUID finalGhostId;
        /**
         * Set only by spawnFinalGhost and reset by every clearScene.
         */
        private int phase;
        private int phaseTicks;
        private int sceneIndex;

        private EndingScene(ResourceKey<Level> dimension, UUID starterId, BlockPos center, Vec3 forward) {
            this.dimension = dimension;
            this.starterId = starterId;
            this.center = center;
            // The camera always sits behind the target along −forward, so the view keeps the
            // starter's facing for the whole scene.
            this.forward = forward.m_82541_();
        }

        private int totalDurationTicks() {
            // 7 × 100 + 320 + 1320 + 40 + 100 + 80 = 2560 ticks.
            return PHOTO_SCENES.size() * SCENE_TICKS + PULLBACK_TICKS + CREDIT_TICKS + FINAL_STARE_TICKS + FINAL_BLACK_TICKS + 80;
        }

        private boolean start(ServerLevel level) {
            // Captures every player in the level before switching them to spectator, so the
            // snapshot keeps their real game mode. Players who arrive later are not captured or
            // held.
            for (ServerPlayer player : level.m_6907_()) {
                players.add(PlayerState.capture(player));
                player.m_143403_(GameType.SPECTATOR);
            }
            if (players.isEmpty()) {
                return false;
            }

            // The first tableau and its client message are sent here, so phase 0 tick handling
            // starts from scene 0 already on stage.
            spawnPhotoScene(level, 0);
            ModNetworking.sendEnding(level, 0, SCENE_TICKS);
            return true;
        }

        private boolean tick(ServerLevel level) {
            // Renews the shared lock with an 80-tick span on every tick the scene runs.
            GhostPigGlobalEventLock.start(level, "secret_ending", 80L);
            // phaseTicks is incremented before checks, so a stage of N ticks ends on the N-th tick
            // after it started.
            phaseTicks++;

            if (phase == 0) {
                // Each tableau is cleared before the next one spawns; after the last one the
                // pull-back tableau replaces it.
                holdCamera(level, 13.0D, 3.0D, sceneTarget(), false);
                if (phaseTicks >= SCENE_TICKS) {
                    phaseTicks = 0;
                    clearScene(level);
                    sceneIndex++;
                    if (sceneIndex < PHOTO_SCENES.size()) {
                        spawnPhotoScene(level, sceneIndex);
                        ModNetworking.sendEnding(level, 0, SCENE_TICKS);
                    } else {
                        phase = 1;
                        spawnPullbackTableau(level);
                        ModNetworking.sendEnding(level, 0, PULLBACK_TICKS);
                    }
                }
                return false;
            }

            if (phase == 1) {
                // The integer division moves the camera back in steps of 5 blocks every 60 ticks:
                // 14 blocks at first, 19 from tick 60, and 39 from tick 300. The height grows
                // smoothly from 4 to a cap of 8, reached at tick 320.
                double distance = 14.0D + 5.0D * (phaseTicks / 60);
                holdCamera(level, distance, 4.0D + Math.min(4.0D, phaseTicks / 80.0D), sceneTarget().m_82520_(0.0D, 1.0D, 0.0D), false);
                if (phaseTicks >= PULLBACK_TICKS) {
                    phase = 2;
                    phaseTicks = 0;
                    clearScene(level);
                    ModNetworking.sendEnding(level, 1, CREDIT_TICKS);
                }
                return false;
            }

            if (phase == 2) {
                // The stage is empty during the credits; still is true, so no effect is reapplied.
                holdCamera(level, 22.0D, 6.0D, sceneTarget(), true);
                if (phaseTicks >= CREDIT_TICKS) {
                    phase = 3;
                    phaseTicks = 0;
                    spawnFinalGhost(level);
                    ModNetworking.sendEnding(level, 2, FINAL_STARE_TICKS);
                }
                return false;
            }

            if (phase == 3) {
                holdCamera(level, 9.0D, 2.6D, sceneTarget().m_82520_(0.0D, 2.2D, 0.0D), false);
                GhostPigEntity ghost = finalGhost(level);
                if (ghost != null) {
                    // Kept turned toward the camera each tick during the stare.
                    face(ghost, cameraPos(9.0D, 2.6D));
                }
                if (phaseTicks >= FINAL_STARE_TICKS) {
                    phase = 4;
                    phaseTicks = 0;
                    if (ghost != null) {
                        // After the stare, AI is re-enabled and the ghost is pushed along forward
                        // at 0.42 blocks per tick, away from the camera, with a cave sound pitched
                        // down to 0.78.
                        Vec3 run = forward.m_82490_(0.42D);
                        ghost.m_21557_(false);
                        ghost.m_20334_(run.f_82479_, 0.0D, run.f_82481_);
                        ghost.f_19812_ = true;
                        level.m_5594_(null, ghost.m_20183_(), ModSounds.randomCave(level.f_46441_), SoundSource.HOSTILE, 1.0F, 0.78F);
                    }
                    ModNetworking.sendEnding(level, 3, FINAL_BLACK_TICKS);
                }
                return false;
            }

            if (phase == 4) {
                holdCamera(level, 9.0D, 2.6D, sceneTarget().m_82520_(0.0D, 2.2D, 0.0D), true);
                GhostPigEntity ghost = finalGhost(level);
                if (ghost != null) {
                    Vec3 run = forward.m_82490_(0.42D);
                    // The push is reapplied each tick so the ghost keeps moving through the whole
                    // fade; the scene finishes after FINAL_BLACK_TICKS.
                    ghost.m_20334_(run.f_82479_, 0.0D, run.f_82481_);
                    ghost.f_19812_ = true;
                }
                return phaseTicks >= FINAL_BLACK_TICKS;
            }

            // Any phase outside 0 to 4 ends the scene at once.
            return true;
        }

        private void holdCamera(ServerLevel level, double distance, double yOffset, Vec3 target, boolean still) {
            // Captured players who are offline or in another dimension are skipped. The others are
            // forced to spectator, moved to the camera point, aimed at the target with zero motion
            // and no fall distance, all every tick. When still is false, a hidden 25-tick effect
            // at amplifier 9 is also reapplied each tick.
            Vec3 camera = cameraPos(distance, yOffset);
            for (PlayerState state : players) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.id);
                if (player == null || player.m_284548_().m_46472_() != dimension) {
                    continue;
                }
                player.m_143403_(GameType.SPECTATOR);
                player.m_6021_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
                player.m_7618_(EntityAnchorArgument.Anchor.EYES, target);
                player.m_20256_(Vec3.f_82478_);
                player.f_19789_ = 0.0F;
                if (!still) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 9, false, false, false));
                }
            }
        }

        private Vec3 cameraPos(double distance, double yOffset) {
            // The camera sits distance blocks back along −forward and yOffset blocks up from the
            // target. With forward +Z and distance 13, the camera stands 13 blocks toward −Z of
            // the target and 3 above it.
            Vec3 target = sceneTarget();
            return target.m_82546_(forward.m_82490_(distance)).m_82520_(0.0D, yOffset, 0.0D);
        }

        private Vec3 sceneTarget() {
            return Vec3.m_82512_(center).m_82520_(0.0D, 1.1D, 0.0D);
        }

        private void spawnPhotoScene(ServerLevel level, int index) {
            // Dispatches on the scene title; any title not matched, including "Malformed
            // Sighting", falls through to the malformed tableau.
            String scene = PHOTO_SCENES.get(index);
            if (scene.equals("Ghostpig Sighting")) {
                spawnGhost(level, center, GhostPigVariant.STALKER, false);
            } else if (scene.equals("Abnormal Pig")) {
                spawnAbnormal(level, center, false, true);
            } else if (scene.equals("Campfire Ritual")) {
                spawnCampfireMemory(level);
            } else if (scene.equals("Pig Cross")) {
                spawnPigCrossMemory(level);
            } else if (scene.equals("Praying Circle")) {
                spawnPrayingMemory(level);
            } else if (scene.equals("Moss Cross")) {
                spawnMossMemory(level);
            } else {
                spawnMalformedMemory(level);
            }
        }

        private void spawnPullbackTableau(ServerLevel level) {
            // A passive ghost in the middle with eight abnormal pigs on a radius-6 ring; even ring
            // indices stand and odd ones take the controlled pose.
            spawnGhost(level, center, GhostPigVariant.STALKER, false);
            for (int i = 0; i < 8; i++) {
                Vec3 pos = circle(center, 6.0D, i, 8);
                spawnAbnormal(level, BlockPos.m_274446_(pos), false, i % 2 == 0);
            }
        }

        private void spawnFinalGhost(ServerLevel level) {
            // Uses the aggressive variant and faces the phase 3 camera (9 back, 2.6 up) rather
            // than the photo camera. AI stays off until the stare ends.
            GhostPigEntity ghost = spawnGhost(level, center, GhostPigVariant.CHASER, true);
            if (ghost != null) {
                finalGhostId = ghost.m_20148_();
                ghost.setGhostPigState(GhostPigState.CHASE);
                ghost.m_21557_(true);
                face(ghost, cameraPos(9.0D, 2.6D));
            }
        }

        @Nullable
        private GhostPigEntity finalGhost(ServerLevel level) {
            // Null when no final ghost is set, when the id no longer resolves in this level or
            // when the entity is not a ghost.
            Entity entity = finalGhostId == null ? null : level.m_8791_(finalGhostId);
            return entity instanceof GhostPigEntity ghost ? ghost : null;
        }

        @Nullable
        private GhostPigEntity spawnGhost(ServerLevel level, BlockPos pos, GhostPigVariant variant, boolean aggressive) {
            // Returns null and tracks nothing if the entity cannot be created. Otherwise the ghost
            // is centred on the block, AI-less, marked persistent, turned to the photo camera and
            // tracked for clearScene.
            GhostPigEntity ghost = ModEntities.forVariant(variant).get().m_20615_(level);
            if (ghost == null) {
                return null;
            }
            ghost.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);
            ghost.setGhostPigVariant(variant);
            ghost.setGhostPigState(aggressive ? GhostPigState.CHASE : GhostPigState.STALK);
            ghost.m_21557_(true);
            ghost.m_21530_();
            face(ghost, cameraPos(13.0D, 3.0D));
            level.m_7967_(ghost);
            sceneEntities.add(ghost.m_20148_());
            return ghost;
        }

        @Nullable
        private AbnormalPigEntity spawnAbnormal(ServerLevel level, BlockPos pos, boolean praying, boolean standing) {
            AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
            if (pig == null) {
                return null;
            }
            pig.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, 0.0F, 0.0F);
            // Pose precedence is praying, then standing, then the controlled pose. Pigs face the
            // scene target rather than the camera.
            if (praying) {
                pig.setRitualPraying(true);
            } else if (standing) {
                pig.setRitualStanding(true);
            } else {
                pig.setRitualControlled(true, false);
            }
            pig.m_21557_(true);
            face(pig, sceneTarget());
            level.m_7967_(pig);
            sceneEntities.add(pig.m_20148_());
            return pig;
        }

        private void spawnCampfireMemory(ServerLevel level) {
            // place records the block it replaces, so clearScene can put it back.
            place(level, center, Blocks.f_50683_.m_49966_());
            for (int i = 0; i < 9; i++) {
                Vec3 pos = circle(center, 5.0D, i, 9);
                AbnormalPigEntity pig = spawnAbnormal(level, BlockPos.m_274446_(pos), false, true);
                // Only the last of the nine ring pigs (index 8) is made big.
                if (pig != null && i == 8) {
                    pig.setRitualBig(true);
                }
            }

            Sheep sheep = EntityType.f_20520_.m_20615_(level);
            if (sheep != null) {
                // The sheep hangs 2 blocks above the centre with no AI and no gravity.
                sheep.m_7678_(center.m_123341_() + 0.5D, center.m_123342_() + 2.0D, center.m_123343_() + 0.5D, 0.0F, 0.0F);
                sheep.m_21557_(true);
                sheep.m_20242_(true);
                level.m_7967_(sheep);
                sceneEntities.add(sheep.m_20148_());
            }
        }

        private void spawnPigCrossMemory(ServerLevel level) {
            // Five vanilla pigs in a cross: a column of three at x offset 0 with arms at row 1.
            // Spacing is 1.5 blocks on X and 0.8 vertically, so {-1, 1} lands 1.5 blocks toward −X
            // and 1.8 up. The offsets use the world X axis regardless of forward.
            int[][] offsets = {{0, 0}, {0, 1}, {0, 2}, {-1, 1}, {1, 1}};
            for (int[] offset : offsets) {
                Pig pig = EntityType.f_20510_.m_20615_(level);
                if (pig != null) {
                    pig.m_7678_(center.m_123341_() + 0.5D + offset[0] * 1.5D, center.m_123342_() + 1.0D + offset[1] * 0.8D, center.m_123343_() + 0.5D, 0.0F, 0.0F);
                    pig.m_21557_(true);
                    pig.m_20242_(true);
                    face(pig, cameraPos(13.0D, 3.0D));
                    level.m_7967_(pig);
                    sceneEntities.add(pig.m_20148_());
                }
            }
            level.m_5594_(null, center, ModSounds.STAND_UP.get(), SoundSource.HOSTILE, 0.85F, 0.90F);
        }

        private void spawnPrayingMemory(ServerLevel level) {
            GhostPigEntity ghost = spawnGhost(level, center, GhostPigVariant.STALKER, false);
            if (ghost != null) {
                // A passive ghost at the centre ringed by twelve praying pigs at radius 7.
                ghost.setRitualDancePhase(0);
            }

            for (int i = 0; i < 12; i++) {
                Vec3 pos = circle(center, 7.0D, i, 12);
                spawnAbnormal(level, BlockPos.m_274446_(pos), true, false);
            }
        }

        private void spawnMossMemory(ServerLevel level) {
            // Five identical blocks form a cross: a column of three with the two horizontal
            // neighbours of the middle block.
            place(level, center, Blocks.f_50079_.m_49966_());
            place(level, center.m_7494_(), Blocks.f_50079_.m_49966_());
            place(level, center.m_6630_(2), Blocks.f_50079_.m_49966_());
            place(level, center.m_6630_(1).m_122029_(), Blocks.f_50079_.m_49966_());
            place(level, center.m_6630_(1).m_122024_(), Blocks.f_50079_.m_49966_());
            // The yaw is computed as in face, then converted to the nearest horizontal direction,
            // so the cross block goes two blocks from the centre on the side the starter faced.
            // With forward +Z, yaw 0 puts it two blocks toward +Z.
            place(level, center.m_5484_(Direction.m_122364_((float) (Mth.m_14136_(forward.f_82481_, forward.f_82479_) * (180.0D / Math.PI)) - 90.0F), 2),
                    ModBlocks.ABNORMAL_PIG_CROSS_BLOCK.get().m_49966_());

            for (int i = 0; i < 10; i++) {
                Vec3 pos = circle(center, 6.0D, i, 10);
                spawnAbnormal(level, BlockPos.m_274446_(pos), true, false);
            }
        }

        private void spawnMalformedMemory(ServerLevel level) {
            // Three blocks are placed two blocks out from the centre on three sides; each original
            // is restored by clearScene.
            place(level, center.m_122025_(2), ModBlocks.DEAD_COW_BLOCK.get().m_49966_());
            place(level, center.m_122030_(2), ModBlocks.DEAD_SHEEP_BLOCK.get().m_49966_());
            place(level, center.m_122020_(2), ModBlocks.DEAD_CHICKEN_BLOCK.get().m_49966_());

            TwistedMalformedPigEntity twisted = ModEntities.TWISTED_MALFORMED_PIG.get().m_20615_(level);
            if (twisted != null) {
                twisted.m_7678_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D, 0.0F, 0.0F);
                ServerPlayer first = firstPlayer(level);
                if (first != null) {
                    // The feeding and floating setups target the first captured player still
                    // online, if any, with 200 as their argument.
                    twisted.configureFeeding(first, 200);
                }
                twisted.m_21557_(true);
                face(twisted, cameraPos(13.0D, 3.0D));
                level.m_7967_(twisted);
                sceneEntities.add(twisted.m_20148_());
            }

            for (int i = 0; i < 10; i++) {
                MalformedPigEntity pig = ModEntities.MALFORMED_PIG.get().m_20615_(level);
                if (pig == null) {
                    continue;
                }
                // Ten malformed pigs on a radius-5 ring, raised 2, 3 or 4 blocks by cycling i % 3.
                Vec3 pos = circle(center, 5.0D, i, 10).m_82520_(0.0D, 2.0D + (i % 3), 0.0D);
                pig.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0F, 0.0F);
                ServerPlayer first = firstPlayer(level);
                if (first != null) {
                    pig.configureFloating(first, 200);
                }
                level.m_7967_(pig);
                sceneEntities.add(pig.m_20148_());
            }
        }

        @Nullable
        private ServerPlayer firstPlayer(ServerLevel level) {
            for (PlayerState state : players) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.id);
                if (player != null) {
                    return player;
                }
            }
            return null;
        }

        private void place(ServerLevel level, BlockPos pos, BlockState state) {
            // Only the first original state per position is kept, so placing twice at one spot
            // still restores the pre-scene block.
            if (!sceneBlocks.containsKey(pos)) {
                sceneBlocks.put(pos.m_7949_(), level.m_8055_(pos));
            }
            // Flag 3 notifies neighbours and sends the change to clients.
            level.m_7731_(pos, state, 3);
        }

        private void clearScene(ServerLevel level) {
            // Discards tracked actors that still resolve in this level, then restores recorded
            // blocks. The block map's iteration order is unspecified.
            for (UUID id : sceneEntities) {
                Entity entity = level.m_8791_(id);
                if (entity != null) {
                    entity.m_146870_();
                }
            }
            sceneEntities.clear();

            for (Map.Entry<BlockPos, BlockState> entry : sceneBlocks.entrySet()) {
                level.m_7731_(entry.getKey(), entry.getValue(), 3);
            }
            sceneBlocks.clear();
            // Every clear also forgets the final ghost, so finalGhost returns null afterwards.
            finalGhostId = null;
        }

        private void cleanup(ServerLevel level, boolean restorePlayers) {
            // Game mode is restored wherever the player is; position and rotation only in the
            // scene's dimension. The list is emptied, so a second cleanup touches no player.
            clearScene(level);
            if (!restorePlayers) {
                return;
            }

            for (PlayerState state : players) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.id);
                if (player == null) {
                    continue;
                }
                player.m_143403_(state.gameMode);
                if (player.m_284548_().m_46472_() != dimension) {
                    continue;
                }
                player.m_6021_(state.position.f_82479_, state.position.f_82480_, state.position.f_82481_);
                player.m_146922_(state.yRot);
                player.m_146926_(state.xRot);
            }
            players.clear();
        }
    }

    /**
     * Snapshot of a player taken at scene start, used by cleanup and onPlayerLoggedOut to put them
     * back.
     */
    private static final class PlayerState {
        private final UUID id;
        private final Vec3 position;
        private final float yRot;
        private final float xRot;
        private final GameType gameMode;

        private PlayerState(UUID id, Vec3 position, float yRot, float xRot, GameType gameMode) {
            this.id = id;
            this.position = position;
            this.yRot = yRot;
            this.xRot = xRot;
            this.gameMode = gameMode;
        }

        private static PlayerState capture(ServerPlayer player) {
            return new PlayerState(
                    player.m_20148_(),
                    player.m_20182_(),
                    player.m_146908_(),
                    player.m_146909_(),
                    player.f_8941_.m_9290_());
        }
    }
}
