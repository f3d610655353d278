/*
 * Schedules and spawns Cartoon Cat encounters for each server player, and exposes spawn, despawn
 * and timer helpers for the commands. playerTick does its check only when the player's f_19797_ is
 * a multiple of 20. It keeps the next due game time in the player's persistent data under
 * NEXT_ENCOUNTER; scheduleNext writes that value and secondsUntilNext reads it. When the time is
 * due, playerTick reschedules and calls spawnEncounter, unless a live cat aimed at that player is
 * already within 128 blocks. spawnEncounter tries rotated directions and distances around the
 * player's facing, using findSpawn to settle each point onto a standable spot.
 */
package com.evtenia.ghostpig.v14.event;

import com.evtenia.ghostpig.common.world.GhostPigSecretWorld;
import com.evtenia.ghostpig.v14.V14Content;
import com.evtenia.ghostpig.v14.entity.CartoonCatEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class CartoonCatSpawnEvents {
    private static final String NEXT_ENCOUNTER = "GhostpigCartoonCatNextEncounter";
    /**
     * Delay added to now when rescheduling; secondsUntilNext divides by 20, so 14000 shows as 700
     * seconds.
     */
    private static final long ENCOUNTER_DELAY = 14000L;

    private CartoonCatSpawnEvents() {
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)
                || (player.f_19797_ % 20) != 0) {
            return;
        }
        ServerLevel level = player.m_284548_();
        if (player.m_5833_() || GhostPigSecretWorld.isSecretServerLevel(level)) {
            return;
        }

        long now = level.m_46467_();
        long next = player.getPersistentData().m_128454_(NEXT_ENCOUNTER);
        // A value of zero or less is treated as unscheduled, so the first due check only sets a
        // time 14000 ahead and never spawns at once.
        if (next <= 0L) {
            scheduleNext(player, now);
            return;
        }
        if (now < next) {
            return;
        }
        // Rescheduling happens before the spawn attempt, so the next encounter is pushed back even
        // when a cat is already active or no position fits.
        scheduleNext(player, now);
        if (!hasActiveEncounter(level, player)) {
            spawnEncounter(level, player);
        }
    }

    private static void scheduleNext(ServerPlayer player, long now) {
        player.getPersistentData().m_128356_(NEXT_ENCOUNTER, now + ENCOUNTER_DELAY);
    }

    private static boolean hasActiveEncounter(ServerLevel level, ServerPlayer player) {
        // Searches the player's box grown by 128 in each direction; despawnEncounters uses the
        // same range and filter, so any cat counted as active here can be removed there.
        AABB search = player.m_20191_().m_82400_(128.0D);
        return !level.m_6443_(CartoonCatEntity.class, search, cat -> cat.m_6084_() && cat.targets(player)).isEmpty();
    }

    public static boolean spawnEncounter(ServerLevel level, ServerPlayer player) {
        // Picks mode 0, 1 or 2 from the level's random source and delegates to the overload below.
        return spawnEncounter(level, player, level.f_46441_.m_188503_(3));
    }

    public static boolean spawnEncounter(ServerLevel level, ServerPlayer player, int mode) {
        // Clamps out-of-range modes, e.g. 5 becomes 2 and -1 becomes 0; mode 0 aims for 25 blocks
        // away, modes 1 and 2 for 2.
        mode = Math.max(0, Math.min(2, mode));
        double distance = mode == 0 ? 25.0D : 2.0D;
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // When the look vector is nearly vertical its horizontal part is too short to normalize,
        // so the direction is rebuilt from the player's yaw instead.
        if (horizontal.m_82556_() < 0.0001D) {
            horizontal = Vec3.m_82498_(0.0F, player.m_146908_());
        }
        horizontal = horizontal.m_82541_();

        CartoonCatEntity cat = V14Content.CARTOON_CAT.m_20615_(level);
        if (cat == null) {
            return false;
        }

        // Candidates are tried angle by angle, each with three distances, stopping at the first
        // fit: mode 0 tries 25, 22, 28 and the others 2, 2.5, 3, for at most 15 positions.
        double[] angles = new double[] { 0.0D, 15.0D, -15.0D, 30.0D, -30.0D };
        double[] distances = mode == 0
                ? new double[] { distance, distance - 3.0D, distance + 3.0D }
                : new double[] { distance, distance + 0.5D, distance + 1.0D };
        Vec3 spawn = null;
        for (double angle : angles) {
            double radians = Math.toRadians(angle);
            double cosine = Math.cos(radians);
            double sine = Math.sin(radians);
            // Rotates the unit horizontal direction about the vertical axis by angle; at 0 degrees
            // it is unchanged.
            Vec3 direction = new Vec3(
                    horizontal.f_82479_ * cosine - horizontal.f_82481_ * sine,
                    0.0D,
                    horizontal.f_82479_ * sine + horizontal.f_82481_ * cosine);
            for (double candidateDistance : distances) {
                Vec3 requested = player.m_20182_().m_82549_(direction.m_82490_(candidateDistance));
                Vec3 candidate = findSpawn(level, requested, player.m_20186_());
                // The cat is moved to each candidate and turned 180 from the player's yaw, so its
                // box can be tested at that spot before it is added.
                cat.m_7678_(candidate.f_82479_, candidate.f_82480_, candidate.f_82481_, player.m_146908_() + 180.0F, 0.0F);
                if (level.m_45756_(cat, cat.m_20191_())) {
                    spawn = candidate;
                    break;
                }
            }
            if (spawn != null) {
                break;
            }
        }
        if (spawn == null) {
            return false;
        }
        // Reached only once a fitting position is found; the cat is then bound to the player and
        // mode, and the result of adding it to the level is returned.
        cat.m_6518_(level, level.m_6436_(cat.m_20183_()), MobSpawnType.EVENT, null, null);
        cat.configure(player, mode);
        return level.m_7967_(cat);
    }

    public static int despawnEncounters(ServerLevel level, ServerPlayer player) {
        AABB search = player.m_20191_().m_82400_(128.0D);
        int removed = 0;
        for (CartoonCatEntity cat : level.m_6443_(CartoonCatEntity.class, search, entity -> entity.m_6084_() && entity.targets(player))) {
            cat.forceVanish();
            removed++;
        }
        return removed;
    }

    public static long secondsUntilNext(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        long next = player.getPersistentData().m_128454_(NEXT_ENCOUNTER);
        if (next <= 0L) {
            // Reading the timer also starts a schedule for a player who has none.
            scheduleNext(player, now);
            next = player.getPersistentData().m_128454_(NEXT_ENCOUNTER);
        }
        // Rounds the remaining units up to whole seconds, e.g. 21 left gives (21 + 19) / 20 = 2,
        // and clamps an overdue time to 0.
        return Math.max(0L, (next - now + 19L) / 20L);
    }

    private static Vec3 findSpawn(ServerLevel level, Vec3 requested, double preferredY) {
        BlockPos column = BlockPos.m_274561_(requested.f_82479_, preferredY, requested.f_82481_);
        // Scans nine heights, top first, from 3 above to 5 below the player's Y in the requested
        // column. It takes the first spot whose lower block passes the state check and whose feet
        // and head blocks pass the shape checks.
        for (int offset = 3; offset >= -5; offset--) {
            BlockPos feet = column.m_7918_(0, offset, 0);
            if (level.m_8055_(feet.m_7495_()).m_60838_(level, feet.m_7495_())
                    && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                    && level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) {
                return Vec3.m_82539_(feet);
            }
        }
        // Falls back to the heightmap surface at the requested column, so this never returns null
        // and the caller uses the result directly.
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(requested));
        return Vec3.m_82539_(surface);
    }
}
