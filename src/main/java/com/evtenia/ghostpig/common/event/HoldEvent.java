/*
 * Runs the Hold from the server tick: each tick first advances every active Run, then the
 * overworld clock decides whether to roll for a new one. start places the pig and registers a Run.
 * tick then moves it through STARE, STAND, WALK and TEAR, and each phase method calls run.phase to
 * move on. All state is static (RUNS, nextTry), is shared across levels and is dropped on server
 * stop. Held players are re-pinned before the phase logic runs each tick. release and end undo
 * every freeze and restore the stilled animals' AI.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.entity.BleedingPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.Nights;
import com.evtenia.ghostpig.common.world.StoryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Hold: a scripted night event. A bleeding pig appears in front of a chosen player; once it has been seen,
 * the player and every onlooker are held in place and nearby animals stand still, the ghost pig walks up behind
 * the pig and tears it apart, and everyone is released.
 *
 * <p>One run at a time; {@link StoryData#holdDone()} keeps it from starting again on its own.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HoldEvent {

    private HoldEvent() {}

    // phases
    private static final int STARE = 0;   // pig standing, waiting to be looked at
    private static final int STAND = 1;   // onlookers held, pig whimpering
    private static final int WALK = 2;    // ghost up, walking to the spot behind the pig
    private static final int TEAR = 3;    // the tearing
    /**
     * Tick counts within the TEAR phase: run.phase(TEAR) resets the counter and tick increments it
     * before tear runs, so tear first sees 1. The burst fires on tick 6, the body drop on 20,
     * release and story completion on 64, and the run ends on 96.
     */
    private static final int TEAR_AT = 6;
    private static final int LAND_AT = 20;
    private static final int RELEASE_AT = 64;
    private static final int GONE_AT = 96;
    private static final double BEHIND = 1.47;  // how far beyond the pig, away from the player, the ghost stops

    /**
     * Only start adds to this list, and it refuses while the list is non-empty, so at most one run
     * exists at a time.
     */
    private static final List<Run> RUNS = new ArrayList<>();
    /**
     * Overworld game time of the next automatic roll; -1 means unset, and the first server tick
     * sets it 400 ticks ahead.
     */
    private static long nextTry = -1;

    /**
     * ticks counts within the current phase. looked counts ticks the owner spent looking at the
     * pig and is never reset. beat counts ticks after the ghost arrived. held maps player ids to
     * frozen positions, and stilled lists animals whose AI was switched off.
     */
    private static final class Run {
        final ServerLevel level;
        final UUID owner;
        final BleedingPigEntity pig;
        final Vec3 away;                  // horizontal unit: player -> pig
        @Nullable GhostPigEntity ghost;
        Vec3 goal = Vec3.ZERO;
        int phase = STARE;
        int ticks, looked, beat;
        final Map<UUID, Vec3> held = new HashMap<>();
        final List<UUID> stilled = new ArrayList<>();

        Run(ServerLevel level, ServerPlayer owner, BleedingPigEntity pig, Vec3 away) {
            this.level = level; this.owner = owner.getUUID(); this.pig = pig; this.away = away;
        }

        /**
         * Resetting ticks here is what lets each phase method test ticks == 1 for its first call.
         */
        void phase(int phase) { this.phase = phase; this.ticks = 0; }
    }

    public static boolean isRunning() {
        return !RUNS.isEmpty();
    }

    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        // Frees held players and stilled animals before the levels are saved.
        for (Run run : RUNS) release(run);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // A later server start waits its first 400 ticks again.
        RUNS.clear();
        nextTry = -1;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Iterates a copy because end and stare remove the run from RUNS while the loop is
        // running.
        for (Run run : new ArrayList<>(RUNS)) tick(run);

        ServerLevel overworld = event.getServer().overworld();
        long now = overworld.getGameTime();
        if (nextTry < 0) nextTry = now + 400;
        // Active runs were already advanced above, so turning the config off stops only new
        // starts.
        if (now < nextTry || !RUNS.isEmpty() || !GhostPigConfig.THE_HOLD.get()) return;
        // The next roll is pushed forward before the checks below, so every failed check still
        // waits 200 ticks.
        nextTry = now + 200;   // checked every 200 ticks

        StoryData story = StoryData.get(event.getServer());
        if (story.holdDone() || Nights.night(overworld) < GhostPigConfig.THE_HOLD_NIGHT.get()) return;
        long clock = Nights.hour(overworld);
        // Within hours 12600 to 22000 inclusive, only 1 check in 20 passes, so on average a run is
        // attempted about every 4000 ticks.
        if (clock < 12600 || clock > 22000 || overworld.random.nextInt(20) != 0) return;

        List<ServerPlayer> ok = new ArrayList<>();
        for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
            // Only players in survival or adventure mode, in a dimension with skylight, that
            // GhostPigEvents.busy does not report.
            if (p.isAlive() && !p.isCreative() && !p.isSpectator()
                    && p.serverLevel().dimensionType().hasSkyLight()
                    && !GhostPigEvents.busy(p.serverLevel(), p)) ok.add(p);
        }
        if (ok.isEmpty()) return;
        ServerPlayer pick = ok.get(overworld.random.nextInt(ok.size()));
        // Uses the picked player's own level, which need not be the overworld; start may still
        // refuse.
        start(pick.serverLevel(), pick, false);
    }

    /**
     * Begin the event. Refuses while another run is active, and, unless {@code forced}, when the player cannot
     * see the sky, is riding or is sleeping.
     */
    public static boolean start(ServerLevel level, ServerPlayer owner, boolean forced) {
        // One run at a time, even when forced.
        if (!RUNS.isEmpty()) return false;
        if (!forced && (!level.canSeeSky(owner.blockPosition().above()) || owner.isPassenger()
                || owner.isSleeping())) return false;

        Vec3 spot = pigSpot(level, owner);
        if (spot == null) return false;
        BleedingPigEntity pig = ModEntities.BLEEDING_PIG.get().create(level);
        if (pig == null) return false;
        pig.moveTo(spot.x, spot.y, spot.z, 0, 0);
        level.addFreshEntity(pig);
        pig.script(owner.position());
        pig.setState(1);

        // pigSpot only returns spots 10 to 12 blocks out, so this direction is never near zero
        // length before normalizing.
        Vec3 away = new Vec3(spot.x - owner.getX(), 0, spot.z - owner.getZ()).normalize();
        RUNS.add(new Run(level, owner, pig, away));
        GhostPigEvents.quietNow(level);
        return true;
    }

    /** A clear standing spot about a dozen blocks ahead of or beside the player, in plain sight. */
    @Nullable
    private static Vec3 pigSpot(ServerLevel level, ServerPlayer owner) {
        Vec3 eye = owner.getEyePosition();
        float facing = owner.getYRot();
        // Alternates sides with widening angles and cycles distance 12, 11, 10: i=0 gives 0° at
        // 12, i=1 gives 0° at 11, i=2 gives +14° at 10, i=3 gives -14° at 12, and so on up to i=13
        // at -84° and 11.
        for (int i = 0; i < 14; i++) {
            float off = (i / 2) * 14.0F * (i % 2 == 0 ? 1 : -1);
            double dist = 12 - (i % 3);
            // Adding 90° turns Minecraft yaw, where 0 faces +Z, into the standard angle for cos
            // and sin, so offset 0 lies straight along the player's facing.
            double rad = Math.toRadians(facing + off + 90);
            int px = Mth.floor(owner.getX() + Math.cos(rad) * dist);
            int pz = Mth.floor(owner.getZ() + Math.sin(rad) * dist);
            // Positions whose chunk is not loaded are skipped.
            if (!level.hasChunk(px >> 4, pz >> 4)) continue;
            // The heightmap gives the first free block above the surface, ignoring leaves, so top
            // is the pig's foot block.
            BlockPos top = new BlockPos(px, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz), pz);
            // Rejects spots more than 6 blocks above or below the player, and spots without a
            // sturdy floor and two open blocks.
            if (Math.abs(top.getY() - owner.getBlockY()) > 6 || !clear(level, top, 2)) continue;
            Vec3 cand = new Vec3(px + 0.5, top.getY(), pz + 0.5);
            // only spots the player has a clear line of sight to
            if (level.clip(new ClipContext(eye, cand.add(0, 0.6, 0), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, owner)).getType() == HitResult.Type.MISS) return cand;
        }
        // All 14 candidates failed, so start refuses.
        return null;
    }

    /**
     * Requires a sturdy top face under foot, and no collision shape and no fluid in bodyTiles
     * blocks from foot upward.
     */
    private static boolean clear(ServerLevel level, BlockPos foot, int bodyTiles) {
        if (!level.getBlockState(foot.below()).isFaceSturdy(level, foot.below(), Direction.UP)) return false;
        for (int i = 0; i < bodyTiles; i++) {
            BlockPos at = foot.above(i);
            if (!level.getBlockState(at).getCollisionShape(level, at).isEmpty()) return false;
            if (!level.getFluidState(at).isEmpty()) return false;
        }
        return true;
    }

    @Nullable
    private static ServerPlayer owner(Run run) {
        ServerPlayer player = run.level.getServer().getPlayerList().getPlayer(run.owner);
        // An owner who is offline, dead or in another level counts as gone, and tick then ends the
        // run.
        return (player != null && player.isAlive() && player.level() == run.level) ? player : null;
    }

    private static void tick(Run run) {
        run.ticks++;
        ServerPlayer owner = owner(run);
        if (owner == null || run.pig.isRemoved()) {
            // The story counts as done only if the ghost was already raised; a loss in STARE or
            // STAND leaves the Hold open for another try.
            end(run, run.phase >= WALK);
            return;
        }
        if (run.ghost != null) run.ghost.scriptPing();

        // keep held players where they were frozen
        hold(run);

        switch (run.phase) {
            case STARE -> stare(run, owner);
            case STAND -> stand(run, owner);
            case WALK -> walk(run);
            case TEAR -> tear(run);
            default -> {}
        }
    }

    // --- 1. wait to be seen ----------------------------------------------------------------

    private static void stare(Run run, ServerPlayer owner) {
        double d = owner.distanceTo(run.pig);
        // Leaves without end: nothing is held yet in STARE and the story stays open.
        if (d > 48) { run.pig.release(); RUNS.remove(run); return; }   // the player wandered off

        Vec3 to = run.pig.position().add(0, 0.5, 0).subtract(owner.getEyePosition());
        // A dot product above 0.93 means the pig lies within about 21.6° of the view centre.
        if (owner.getViewVector(1.0F).dot(to.normalize()) > 0.93 && owner.hasLineOfSight(run.pig)) run.looked++;

        // Advances after 40 looking ticks in total (not necessarily consecutive), when the owner
        // comes within 6 blocks, or after 400 ticks regardless.
        if (run.looked >= 40 || d < 6 || run.ticks > 400) {
            run.phase(STAND);
            run.pig.script(owner.position());
            run.pig.setState(2);
            freeze(run, owner);   // onlookers are held in place until released
        }
    }

    /**
     * Holds the owner and every nearby player who can see the pig in place, and stills the animals around it,
     * turned to face the pig.
     */
    private static void freeze(Run run, ServerPlayer owner) {
        for (ServerPlayer p : run.level.players()) {
            // Squared distance: only players within 26 blocks of the pig.
            if (p.isSpectator() || p.distanceToSqr(run.pig) > 26 * 26) continue;
            // The owner is held even without line of sight; other players only if they can see the
            // pig.
            if (p != owner && !p.hasLineOfSight(run.pig)) continue;
            run.held.put(p.getUUID(), p.position());
            ModNetworking.sendCue(p, 10, run.pig.getId(), 1400, p == owner ? 1 : 0);
            ModNetworking.sendScare(p, 2, 400);
        }
        // nearby animals turn to face the pig and stop
        for (Mob mob : run.level.getEntitiesOfClass(
                Mob.class, run.pig.getBoundingBox().inflate(40, 12, 40),
                m -> m instanceof Animal && m != run.pig && !m.isNoAi())) {
            // turn the whole body, not just the head
            float face = (float) (Mth.atan2(run.pig.getZ() - mob.getZ(), run.pig.getX() - mob.getX()) * 57.2957763671875D) - 90F;
            // The atan2 angle is converted to degrees, and 90 is subtracted to match Minecraft
            // yaw.
            mob.setYRot(face);
            mob.setYHeadRot(face);
            mob.yBodyRot = face;
            mob.getNavigation().stop();
            // The filter picks only animals that still had AI, so release, which re-enables AI for
            // everything in stilled, never wakes one that was already switched off.
            mob.setNoAi(true);
            run.stilled.add(mob.getUUID());
        }
    }

    /** Pins every held player to the spot where they were frozen. Called every tick. */
    private static void hold(Run run) {
        for (Map.Entry<UUID, Vec3> kept : run.held.entrySet()) {
            ServerPlayer p = run.level.getServer().getPlayerList().getPlayer(kept.getKey());
            if (p == null || p.level() != run.level || !p.isAlive()) continue;
            Vec3 keep = kept.getValue();
            p.setDeltaMovement(Vec3.ZERO);
            // Threshold is 0.3 blocks squared. The teleport keeps the player's rotation, so held
            // players can still look around.
            if (p.position().distanceToSqr(keep) > 0.09)
                p.connection.teleport(keep.x, keep.y, keep.z, p.getYRot(), p.getXRot());
        }
    }

    // --- 2. whimper, then raise the ghost beyond the pig ------------------------------------

    private static void stand(Run run, ServerPlayer owner) {
        // Plays only on the first STAND tick.
        if (run.ticks == 1)
            run.level.playSound(null, run.pig.getX(), run.pig.getY(), run.pig.getZ(), ModSounds.PIG_WHIMPER.get(),
                    SoundSource.NEUTRAL, 1.0F, 0.85F);
        if (run.ticks < 50) return;   // a pause before the ghost appears

        // look for ground 18 to 9 blocks further out, beyond the pig, to raise the ghost on
        Vec3 base = run.pig.position();
        Vec3 hall = null;
        // Samples 18, 16.5, 15, 13.5, 12, 10.5 and 9 blocks out, farthest first, and takes the
        // first loaded column within 8 blocks of the pig's height.
        for (double dist = 18; dist >= 9; dist -= 1.5) {
            int x = Mth.floor(base.x + run.away.x * dist);
            int z = Mth.floor(base.z + run.away.z * dist);
            if (!run.level.hasChunk(x >> 4, z >> 4)) continue;
            int y = run.level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - base.y) <= 8) { hall = new Vec3(x + 0.5, y, z + 0.5); break; }
        }
        // Fallback: 8 blocks out at the pig's own height, with no ground check.
        if (hall == null) hall = base.add(run.away.scale(8));

        GhostPigEntity ghost = GhostPigEvents.spawn(run.level, hall, owner, GhostPigEntity.Mode.WATCH);
        // A failed spawn ends the run without marking it done; the pig is discarded because the
        // phase is still below TEAR.
        if (ghost == null) { end(run, false); return; }

        Vec3 dest = base.add(run.away.scale(BEHIND));
        // Example: a pig at (0, 64, 0) with away (0, 0, 1) gives the goal (0, 64, 1.47).
        run.goal = new Vec3(dest.x, base.y, dest.z);   // just behind the pig, at its height
        ghost.script(run.goal, run.pig.facing());
        run.ghost = ghost;
        run.phase(WALK);
    }

    // --- 3. the ghost walks up behind the pig -----------------------------------------------

    private static void walk(Run run) {
        GhostPigEntity ghost = run.ghost;
        // A lost ghost after it was raised still marks the Hold done.
        if (ghost == null || ghost.isRemoved()) { end(run, true); return; }
        // If the ghost has not arrived after 700 ticks, put it on the goal; once it is there, wait 14 ticks
        // and begin the tear.
        if (run.ticks > 700 && !ghost.scriptArrived()) ghost.moveTo(run.goal.x, run.goal.y, run.goal.z, run.pig.facing(), 0);
        // ++beat runs only on ticks where the ghost reports arrival, so the tear needs 14 such
        // ticks.
        if (ghost.scriptArrived() && ++run.beat >= 14) {
            run.phase(TEAR);
            run.pig.setState(4);
            ghost.scriptAct("tear");
            run.level.playSound(null, run.pig.getX(), run.pig.getY() + 1, run.pig.getZ(),
                    ModSounds.PIG_SCREAM.get(), SoundSource.NEUTRAL, 2.0F, 1.0F);
        }
    }

    // --- 4. the tearing, in stopped time ---------------------------------------------------

    private static void tear(Run run) {
        BleedingPigEntity pig = run.pig;
        Vec3 chest = pig.position().add(0, 1.2, 0);

        if (run.ticks == TEAR_AT) {
            run.level.playSound(null, chest.x, chest.y, chest.z, ModSounds.TEAR.get(), SoundSource.HOSTILE, 2.4F, 1.0F);
            Gore.burst(run.level, chest, 3);
            if (GhostPigConfig.GORE.get()) BloodBlock.splatter(run.level, pig.blockPosition(), 7, 2);
            // Cues go to every held player still online.
            for (UUID id : run.held.keySet()) {
                ServerPlayer p = run.level.getServer().getPlayerList().getPlayer(id);
                if (p == null) continue;
                ModNetworking.sendCue(p, 7, 0, 16, 7);
                ModNetworking.sendScare(p, 1, 34);
            }
        }
        if (run.ticks == LAND_AT) {
            // side is away turned 90° horizontally. With away (0, 0, 1), side is (-1, 0, 0), so
            // the drop lands 0.9 blocks toward +X and 0.1 blocks toward the player.
            Vec3 side = new Vec3(-run.away.z, 0, run.away.x);
            Vec3 at = pig.position().add(side.scale(-0.9)).add(run.away.scale(-0.1));
            run.level.playSound(null, at.x, at.y, at.z, ModSounds.BODY_DROP.get(), SoundSource.HOSTILE, 1.8F, 0.9F);
            if (GhostPigConfig.GORE.get()) BloodBlock.splatter(run.level, BlockPos.containing(at), 4, 1);
        }
        // recordEvent is called before release clears held, which still lists who witnessed the
        // tear.
        if (run.ticks == RELEASE_AT) {
            for (UUID id : run.held.keySet()) {
                ServerPlayer p = run.level.getServer().getPlayerList().getPlayer(id);
                if (p != null) GhostPigEntity.recordEvent(p, "the_hold");
            }
            release(run);
            StoryData.get(run.level.getServer()).finishHold();
        }
        // By now release finds held and stilled empty, and the pig is kept because the phase is
        // TEAR.
        if (run.ticks >= GONE_AT) end(run, true);
    }

    private static void release(Run run) {
        for (UUID id : run.held.keySet()) {
            ServerPlayer p = run.level.getServer().getPlayerList().getPlayer(id);
            // Sent before held is cleared.
            if (p != null) ModNetworking.sendCue(p, 11, run.pig.getId(), 0, 0);
        }
        run.held.clear();
        for (UUID id : run.stilled) {
            // Animals that are gone or unloaded do not resolve to a Mob and are skipped.
            if (run.level.getEntity(id) instanceof Mob mob) mob.setNoAi(false);
        }
        run.stilled.clear();
    }

    private static void end(Run run, boolean done) {
        // Released first, so players and animals are freed however the run ends.
        release(run);
        if (run.ghost != null && !run.ghost.isRemoved()) run.ghost.scriptEnd();
        if (run.phase < TEAR && !run.pig.isRemoved()) run.pig.discard();   // not yet torn: remove it quietly
        if (done) StoryData.get(run.level.getServer()).finishHold();
        RUNS.remove(run);
    }
}
