/*
 * Schedules and plays nighttime scare events around players from the server tick. Each event can
 * queue timed follow-up jobs (sounds, messages, block changes and entity cleanup) in a shared list
 * keyed by level time. The tick handler runs due jobs every tick. Every 100 ticks it decides
 * whether to start a sewn-pig sighting on its own cadence, then whether each eligible player is
 * due an event picked from those that fit where they stand. Per-player due times and the sewn
 * timer are static state, wiped when the server stops; run fires any event by name without the
 * cadence, and waking can trigger moved.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.RadioBlock;
import com.evtenia.ghostpig.common.entity.MimicEntity;
import com.evtenia.ghostpig.common.entity.SewnPigEntity;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.Nights;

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
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Nighttime environmental events around players.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LookoutEvents {

    /** Every lookout event id. */
    public static final List<String> NAMES = List.of(
            "hold", "sewn", "stairs", "stranger", "call", "light", "moved", "radio");

    /**
     * A deferred job: job runs on the first tick whose overworld time is at or past at.
     */
    private record Later(long at, Runnable job) {
    }

    /**
     * Pending jobs for every level and player. Events append to it through later, and onServerTick
     * removes each job just before running it.
     */
    private static final List<Later> LATER = new ArrayList<>();
    /**
     * Per-player time, keyed by UUID, at which that player may next get a lookout event.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();
    /**
     * Time of the next sewn attempt; -1 means not yet scheduled, so the first attempt is placed
     * half an interval out.
     */
    private static long nextSewn = -1;

    private LookoutEvents() {
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Static state outlives a server in the same process, so pending jobs and timers are
        // dropped here rather than carried into the next world.
        LATER.clear();
        NEXT.clear();
        nextSewn = -1;
    }

    private static void later(ServerLevel level, int ticks, Runnable job) {
        // The due time comes from the given level's clock, while onServerTick compares it against
        // the overworld clock.
        LATER.add(new Later(level.m_46467_() + ticks, job));
    }

    /** Run one named event on one player, ignoring the cadence. */
    public static boolean run(String name, ServerLevel level, ServerPlayer player) {
        // Returns true only when the event actually started, which lets the tick handler fall
        // through to another candidate; unknown names return false.
        return switch (name) {
            case "hold" -> HoldEvent.start(level, player, true);
            case "sewn" -> sewn(level, player);
            case "stairs" -> stairs(level, player);
            case "stranger" -> stranger(level, player);
            case "call" -> call(level, player);
            case "light" -> light(level, player);
            case "moved" -> moved(level, player);
            case "radio" -> radio(level, player);
            default -> false;
        };
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handles only the END phase, so the work runs once per server tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ServerLevel overworld = event.getServer().m_129783_();
        long now = overworld.m_46467_();

        // Run deferred jobs once the game time reaches them.
        for (Later job : new ArrayList<>(LATER)) {
            if (now >= job.at()) {
                LATER.remove(job);
                job.job().run();
            }
        }

        // Everything past the job queue runs only on ticks whose time is a multiple of 100, so
        // intervals below are effectively rounded up to that step.
        if (now % 100 != 0) {
            return;
        }

        // The sewn pig runs on its own configurable cadence.
        if (GhostPigConfig.SEWN.get()) {
            if (nextSewn < 0) {
                // For example, with an interval of 6000 the first attempt comes 3000 ticks after
                // the first check, and each later one 6000 ticks after the previous attempt.
                nextSewn = now + GhostPigConfig.SEWN_INTERVAL.get() / 2;
            }
            if (now >= nextSewn) {
                // The next time is set before checking players, so an attempt that finds no player
                // or an early night still uses up the interval.
                nextSewn = now + GhostPigConfig.SEWN_INTERVAL.get();
                List<ServerPlayer> players = event.getServer().m_6846_().m_11314_();
                if (!players.isEmpty() && Nights.night(overworld) >= 2) {
                    // One random online player is chosen; if that player fails the filters on the
                    // next line, nothing spawns this round.
                    ServerPlayer player = players.get(overworld.f_46441_.m_188503_(players.size()));
                    if (player.m_284548_().m_6042_().f_63858_()
                            && !player.m_7500_() && !player.m_5833_()) {
                        sewn(player.m_284548_(), player);
                    }
                }
            }
        }

        if (!GhostPigConfig.LOOKOUT_EVENTS.get()) {
            return;
        }

        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_();
            if (!level.m_6042_().f_63858_() || player.m_7500_() || player.m_5833_()) {
                continue;
            }
            if (!Nights.isNight(level)) {
                continue;
            }
            // A player's first due time is half the interval plus a random 0 to 1199 ticks, which
            // spreads players apart when they join together.
            long next = NEXT.computeIfAbsent(player.m_20148_(),
                    id -> now + GhostPigConfig.LOOKOUT_INTERVAL.get() / 2
                            + overworld.f_46441_.m_188503_(1200));
            // Skipped checks leave the due time unchanged, so a busy player gets an event on a
            // later 100-tick check once free.
            if (now < next || GhostPigEvents.busy(level, player) || HoldEvent.isRunning()) {
                continue;
            }
            // Rescheduled before any event is tried, so the full wait applies even if no event in
            // the pool can start. With an interval of 2400 the next due time lands 2400 to 3600
            // ticks out.
            NEXT.put(player.m_20148_(), now + GhostPigConfig.LOOKOUT_INTERVAL.get()
                    + overworld.f_46441_.m_188503_(GhostPigConfig.LOOKOUT_INTERVAL.get() / 2 + 1));

            // Fire one that could actually happen where this player stands.
            List<String> pool = new ArrayList<>();
            // The result of m_45527_ on the block above the player splits the pool: door events
            // only when this is false, outdoor events only when it is true.
            boolean inside = !level.m_45527_(player.m_20183_().m_7494_());
            if (inside && door(level, player.m_20183_(), 12) != null) {
                pool.add("stairs");
                pool.add("stranger");
            }
            if (!inside) {
                pool.add("call");
                pool.add("light");
            }
            // Radio is added twice so it is twice as likely to be picked when a radio is in range.
            if (radioNear(level, player.m_20183_(), 14) != null) {
                pool.add("radio");
                pool.add("radio");
            }
            while (!pool.isEmpty()) {
                // Each pick is removed, so an event that fails to start is not retried and the
                // loop moves on until one succeeds or the pool is empty.
                String pick = pool.remove(level.f_46441_.m_188503_(pool.size()));
                if (run(pick, level, player)) {
                    // Called only after an event started, never for a failed pick.
                    GhostPigEvents.quietNow(level);
                    break;
                }
            }
        }
    }

    // -- 1. The unseen herd -------------------------------------------------

    public static boolean sewn(ServerLevel level, ServerPlayer player) {
        // Creation can return null, in which case nothing is spawned and the event reports
        // failure.
        SewnPigEntity sewn = ModEntities.SEWN_PIG.get().m_20615_(level);
        if (sewn == null) {
            return false;
        }
        // Prefer a spot next to a live pig far from the player.
        List<Pig> pigs = level.m_6443_(Pig.class,
                player.m_20191_().m_82377_(64, 24, 64),
                pig -> pig.m_20280_(player) > 324);
        Vec3 at = null;
        if (!pigs.isEmpty()) {
            Pig pig = pigs.get(level.f_46441_.m_188503_(pigs.size()));
            // The sewn pig stands up to 2 blocks off the chosen pig on x and z, on that column's
            // surface; if the surface is unusable the ring search below is used.
            BlockPos near = surface(level, pig.m_20183_().m_7918_(
                    level.f_46441_.m_188503_(5) - 2, 0, level.f_46441_.m_188503_(5) - 2));
            if (near != null) {
                at = Vec3.m_82539_(near);
            }
        }
        boolean herd = false;
        if (at == null) {
            // Otherwise a spot on a ring around the player that they can't see.
            for (int tries = 0; tries < 12 && at == null; tries++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double dist = 28 + level.f_46441_.m_188500_() * 14;
                BlockPos pos = surface(level, BlockPos.m_274561_(
                        player.m_20185_() + Math.cos(angle) * dist, player.m_20186_(),
                        player.m_20189_() + Math.sin(angle) * dist));
                if (pos == null) {
                    continue;
                }
                // The sight test aims 0.6 above the spot, roughly at the body, while the spawn
                // uses the spot itself.
                Vec3 spot = Vec3.m_82539_(pos).m_82520_(0, 0.6, 0);
                if (!seen(level, player, spot)) {
                    at = Vec3.m_82539_(pos);
                }
            }
            // Marks that the ring path was taken, so the extra pigs are only added when the sewn
            // pig is not already beside a live pig.
            herd = true;
        }
        // Reached when neither a nearby pig nor any of the 12 ring tries gave a hidden, standable
        // spot.
        if (at == null) {
            return false;
        }
        sewn.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360, 0);
        level.m_7967_(sewn);

        // Surround it with a few ordinary pigs.
        if (herd) {
            // Three attempts, each within 3 blocks on x and z; an attempt whose pig or surface is
            // null is simply skipped, so fewer than three may appear.
            for (int i = 0; i < 3; i++) {
                Pig pig = EntityType.f_20510_.m_20615_(level);
                BlockPos pos = surface(level, BlockPos.m_274561_(
                        at.f_82479_ + level.f_46441_.m_188503_(7) - 3, at.f_82480_,
                        at.f_82481_ + level.f_46441_.m_188503_(7) - 3));
                if (pig != null && pos != null) {
                    pig.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                            level.f_46441_.m_188501_() * 360, 0);
                    level.m_7967_(pig);
                }
            }
        }
        return true;
    }

    /** Whether the player has a clear line of sight to this spot. */
    private static boolean seen(ServerLevel level, ServerPlayer player, Vec3 at) {
        HitResult hit = level.m_45547_(new ClipContext(player.m_146892_(), at,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Any block collider hit between the two points counts as not seen; fluids are ignored.
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    // -- 2. Footsteps on the stairs -----------------------------------------

    public static boolean stairs(ServerLevel level, ServerPlayer player) {
        BlockPos door = door(level, player.m_20183_(), 12);
        if (door == null) {
            return false;
        }
        Vec3 doorCenter = Vec3.m_82512_(door);
        // Horizontal direction from the player to the door. For example, a player at (0, 64, 0)
        // and a door center at (3, 64, 4) give (0.6, 0, 0.8) after normalizing.
        Vec3 out = doorCenter.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // Guards against normalizing a zero vector when the player stands at the door's x and z,
        // falling back to +x.
        out = out.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : out.m_82541_();
        // Places the footsteps 5 blocks past the door on the far side and 2 blocks lower, so they
        // seem to climb toward it.
        Vec3 far = doorCenter.m_82549_(out.m_82490_(5)).m_82520_(0, -2, 0);

        sound(level, far, ModSounds.STAIRS_UP.get(), 1.4F, 1.0F);
        // Sequence: footsteps now, a knock after 150 ticks, then at 240 ticks a rattle unless the
        // door is open by then.
        later(level, 150, () -> sound(level, doorCenter, ModSounds.DOOR_KNOCK.get(), 1.2F, 0.85F));
        later(level, 240, () -> {
            if (!open(level, door)) {
                sound(level, doorCenter, ModSounds.DOOR_RATTLE.get(), 1.0F, 1.0F);
            }
        });
        return true;
    }

    // -- 3. The front-door stranger -----------------------------------------

    public static boolean stranger(ServerLevel level, ServerPlayer player) {
        // Uses a 14-block search, while the tick handler only offers this event after finding a
        // door within 12.
        BlockPos door = door(level, player.m_20183_(), 14);
        if (door == null) {
            return false;
        }
        Vec3 doorCenter = Vec3.m_82512_(door);

        // The knock at the door.
        sound(level, doorCenter, ModSounds.DOOR_KNOCK.get(), 1.2F, 1.0F);
        later(level, 40, () -> {
            // Every player in the level within the 324 threshold of the door center gets the
            // message, not only the target player.
            for (ServerPlayer near : level.m_6907_()) {
                if (near.m_20238_(doorCenter) < 324) {
                    RadioTalks.say(near, 13, 1);
                }
            }
        });
        later(level, 150, () -> sound(level, doorCenter, ModSounds.DOOR_KNOCK.get(), 1.0F, 0.95F));
        later(level, 330, () -> sound(level, doorCenter, ModSounds.DOOR_RATTLE.get(), 1.0F, 1.0F));
        // It goes around the house: walking sounds drift off into the dark...
        for (int i = 0; i < 6; i++) {
            final int step = i;
            // Six steps 12 ticks apart from tick 380. Step i sits i * 0.5 radians around the door
            // at radius 3 + i, so step 2 is 5 blocks out at angle 1.0, tracing an outward curve.
            later(level, 380 + i * 12, () -> {
                double a = step * 0.5;
                Vec3 p = doorCenter.m_82520_(Math.cos(a) * (3 + step), 0, Math.sin(a) * (3 + step));
                sound(level, p, ModSounds.SEWN_STEP.get(), 0.8F, 0.85F);
            });
        }
        // ...and a single drop lands on the threshold.
        later(level, 470, () -> {
            // The direction is read when the job runs, so it uses where the player stands at tick
            // 470, with the same zero-length fallback as stairs.
            Vec3 out = doorCenter.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
            out = out.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : out.m_82541_();
            if (GhostPigConfig.GORE.get()) {
                BloodBlock.splatter(level, BlockPos.m_274446_(doorCenter.m_82549_(out.m_82490_(1.6))), 1, 0);
            }
        });
        return true;
    }

    // -- 4. The far squeal --------------------------------------------------

    public static boolean call(ServerLevel level, ServerPlayer player) {
        // Both points are resolved up front, and the event fails unless both exist, so the second
        // call is never left without a place.
        Vec3 first = around(level, player, 38);
        Vec3 second = around(level, player, 24);
        if (first == null || second == null) {
            return false;
        }
        // A long way out.
        sound(level, first, ModSounds.CALL_FAR.get(), 3.0F, 1.0F);
        RadioTalks.say(player, 14, 2);
        // The second call comes 24 blocks out after 220 ticks, a little quieter and lower, so it
        // seems to have come closer.
        later(level, 220, () ->
                sound(level, second, ModSounds.CALL_FAR.get(), 2.6F, 0.96F));
        return true;
    }

    // -- 5. The lit window --------------------------------------------------

    public static boolean light(ServerLevel level, ServerPlayer player) {
        Vec3 at = around(level, player, 36);
        if (at == null) {
            return false;
        }
        // The figure is spawned with the player passed as both of MimicEntity.of's player
        // arguments.
        MimicEntity figure = MimicEntity.of(level, player, player);
        figure.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        level.m_7967_(figure);

        // Light the empty block above the figure.
        BlockPos lamp = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 1, at.f_82481_);
        // lit records whether this event placed the light, so cleanup never removes a light block
        // it did not set.
        boolean lit = level.m_8055_(lamp).m_60795_();
        if (lit) {
            level.m_7731_(lamp, Blocks.f_152480_.m_49966_()
                    .m_61124_(LightBlock.f_153657_, 12), 3);
        }
        // Starts the 10-tick polling loop that owns cleanup of both the light and the figure.
        watchLight(level, figure, lamp, lit, 0);
        return true;
    }

    /** Keep the light while the figure stays, up to about a minute, then clear both. */
    private static void watchLight(ServerLevel level, MimicEntity figure, BlockPos lamp,
                                   boolean lit, int ticks) {
        // Each poll adds 10 to ticks; polling continues while ticks is at most 1200, so it ends
        // around 1210 to 1220 ticks after the first call unless the figure is removed sooner.
        later(level, 10, () -> {
            if (!figure.m_213877_() && ticks <= 1200) {
                watchLight(level, figure, lamp, lit, ticks + 10);
                return;
            }
            // Only removes the block if it is still the light block, so a block placed there
            // meanwhile is kept.
            if (lit && level.m_8055_(lamp).m_60713_(Blocks.f_152480_)) {
                level.m_7731_(lamp, Blocks.f_50016_.m_49966_(), 3);
            }
            if (!figure.m_213877_()) {
                figure.m_146870_();
            }
        });
    }

    // -- 6. Something moved while you slept ---------------------------------

    @SubscribeEvent
    public static void onWake(PlayerWakeUpEvent event) {
        // Also gated by the lookout setting, so turning lookout events off stops this wake trigger
        // too.
        if (event.getEntity() instanceof ServerPlayer player && GhostPigConfig.LOOKOUT_EVENTS.get()) {
            ServerLevel level = player.m_284548_();
            // One chance in four, and only from night 2 on by this level's count.
            if (Nights.night(level) >= 2 && level.f_46441_.m_188503_(4) == 0) {
                moved(level, player);
            }
        }
    }

    public static boolean moved(ServerLevel level, ServerPlayer player) {
        // Falls back to the player's own position when no bed position is present.
        BlockPos bed = player.m_21257_().orElse(player.m_20183_());
        BlockPos door = door(level, bed, 12);
        if (door == null) {
            return false;
        }
        // Open the nearest door without a sound.
        BlockState state = level.m_8055_(door);
        // Checked against DoorBlock because the search matches by tag, and an already open door is
        // left as is; only a poltergeist opens it.
        if (GhostPigConfig.POLTERGEIST.get() && state.m_60734_() instanceof DoorBlock && !state.m_61143_(DoorBlock.f_52727_)) {
            level.m_7731_(door, state.m_61124_(DoorBlock.f_52727_, true), 10);
        }

        // ...and a short trail of blood from that door back to the bed, only with gore on.
        if (!GhostPigConfig.GORE.get()) {
            return true;
        }
        Vec3 doorPos = Vec3.m_82539_(door);
        Vec3 bedPos = Vec3.m_82539_(bed);
        double len = doorPos.m_82554_(bedPos);
        // One mark about every 1.3 blocks, at least 2. For example, a distance of 6.5 gives 5
        // marks at fractions 0.1, 0.3, 0.5, 0.7 and 0.9 from door to bed.
        int steps = Math.max(2, (int) (len / 1.3));
        for (int i = 0; i < steps; i++) {
            Vec3 p = doorPos.m_165921_(bedPos, (i + 0.5) / steps);
            // Every mark starts at the bed's height rather than the interpolated one.
            BlockPos pos = BlockPos.m_274561_(p.f_82479_, bedPos.f_82480_, p.f_82481_);
            // Land on a real floor block; don't scatter it through the walls.
            for (int dy = 1; dy >= -1; dy--) {
                BlockPos at = pos.m_6630_(dy);
                if (level.m_8055_(at).m_60795_()
                        && level.m_8055_(at.m_7495_()).m_60783_(level, at.m_7495_(), Direction.UP)) {
                    level.m_7731_(at, ModBlocks.BLOOD.get().m_49966_(), 3);
                    break;
                }
            }
        }
        return true;
    }

    // -- 7. The dead channel -------------------------------------------------

    public static boolean radio(ServerLevel level, ServerPlayer player) {
        // Searches 16 blocks, wider than the 14 the tick handler used to offer radio, so a direct
        // run can find a radio that the pool would not offer.
        BlockPos radio = radioNear(level, player.m_20183_(), 16);
        if (radio == null) {
            return false;
        }
        RadioTalks.crackle(player, radio);
        return true;
    }

    // -- helpers --------------------------------------------------------------

    @Nullable
    private static BlockPos door(ServerLevel level, BlockPos from, int radius) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Scans a box of the given radius on x and z and 3 blocks up and down. Only lower door
        // halves count, so each door is found once, and the nearest is kept, with the first found
        // winning ties.
        for (BlockPos pos : BlockPos.m_121940_(from.m_7918_(-radius, -3, -radius),
                from.m_7918_(radius, 3, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_204336_(BlockTags.f_13095_) && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
                double dist = pos.m_123331_(from);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = pos.m_7949_();
                }
            }
        }
        return best;
    }

    /**
     * False for any block that is not a DoorBlock, so a door removed since the event began counts
     * as closed.
     */
    private static boolean open(ServerLevel level, BlockPos door) {
        BlockState state = level.m_8055_(door);
        return state.m_60734_() instanceof DoorBlock && state.m_61143_(DoorBlock.f_52727_);
    }

    @Nullable
    private static BlockPos radioNear(ServerLevel level, BlockPos from, int radius) {
        // Returns the first radio in scan order within the radius and 6 blocks vertically, not the
        // nearest one.
        for (BlockPos pos : BlockPos.m_121940_(from.m_7918_(-radius, -6, -radius),
                from.m_7918_(radius, 6, radius))) {
            if (level.m_8055_(pos).m_60734_() instanceof RadioBlock) {
                return pos.m_7949_();
            }
        }
        return null;
    }

    /** The top of the column at this spot, if loaded, dry underfoot and with room to stand. */
    @Nullable
    private static BlockPos surface(ServerLevel level, BlockPos near) {
        // Shifting by 4 turns block x and z into chunk coordinates; an unloaded chunk yields null
        // without touching the heightmap.
        if (!level.m_7232_(near.m_123341_() >> 4, near.m_123343_() >> 4)) {
            return null;
        }
        // Takes the column's top from the MOTION_BLOCKING_NO_LEAVES heightmap, so the given y is
        // ignored.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, near.m_123341_(), near.m_123343_());
        BlockPos pos = new BlockPos(near.m_123341_(), y, near.m_123343_());
        // Rejects fluid in the block below and requires two empty blocks from the surface up, so a
        // pig or figure has room.
        if (!level.m_6425_(pos.m_7495_()).m_76178_()
                || !level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) {
            return null;
        }
        return pos;
    }

    /** A surface-level spot around the player, at a given ring distance. */
    @Nullable
    private static Vec3 around(ServerLevel level, ServerPlayer player, double dist) {
        // Up to 12 random angles at the fixed distance; a spot is accepted only if its surface is
        // within 12 blocks of the player's height, otherwise the result is null.
        for (int tries = 0; tries < 12; tries++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            BlockPos pos = surface(level, BlockPos.m_274561_(
                    player.m_20185_() + Math.cos(angle) * dist, player.m_20186_(),
                    player.m_20189_() + Math.sin(angle) * dist));
            if (pos != null && Math.abs(pos.m_123342_() - player.m_20186_()) < 12) {
                return Vec3.m_82539_(pos);
            }
        }
        return null;
    }

    /** Plays an ambient sound at a point, attached to no entity. */
    private static void sound(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        // A null first argument ties the sound to no player, and the AMBIENT source means
        // listeners' ambient volume setting scales it.
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.AMBIENT, volume, pitch);
    }
}
