/*
 * Runs the daytime scares from the server tick: onServerTick picks each eligible player in a
 * sky-lit dimension and hands a per-player Timers record to tickPlayer. Once a second, tickPlayer
 * walks seven event deadlines in a fixed order and stops at the first event that succeeds. A
 * success pushes that event's deadline out by a jittered interval and sets a cooldown for the
 * whole dimension in LAST_TRIGGER, which every player there shares. A failure only retries the
 * same event after a fixed wait. The event methods are public so run can fire them by name, and
 * each returns whether it changed the world.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.RemainsBlock;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.registry.ModBlocks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Daylight-only events: per player, each event rolls on its own staggered timer, and any event that
// fires puts the whole dimension on a cooldown.
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DayEvents {
    private DayEvents() {}

    // --- timers (server-side, per player) -------------------------------------------------

    private static final Map<UUID, Timers> TIMERS = new HashMap<>();
    // Gametime until which each dimension stays quiet after a daylight event fired there.
    private static final Map<ResourceKey<Level>, Long> LAST_TRIGGER = new HashMap<>();

    /**
     * Absolute gametime deadlines, one per event; an event is due once the current gametime
     * reaches its field.
     */
    private static final class Timers {
        long nextRemains, nextTracks, nextStare, nextKnock, nextMissing, nextGlimpse, nextSign;
        /**
         * False only for a fresh record; reset sets it and nothing here clears it, so the first
         * staggered deadlines are drawn once per record, counted from the first tick the record is
         * seen, whether that tick falls by night or by day.
         */
        boolean ready;
        // Gametime at which the current daylight stretch began (-1 while it is night); the opening
        // quiet is measured from here.
        long dayStart = -1L;
        /**
         * Example: with a 6000-tick interval, jitter gives 4020 to just under 7980, so the first
         * remains deadline lands 2010 to 3990 ticks out; glimpse divides by three instead of two
         * and so tends to come first.
         */
        private void reset(long now, RandomSource r) {
            // First triggers come sooner than the full interval so a fresh day is not empty, but staggered.
            this.nextRemains = now + jitter(r, GhostPigConfig.DAY_REMAINS_INTERVAL.get()) / 2;
            this.nextTracks = now + jitter(r, GhostPigConfig.DAY_TRACKS_INTERVAL.get()) / 2;
            this.nextStare = now + jitter(r, GhostPigConfig.DAY_STARE_INTERVAL.get()) / 2;
            this.nextKnock = now + jitter(r, GhostPigConfig.DAY_KNOCK_INTERVAL.get()) / 2;
            this.nextMissing = now + jitter(r, GhostPigConfig.DAY_MISSING_INTERVAL.get()) / 2;
            this.nextGlimpse = now + jitter(r, GhostPigConfig.DAY_GLIMPSE_INTERVAL.get()) / 3;
            this.nextSign = now + jitter(r, GhostPigConfig.DAY_SIGN_INTERVAL.get()) / 2;
            this.ready = true;
        }
    }

    /**
     * Scales base by a factor in [0.67, 1.33); the long cast truncates, so 1200 becomes 804 to
     * 1595, and repeated rolls never settle on a fixed period.
     */
    private static long jitter(RandomSource r, int base) {
        return (long) (base * (0.67 + r.nextDouble() * 0.66));
    }

    // --- driver ---------------------------------------------------------------------------

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // Deadlines are game times of the world that set them, so the next world starts its own.
        TIMERS.clear();
        LAST_TRIGGER.clear();
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick is handled once; with DAY_EVENTS off
        // nothing runs and no deadline advances.
        if (event.phase != TickEvent.Phase.END || !GhostPigConfig.DAY_EVENTS.get()) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            // Spectators, creative players, dead players and dimensions without skylight are
            // skipped before a Timers record is made or touched.
            if (player.isSpectator() || player.isCreative()) continue;
            if (!player.isAlive()) continue;
            if (!level.dimensionType().hasSkyLight()) continue;
            Timers t = TIMERS.computeIfAbsent(player.getUUID(), k -> new Timers());
            tickPlayer(level, player, t);
        }
    }

    /**
     * Gates run from cheapest to costliest: night resets the day clock, then only every twentieth
     * tick passes, then the day's opening quiet and the dimension cooldown must both be over.
     */
    private static void tickPlayer(ServerLevel level, ServerPlayer player, Timers t) {
        long now = level.getGameTime();
        if (!t.ready) t.reset(now, level.random);
        // Night returns before any timer is checked, so deadlines that pass overnight are simply
        // overdue at dawn and still wait out the opening quiet.
        if (GhostPigEntity.isNight(level)) {
            // Reset the day clock so the next morning starts its opening quiet again.
            t.dayStart = -1L;
            return;
        }
        // Recorded before the once-a-second check, so the day start is the exact first daylight
        // tick; e.g. with DAY_FIRST_DELAY 2400 and a day starting at 10005, the first evaluation
        // is at 12420, the first multiple of 20 at or after 12405.
        if (t.dayStart < 0L) t.dayStart = now;
        if (now % 20 != 0) return; // evaluate once a second, cheaply
        if (now - t.dayStart < GhostPigConfig.DAY_FIRST_DELAY.get()) return; // keep the opening of every day quiet
        // The cooldown is per dimension, not per player, so one player's event silences everyone
        // else there; a dimension with no entry defaults to 0 and never blocks.
        if (now < LAST_TRIGGER.getOrDefault(level.dimension(), 0L)) return; // spaced out across the day

        RandomSource r = level.random;

        // Only the first event that fires this window runs; a failed attempt retries after a short wait.
        if (now >= t.nextStare) {
            boolean f = stare(level, player);
            // Events further down that are also due are left untouched and stay due for a later
            // second, so the order gives stare the first claim whenever several are overdue.
            t.nextStare = now + (f ? jitter(r, GhostPigConfig.DAY_STARE_INTERVAL.get()) : 1200);
            if (f) { quiet(level, now); return; }
        }
        if (now >= t.nextKnock) {
            // The timed roll passes night as false, so a successful knock leaves an ordinary pig
            // outside, not a ghost pig.
            boolean f = knock(level, player, false);
            t.nextKnock = now + (f ? jitter(r, GhostPigConfig.DAY_KNOCK_INTERVAL.get()) : 600);
            if (f) { quiet(level, now); return; }
        }
        if (now >= t.nextRemains) {
            boolean f = remains(level, player);
            t.nextRemains = now + (f ? jitter(r, GhostPigConfig.DAY_REMAINS_INTERVAL.get()) : 1200);
            if (f) { quiet(level, now); return; }
        }
        if (now >= t.nextTracks) {
            boolean f = tracks(level, player);
            t.nextTracks = now + (f ? jitter(r, GhostPigConfig.DAY_TRACKS_INTERVAL.get()) : 1200);
            if (f) { quiet(level, now); return; }
        }
        if (now >= t.nextMissing) {
            boolean f = missing(level, player);
            t.nextMissing = now + (f ? jitter(r, GhostPigConfig.DAY_MISSING_INTERVAL.get()) : 2400);
            if (f) { quiet(level, now); return; }
        }
        if (now >= t.nextGlimpse) {
            boolean f = glimpse(level, player);
            t.nextGlimpse = now + (f ? jitter(r, GhostPigConfig.DAY_GLIMPSE_INTERVAL.get()) : 600);
            if (f) { quiet(level, now); return; }
        }
        if (now >= t.nextSign) {
            boolean f = sign(level, player);
            t.nextSign = now + (f ? jitter(r, GhostPigConfig.DAY_SIGN_INTERVAL.get()) : 2400);
            if (f) quiet(level, now);
        }
    }

    /**
     * Stores an absolute deadline; e.g. firing at 30000 with DAY_EVENT_COOLDOWN 1200 blocks the
     * dimension until gametime 31200.
     */
    private static void quiet(ServerLevel level, long now) {
        LAST_TRIGGER.put(level.dimension(), now + GhostPigConfig.DAY_EVENT_COOLDOWN.get());
    }

    // --- admin dispatch (same logic as the random daylight rolls) -------------------------

    public static final List<String> NAMES = List.of("remains", "tracks", "stare", "missing", "glimpse", "sign");

    /**
     * Calls the same event methods as the timers but bypasses every gate (daylight, deadlines,
     * cooldown) and never sets the cooldown; unknown names return false.
     */
    public static boolean run(String name, ServerLevel level, ServerPlayer player) {
        return switch (name) {
            case "remains" -> remains(level, player);
            case "tracks" -> tracks(level, player);
            case "stare" -> stare(level, player);
            case "missing" -> missing(level, player);
            case "glimpse" -> glimpse(level, player);
            case "sign" -> sign(level, player);
            default -> false;
        };
    }

    // --- events ---------------------------------------------------------------------------

    // Pig remains with blood around them on the surface near the player.
    public static boolean remains(ServerLevel level, ServerPlayer player) {
        // Fails with no side effects if surfaceSpot finds nothing or RemainsBlock.place reports
        // failure; the blood and the pig death sound come only after a successful place.
        BlockPos spot = GhostPigEvents.surfaceSpot(level, player, 14, 30, false);
        if (spot == null) return false;
        if (!RemainsBlock.place(level, spot, ModBlocks.REMAINS.get().defaultBlockState())) return false;
        BloodBlock.splatter(level, spot, 10, 2);
        level.playSound(null, spot, SoundEvents.PIG_DEATH, SoundSource.AMBIENT, 0.6f, 0.7f);
        return true;
    }

    // A drag of blood leading toward the player, ending in remains.
    public static boolean tracks(ServerLevel level, ServerPlayer player) {
        // The start is taken from surfaceSpot, and the trail is then walked horizontally from it
        // toward the player, ending 6 blocks short of them.
        BlockPos start = GhostPigEvents.surfaceSpot(level, player, 22, 34, false);
        if (start == null) return false;
        Vec3 from = Vec3.atCenterOf(start);
        Vec3 toward = player.position().subtract(from);
        Vec3 dir = new Vec3(toward.x, 0, toward.z);
        // Example: a start 30 blocks away horizontally gives dist 24, so d runs 0, 1.4, … up to
        // about 23.8, around 18 smear points; a start 13 blocks away gives 7 and is rejected.
        double dist = dir.length() - 6;
        if (dist < 8) return false; // too close to bother dragging anything
        dir = dir.normalize();
        BlockPos last = start;
        for (double d = 0; d <= dist; d += 1.4) {
            // A faint sideways weave so the trail reads like a drag, not a beeline.
            double weave = Math.sin(d * 0.35) * 0.8;
            // (-dir.z, dir.x) is perpendicular to the unit direction, so the weave shifts each
            // point sideways by up to 0.8 blocks without changing its progress along the line.
            int x = Mth.floor(from.x + dir.x * d - dir.z * weave);
            int z = Mth.floor(from.z + dir.z * d + dir.x * weave);
            // Never walk the drag into an unloaded chunk.
            if (!level.hasChunk(x >> 4, z >> 4)) return d > 6;
            // Each point is snapped to the heightmap top that ignores leaves, so the trail follows
            // the terrain surface.
            last = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // A thin blood smear along the way.
            BloodBlock.splatter(level, last.below(2), 1, 0);
        }
        // Reached only when the loop completes; an early stop at an unloaded chunk returns true
        // once d is past 6 but places no remains, and the result of this place call is not
        // checked.
        RemainsBlock.place(level, last, ModBlocks.REMAINS.get().defaultBlockState());
        BloodBlock.splatter(level, last, 5, 1);
        return true;
    }

    // Nearby pigs watch the player for a while.
    public static boolean stare(ServerLevel level, ServerPlayer player) {
        // Searches 40 blocks out horizontally and 12 vertically around the player's box for live
        // pigs with no rider; all of them go to Later.stare together with a length of 200 to 319.
        List<Pig> pigs = level.getEntitiesOfClass(Pig.class,
                player.getBoundingBox().inflate(40, 12, 40),
                p -> p.isAlive() && !p.isVehicle());
        if (pigs.isEmpty()) return false;
        Later.stare(level, player, pigs, 200 + level.random.nextInt(120));
        return true;
    }

    // A pig out of the player's sight is gone, with remains and blood where it stood.
    public static boolean missing(ServerLevel level, ServerPlayer player) {
        // Keeps only pigs farther than 8 blocks (squared distance over 64), unnamed, neither
        // riding nor ridden, and out of the player's line of sight, so the vanishing is not seen
        // and named pigs are never taken.
        List<Pig> pigs = level.getEntitiesOfClass(Pig.class,
                player.getBoundingBox().inflate(32, 10, 32),
                p -> p.isAlive() && !p.hasCustomName() && !p.isVehicle() && !p.isPassenger() && p.distanceToSqr(player) > 64 && !player.hasLineOfSight(p));
        if (pigs.isEmpty()) return false;
        // One less pig; replace it with evidence.
        Pig p = pigs.get(level.random.nextInt(pigs.size()));
        // The position is read before discard, which removes the pig outright with no death or
        // drops.
        BlockPos at = p.blockPosition();
        p.discard();
        RemainsBlock.place(level, at, ModBlocks.REMAINS.get().defaultBlockState());
        BloodBlock.splatter(level, at, 7, 2);
        return true;
    }

    // A distant phantom, only while it rains.
    public static boolean glimpse(ServerLevel level, ServerPlayer player) {
        // Both the PHANTOMS switch and rain are required; a missing spot or a null spawn counts as
        // failure, so the timer retries 600 ticks later.
        if (!GhostPigConfig.PHANTOMS.get() || !level.isRaining()) return false;
        BlockPos spot = GhostPigEvents.surfaceSpot(level, player, 30, 46, false);
        GhostPigEntity f = spot == null ? null
                : GhostPigEvents.spawn(level, Vec3.atCenterOf(spot), player, GhostPigEntity.Mode.PHANTOM);
        if (f == null) return false;
        f.makeDistant();
        return true;
    }

    // A waxed red sign near the player's bed, or otherwise near the player.
    public static boolean sign(ServerLevel level, ServerPlayer player) {
        if (!GhostPigConfig.SIGNS.get()) return false;
        BlockPos spot = null;
        // Prefer a spot beside the player's bed when it is in this dimension and not too far away.
        BlockPos bed = player.getRespawnPosition();
        // 96 * 96 is 9216, so the bed must be under 96 blocks away; a bed in another dimension is
        // ignored even when its coordinates are near.
        if (bed != null && player.getRespawnDimension() == level.dimension()
                && bed.distSqr(player.blockPosition()) < 96 * 96) {
            spot = freeSpot(level, bed, 3);
        }
        // Otherwise put it close to the player.
        if (spot == null) {
            spot = GhostPigEvents.surfaceSpot(level, player, 6, 12, false);
        }
        if (spot == null) return false;

        // Facing the player makes the note land in their view.
        float yaw = (float) (Mth.atan2(spot.getZ() + 0.5 - player.getZ(), spot.getX() + 0.5 - player.getX()) * 57.2957763671875) - 90;
        BlockState state = Blocks.OAK_SIGN.defaultBlockState().setValue(StandingSignBlock.ROTATION, RotationSegment.convertToSegment(yaw + 180));
        // Flag 3 updates neighbours and sends the change to clients; whatever stood at spot is
        // overwritten.
        level.setBlock(spot, state, 3);
        // Text is written only if a sign block entity is found at spot; the blood and the true
        // result follow either way.
        if (level.getBlockEntity(spot) instanceof SignBlockEntity sign) {
            SignText text = new SignText()
                    .setMessage(0, Component.literal("I HAVE"))
                    .setMessage(1, Component.literal("THE BODY"))
                    .setMessage(2, Component.literal("OF A PIG"))
                    .setMessage(3, Component.literal("oink oink oink"))
                    .setColor(DyeColor.RED);
            // true targets the front face; waxing then stops players from editing the text.
            sign.setText(text, true);
            sign.setWaxed(true);
        }
        BloodBlock.splatter(level, spot, 3, 1);
        return true;
    }

    // A random air pocket with solid floor near `near`, or null if none is found after a few tries.
    @Nullable
    private static BlockPos freeSpot(ServerLevel level, BlockPos near, int radius) {
        RandomSource r = level.random;
        for (int i = 0; i < 30; i++) {
            BlockPos cand = near.offset(r.nextInt(radius * 2 + 1) - radius, -1 + r.nextInt(3), r.nextInt(radius * 2 + 1) - radius);
            if (cand.equals(near)) continue;
            if (level.getBlockState(cand).isAir()
                    && level.getBlockState(cand.above()).isAir()
                    && level.getBlockState(cand.below()).isFaceSturdy(level, cand.below(), Direction.UP)) {
                return cand;
            }
        }
        return null;
    }

    // A knock at the nearest door while the player is indoors; afterwards something stands outside it:
    // a watching ghost pig at night, an ordinary staring pig by day.
    public static boolean knock(ServerLevel level, ServerPlayer player, boolean night) {
        // Both the indoors test and a door within 10 blocks must pass before anything is
        // scheduled; after that the method returns true even if the figure later fails to appear.
        if (!Doorstep.indoors(level, player)) return false;
        Doorstep.Door door = Doorstep.nearest(level, player, 10);
        if (door == null) return false;
        BlockPos at = door.pos();
        NightJournal.note(player, 15);
        // Three knocks, then the figure appears on the doorstep.
        for (int i = 0; i < 3; i++) {
            // Three knocks are queued through Later.run at offsets 0, 8 and 16, each with a
            // slightly randomised high pitch.
            Later.run(level, i * 8, inLevel -> inLevel.playSound(null, at, SoundEvents.WOODEN_DOOR_CLOSE, SoundSource.BLOCKS, 0.35f, 1.55f + inLevel.random.nextFloat() * 0.1f));
        }
        Vec3 outside = Vec3.atCenterOf(door.outside());
        Later.run(level, 30, inLevel -> {
            // Checked again inside the callback, at offset 30, so nothing is placed for a player
            // who has died or left this level.
            if (!player.isAlive() || player.level() != inLevel) return;
            if (night) {
                GhostPigEvents.spawn(inLevel, outside, player, GhostPigEntity.Mode.WATCH);
            } else {
                // By day, a plain pig stands outside facing the door and stares.
                Pig standing = EntityType.PIG.create(inLevel);
                if (standing == null) return;
                // door.out() points away from the door, so its opposite, as a yaw, turns the pig
                // to face the door; the head is set as well so it faces that way at once.
                float facing = door.out().getOpposite().toYRot();
                standing.moveTo(outside.x, outside.y, outside.z, facing, 0f);
                standing.setYHeadRot(facing);
                inLevel.addFreshEntity(standing);
                Later.stare(inLevel, player, List.of(standing), 400);
            }
        });
        return true;
    }
}
