/*
 * Runs a per-player horror storyline from the server tick. Each second it reads a player's story
 * flags, decides which beat or scare is due, and acts on the world. Story progress lives in a
 * compound under the player's persisted data: story() reads it, and save() writes it back after
 * every change. Short-lived scheduling lives in an in-memory Timers object per UUID, which is
 * dropped on logout. Beats depend on each other through flags: a seen cross sets SeenCross, which
 * later lets the cross be stripped and sets BloodyNight, and eaten() records EatenNight so the
 * body can return. Delayed effects go through Later, and GhostPigEvents is told to go quiet after
 * a scare fires.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlockEntity;
import com.evtenia.ghostpig.common.block.RemainsBlock;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.MimicEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlocks;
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
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Story beats and night scares, run per player on the server.
 *
 * <p>Story flags are kept in a sub-tag of the player's persisted data.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StoryEvents {

    /** Every key run() accepts. */
    public static final List<String> NAMES = List.of(
            "cross_finds", "cross_empty", "body_returns",
            "roof_steps", "flicker_knock", "bed_pig", "other_player", "snuff");

    /**
     * Name of the sub-tag inside the persisted compound. Changing it leaves every player's saved
     * story progress under the old name.
     */
    private static final String KEY = "GhostpigStory";

    /**
     * Keyed by player UUID. onServerTick creates entries on first use and onLogout removes them,
     * so a relog restarts every scare countdown with the shortened first wait.
     */
    private static final Map<UUID, Timers> TIMERS = new HashMap<>();

    private StoryEvents() {}

    /** Per-player timers; not saved, rebuilt when first needed. */
    private static final class Timers {
        /**
         * False on a fresh Timers, so the first tickPlayer call runs reset(). nextScan, crossRetry
         * and nextSnuff stay at zero, so their checks are due at once.
         */
        private boolean ready;
        private long nextScan;       // every 2s: cross proximity
        private long crossRetry;     // retry time for placing the first cross
        /**
         * These four hold the earliest game time at which each scare may try again. tickPlayer
         * moves each one forward after every attempt, whether it fired or not.
         */
        private long nextRoof;
        private long nextFlicker;
        private long nextOther;
        private long nextSnuff;

        /** First scares come after half the usual wait. */
        private void reset(long now, RandomSource r) {
            // With a base of 9000, jitter gives 6300 to 11699 ticks, so the first roof steps come
            // 3150 to 5849 ticks after the timers are built. nextSnuff is not set here, so the
            // snuff can fire on the first moonless second.
            this.ready = true;
            this.nextRoof = now + jitter(r, 9000) / 2;
            this.nextFlicker = now + jitter(r, 7000) / 2;
            this.nextOther = now + jitter(r, 30000) / 2;
        }
    }

    /**
     * Scales base by a random factor in [0.7, 1.3) and truncates toward zero. For example,
     * jitter(r, 7000) falls between 4900 and 9099.
     */
    private static long jitter(RandomSource r, int base) {
        return (long) (base * (0.7 + r.m_188500_() * 0.6));
    }

    /**
     * Returns the story compound from the persisted section. Edits to it are only guaranteed to
     * reach the player's data once save() runs.
     */
    private static CompoundTag story(Player player) {
        var root = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        return root.m_128469_(KEY);
    }

    /**
     * Puts the story compound back into the persisted compound, and that back into the root. This
     * way the edited story ends up attached under the player's data however story() obtained its
     * tags.
     */
    private static void save(Player player, CompoundTag story) {
        var root = player.getPersistentData();
        var persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128365_(KEY, story);
        root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each player is handled once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_();
            // Players failing these checks get no story work at all, not even cross scans, and
            // their timers do not advance.
            if (player.m_5833_() || !player.m_6084_()) continue;
            // Levels whose dimension type fails this flag are skipped entirely.
            if (!level.m_6042_().f_63858_()) continue;
            // Timers are created empty here on first use; tickPlayer fills them through reset().
            tickPlayer(level, player, TIMERS.computeIfAbsent(player.m_20148_(), u -> new Timers()));
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // With the timers dropped, the next login rebuilds them from scratch, so no half-elapsed
        // countdown survives a relog.
        TIMERS.remove(event.getEntity().m_20148_());
    }

    private static void tickPlayer(ServerLevel level, ServerPlayer player, Timers t) {
        // Every timer holds an absolute game time and is compared against now, rather than being
        // counted down.
        long now = level.m_46467_();
        RandomSource r = level.f_46441_;
        if (!t.ready) t.reset(now, r);

        // Every two seconds: check whether the player sees a cross.
        if (now >= t.nextScan) {
            // The scan runs every 40 ticks before the check below, so players excluded from story
            // decisions still have crosses noticed.
            t.nextScan = now + 40;
            lookForCrosses(level, player);
        }

        // Once a second: all story decisions.
        if (player.m_7500_() || now % 20 != 0) return;
        long night = Nights.night(level);
        long hour = Nights.hour(level);
        boolean dark = Nights.isNight(level);
        // One compound is read here and shared by the steps below. Each step calls save() right
        // after changing it.
        var story = story(player);

        // 1. From night two, late in the dark: raise a cross ahead of the
        //    player unless one was already seen. Under a roof wait three
        //    minutes, otherwise retry every 30s until one is placed.
        if (!story.m_128471_("CrossFound") && night >= 2 && dark && hour >= 15400
                && now >= t.crossRetry) {
            // A cross already seen satisfies this beat without raising another one.
            if (story.m_128441_("SeenCross")) {
                story.m_128379_("CrossFound", true);
                save(player, story);
            } else if (!level.m_45527_(player.m_20183_().m_7494_())) {
                t.crossRetry = now + 3600;
            } else if (crossFinds(level, player)) {
                story.m_128379_("CrossFound", true);
                save(player, story);
            } else {
                t.crossRetry = now + 600;
            }
        }
        // 2. By day, from night four and after the night the cross was seen:
        //    the cross is stripped and blood leads toward home.
        if (!story.m_128471_("PigTaken") && story.m_128441_("SeenCross") && night >= 4
                && !dark && night > story.m_128454_("SeenCrossDay")) {
            // The night > SeenCrossDay test means a cross seen on night 4 is stripped on the day
            // of night 5 at the earliest. PigTaken is set even when crossEmpty fails, so this beat
            // is tried only once. BloodyNight is set only on success.
            if (crossEmpty(level, player, BlockPos.m_122022_(story.m_128454_("SeenCross")))) {
                story.m_128356_("BloodyNight", night);
            }
            story.m_128379_("PigTaken", true);
            save(player, story);
        }
        // 3. The angry pig that follows the blood: reuse the stalker rig.
        if (story.m_128454_("BloodyNight") == night && dark && hour >= 14200
                && !GhostPigEvents.busy(level, player) && GhostPigEvents.spawnStalker(level, player)) {
            // BloodyNight is cleared only after a stalker actually spawns. A failed spawn is
            // retried each second for the rest of that night, and once the night number moves past
            // it the check never matches again.
            story.m_128473_("BloodyNight");
            save(player, story);
            GhostPigEvents.quietNow(level);
        }
        // 4. On a later night, the eaten player's body turns up at home.
        long eatenOn = story.m_128454_("EatenNight");
        // eatenOn > 0 guards against a missing EatenNight. The body comes back on the first dark
        // second after hour 13600 of any later night. BodyBack is set even if bodyReturns found no
        // spot, so the beat never repeats.
        if (eatenOn > 0 && !story.m_128471_("BodyBack") && night > eatenOn && dark && hour >= 13600) {
            bodyReturns(level, player);
            story.m_128379_("BodyBack", true);
            story.m_128473_("EatenNight");
            save(player, story);
        }
        // 5. The moonless snuff.
        if (Nights.moonless(level) && now >= t.nextSnuff) {
            // Waits 400 to 899 ticks between snuff attempts, whether or not anything was put out.
            t.nextSnuff = now + 400 + r.m_188503_(500);
            snuff(level, player);
        }

        // Night scares; one that fires ends this turn.
        if (!dark || GhostPigEvents.busy(level, player)) return;
        if (night >= 2 && now >= t.nextRoof) {
            boolean done = roofSteps(level, player);
            // A failed roof attempt retries in 600 ticks; a success waits 6300 to 11699.
            t.nextRoof = now + (done ? jitter(r, 9000) : 600);
            if (done) { GhostPigEvents.quietNow(level); return; }
        }
        if (night >= 2 && now >= t.nextFlicker) {
            boolean done = flickerKnock(level, player);
            t.nextFlicker = now + (done ? jitter(r, 7000) : 600);
            if (done) { GhostPigEvents.quietNow(level); return; }
        }
        if (night >= 3 && now >= t.nextOther) {
            boolean done = otherPlayer(level, player);
            // The other-player scare waits longer: 1200 ticks after a miss, and 21000 to 38999
            // after a success.
            t.nextOther = now + (done ? jitter(r, 30000) : 1200);
            if (done) GhostPigEvents.quietNow(level);
        }
    }

    /** Records the night and place the player was eaten, unless the body already came back. */
    public static void eaten(ServerPlayer player, BlockPos where) {
        // Stores the current night as EatenNight and a packed position as EatenAt. Calling it
        // again before the body returns overwrites both, so only the latest death counts.
        var story = story(player);
        if (story.m_128471_("BodyBack")) return;
        story.m_128356_("EatenNight", Nights.night(player.m_9236_()));
        story.m_128356_("EatenAt", where.m_121878_());
        save(player, story);
    }

    // ---- runners ------------------------------------------------------------

    /** Runs one story job by name. True if it fired. */
    public static boolean run(String name, ServerLevel level, ServerPlayer player) {
        // Unknown names return false. cross_empty needs a recorded SeenCross, and bed_pig treats
        // the player's current block as the bed. These runs set no story flags, so they do not
        // advance the storyline.
        return switch (name) {
            case "cross_finds" -> crossFinds(level, player);
            case "cross_empty" -> {
                var story = story(player);
                yield story.m_128441_("SeenCross")
                        && crossEmpty(level, player, BlockPos.m_122022_(story.m_128454_("SeenCross")));
            }
            case "body_returns" -> bodyReturns(level, player);
            case "roof_steps" -> roofSteps(level, player);
            case "flicker_knock" -> flickerKnock(level, player);
            case "bed_pig" -> bedPig(level, player, player.m_20183_());
            case "other_player" -> otherPlayer(level, player);
            case "snuff" -> snuff(level, player);
            default -> false;
        };
    }

    // ---- proximity: seeing a cross ----------------------------------------

    private static void lookForCrosses(ServerLevel level, ServerPlayer player) {
        // Checks the 7 by 7 chunks around the player's chunk for cross block entities; chunks that
        // come back null are skipped.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        ChunkPos center = player.m_146902_();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(
                        center.f_45578_ + dx, center.f_45579_ + dz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (!(be instanceof PigCrossBlockEntity cross)) continue;
                    BlockPos at = cross.m_58899_();
                    // Aims 2.4 blocks above the cross block's position, so the sight line targets
                    // the raised cross rather than its base.
                    Vec3 aim = Vec3.m_82539_(at).m_82520_(0, 2.4, 0);
                    Vec3 to = aim.m_82546_(eye);
                    double dist = to.m_82553_();
                    // Crosses farther than 40 blocks from the eye, or closer than half a block,
                    // are ignored.
                    if (dist > 40 || dist < 0.5) continue;
                    if (to.m_82490_(1 / dist).m_82526_(look) < 0.55) continue; // ~56° half-cone
                    BlockHitResult hit = level.m_45547_(new ClipContext(eye, aim,
                            ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
                    // A ray blocked somewhere other than near the cross counts as hidden. A hit
                    // within two blocks of it, such as on the cross itself, still counts as seen.
                    if (hit.m_6662_() != HitResult.Type.MISS
                            && hit.m_82425_().m_123331_(at) > 4) continue;
                    var story = story(player);
                    // Records only a new position on a cross that is not bare, together with the
                    // night it was seen. The scan returns after the first visible cross either
                    // way, so other crosses are not considered that pass.
                    if (story.m_128454_("SeenCross") != at.m_121878_() && !cross.isBare()) {
                        story.m_128356_("SeenCross", at.m_121878_());
                        story.m_128356_("SeenCrossDay", Nights.night(level));
                        save(player, story);
                    }
                    return;
                }
            }
        }
    }

    // ---- 1. the roadside cross --------------------------------------------

    /** Raises a cross 60 to 80 blocks ahead of the player on firm ground.
     *  True if one was placed. */
    private static boolean crossFinds(ServerLevel level, ServerPlayer player) {
        RandomSource r = level.f_46441_;
        Vec3 move = player.m_20184_();
        // Heads along the horizontal motion when its squared speed passes 0.003; otherwise it uses
        // the look direction.
        double base = move.m_165925_() > 0.003
                ? Math.atan2(move.f_82481_, move.f_82479_)
                : Math.atan2(player.m_20252_(1.0F).f_82481_, player.m_20252_(1.0F).f_82479_);
        for (int attempt = 0; attempt < 40; attempt++) {
            // The first 20 attempts stay within 0.3 radians of that heading and the last 20 widen
            // to 0.8, each 60 to 80 blocks out.
            double ang = base + (r.m_188500_() - 0.5) * (attempt < 20 ? 0.6 : 1.6);
            double dist = 60 + r.m_188500_() * 20;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(ang) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(ang) * dist);
            // Checks the chunk holding the column before asking for its surface height.
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            BlockPos ground = level.m_5452_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            // Rejects ground more than 24 blocks above or below the player's block height.
            if (Math.abs(ground.m_123342_() - player.m_146904_()) > 24) continue;
            if (!standsHere(level, ground)) continue;
            // Faces the cross back toward the player; the Y fallback keeps the facing horizontal.
            Direction face = Direction.m_122366_(
                    player.m_20185_() - x, 0, player.m_20189_() - z);
            if (face.m_122434_() == Direction.Axis.Y) face = Direction.SOUTH;
            raiseCross(level, ground, face);
            return true;
        }
        return false;
    }

    /**
     * Accepts ground whose lower block is sturdy on top, holds no fluid and is not one excluded
     * block. It also needs the five cells from ground upward to be each empty or soft and free of
     * fluid.
     */
    private static boolean standsHere(ServerLevel level, BlockPos ground) {
        BlockState under = level.m_8055_(ground.m_7495_());
        if (!under.m_60783_(level, ground.m_7495_(), Direction.UP)) return false;
        if (!level.m_6425_(ground.m_7495_()).m_76178_()) return false;
        if (under.m_60713_(Blocks.f_50126_)) return false;
        for (int h = 0; h < 5; h++) { // five blocks of clear space to plant in
            BlockState s = level.m_8055_(ground.m_6630_(h));
            if (!(s.m_60795_() || s.m_247087_()) || !s.m_60819_().m_76178_()) return false;
        }
        return true;
    }

    private static void raiseCross(ServerLevel level, BlockPos ground, Direction face) {
        RandomSource r = level.f_46441_;
        // Clear soft blocks in a small circle and roughen the floor around it.
        for (BlockPos p : BlockPos.m_121940_(ground.m_7918_(-3, 0, -3), ground.m_7918_(3, 3, 3))) {
            // Distance is measured from the centre column at the same height, so the cleared
            // region is a cylinder of radius 3.4, four layers tall.
            double d = Math.sqrt(p.m_123331_(new BlockPos(ground.m_123341_(), p.m_123342_(), ground.m_123343_())));
            if (d > 3.4) continue;
            BlockState s = level.m_8055_(p);
            // Only soft blocks without fluid are removed; solid blocks and fluids are left in
            // place.
            if (!s.m_60795_() && s.m_247087_() && s.m_60819_().m_76178_()) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
            }
            // Roughening applies only at ground level. About 60% of the floor blocks under it
            // change, and only when they are one of three kinds; each change picks one of two
            // replacements at even odds.
            if (p.m_123342_() != ground.m_123342_()) continue;
            if (r.m_188501_() < 0.6f) {
                BlockPos floor = p.m_7495_();
                BlockState cover = level.m_8055_(floor);
                if (cover.m_60713_(Blocks.f_50440_) || cover.m_60713_(Blocks.f_50493_)
                        || cover.m_60713_(Blocks.f_50599_)) {
                    level.m_7731_(floor, (r.m_188499_() ? Blocks.f_50546_
                            : Blocks.f_50599_).m_49966_(), 3);
                }
            }
        }
        // Sets the cross facing face, then splatters blood one block in front of it.
        level.m_7731_(ground, ModBlocks.PIG_CROSS.get().m_49966_()
                .m_61124_(PigCrossBlock.f_54117_, face), 3);
        BloodBlock.splatter(level, ground.m_121945_(face), 5, 1);

        // A ring of unlit candles around it.
        for (int i = 0; i < 6; i++) {
            // Six candles sit at 60-degree steps, each nudged by up to 0.4 radians, 2.6 blocks
            // from the cross centre. A candle is skipped when its cell is occupied or the block
            // below is not sturdy on top.
            double a = Math.PI * 2 * i / 6 + r.m_188500_() * 0.4;
            BlockPos c = BlockPos.m_274561_(ground.m_123341_() + 0.5 + Math.cos(a) * 2.6,
                    ground.m_123342_(), ground.m_123343_() + 0.5 + Math.sin(a) * 2.6);
            if (!level.m_8055_(c).m_60795_()
                    || !level.m_8055_(c.m_7495_()).m_60783_(level, c.m_7495_(), Direction.UP)) {
                continue;
            }
            // Each placed candle block holds 1 to 3 candles and is set unlit.
            level.m_7731_(c, Blocks.f_152482_.m_49966_()
                    .m_61124_(CandleBlock.f_152790_, 1 + r.m_188503_(3))
                    .m_61124_(CandleBlock.f_152791_, false), 3);
        }

        // Remains beside the cross.
        RemainsBlock.place(level, ground.m_121945_(face.m_122427_()).m_121945_(face),
                ModBlocks.REMAINS.get().m_49966_());
    }

    // ---- 2. the cross stripped --------------------------------------------

    private static boolean crossEmpty(ServerLevel level, ServerPlayer player, BlockPos pos) {
        level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); // load the chunk first
        // Returns false when no cross block entity stands at the recorded position; nothing else
        // is changed then.
        if (!(level.m_7702_(pos) instanceof PigCrossBlockEntity cross)) return false;
        cross.strip();
        // The shared StoryData switches to the bloody skin before blood is splattered at the
        // cross.
        StoryData.get(level.m_7654_()).wearBloodySkin();
        BloodBlock.splatter(level, pos, 6, 1);

        // A blood trail from the cross toward home.
        BlockPos home = home(level, player);
        Vec3 from = Vec3.m_82539_(pos);
        Vec3 to = Vec3.m_82539_(home);
        // Only the horizontal offset is used; each splat is dropped onto the surface column, so
        // height differences don't matter.
        Vec3 dir = new Vec3(to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
        // The trail is capped at 220 blocks and drawn only when home is more than one block away.
        double len = Math.min(dir.m_82553_(), 220);
        if (len > 1) {
            dir = dir.m_82541_();
            RandomSource r = level.f_46441_;
            // Splats start 2 blocks out and advance 2 to 3.5 blocks each, shifted sideways by up
            // to 0.7 blocks. For example, a home 100 blocks away gets roughly 35 splats.
            for (double d = 2; d < len; d += 2 + r.m_188500_() * 1.5) {
                double wobble = (r.m_188500_() - 0.5) * 1.4;
                int x = Mth.m_14107_(from.f_82479_ + dir.f_82479_ * d - dir.f_82481_ * wobble);
                int z = Mth.m_14107_(from.f_82481_ + dir.f_82481_ * d + dir.f_82479_ * wobble);
                // Columns whose chunk fails this check are skipped, so the trail can have gaps.
                if (!level.m_7232_(x >> 4, z >> 4)) continue;
                BlockPos g = level.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                BloodBlock.splatter(level, g.m_6625_(2), 1, 0);
            }
        }
        return true;
    }

    private static BlockPos home(ServerLevel level, ServerPlayer player) {
        // The respawn position counts only when its dimension is this level. Otherwise the
        // player's current block serves as home, so the trail or body ends where the player
        // stands.
        BlockPos bed = player.m_8961_();
        if (bed != null && player.m_8963_() == level.m_46472_()) return bed;
        return player.m_20183_();
    }

    // ---- 3. the body walks home -------------------------------------------

    private static boolean bodyReturns(ServerLevel level, ServerPlayer player) {
        BlockPos home = home(level, player);
        // Loads the chunk holding home before looking for a door or a free spot there.
        level.m_6325_(home.m_123341_() >> 4, home.m_123343_() >> 4);
        Doorstep.Door door = Doorstep.nearest(level, home, 12);
        // Prefers the outside cell of a door within 12 blocks, then an open cell near home. With
        // neither, nothing spawns and false is returned.
        BlockPos spot = door != null ? door.outside() : freeSpot(level, home);
        if (spot == null) return false;

        CorpseEntity corpse = CorpseEntity.left(level, player);
        // With a door, the corpse faces outward; otherwise it gets a random yaw.
        float yaw = door != null ? door.out().m_122435_() : level.f_46441_.m_188501_() * 360;
        corpse.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, yaw, 0);
        level.m_7967_(corpse);
        BloodBlock.splatter(level, spot, 4, 1);
        level.m_5594_(null, spot, SoundEvents.f_12599_, SoundSource.BLOCKS, 0.4f, 0.6f);
        return true;
    }

    @Nullable
    private static BlockPos freeSpot(ServerLevel level, BlockPos home) {
        // Searches 1 to 3 blocks out along the four horizontal directions, and at each distance
        // from one above down to two below. It returns the first empty cell over a sturdy top, so
        // nearer rings win first, then higher cells.
        for (int ring = 1; ring <= 3; ring++) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dy = 1; dy >= -2; dy--) {
                    BlockPos p = home.m_5484_(d, ring).m_6630_(dy);
                    if (level.m_8055_(p).m_60795_()
                            && level.m_8055_(p.m_7495_())
                            .m_60783_(level, p.m_7495_(), Direction.UP)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    // ---- 4. the moonless snuff --------------------------------------------

    private static boolean snuff(ServerLevel level, ServerPlayer player) {
        if (!GhostPigConfig.POLTERGEIST.get()) return false;
        RandomSource r = level.f_46441_;
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        List<BlockPos> lights = new ArrayList<>();
        // Scans a 25 by 10 by 25 box around the player for four torch block kinds, lit candles and
        // lit campfires.
        BlockPos center = player.m_20183_();
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-12, -4, -12),
                center.m_7918_(12, 5, 12))) {
            BlockState s = level.m_8055_(p);
            boolean torch = s.m_60713_(Blocks.f_50081_) || s.m_60713_(Blocks.f_50082_)
                    || s.m_60713_(Blocks.f_50139_) || s.m_60713_(Blocks.f_50140_);
            boolean candle = s.m_60734_() instanceof AbstractCandleBlock
                    && s.m_61143_(AbstractCandleBlock.f_151895_);
            boolean fire = s.m_60734_() instanceof CampfireBlock
                    && s.m_61143_(CampfireBlock.f_51227_);
            if (!(torch || candle || fire)) continue;
            // Only lights the player is not looking at.
            Vec3 to = Vec3.m_82512_(p).m_82546_(eye);
            // A light is skipped when the direction to it has a cosine above 0.6 with the look
            // vector. A light almost exactly at the eye is never skipped.
            if (to.m_82556_() > 0.001 && to.m_82541_().m_82526_(look) > 0.6) continue;
            lights.add(p.m_7949_());
        }
        if (lights.isEmpty()) return false;

        // Snuffs 1 to 3 lights, never more than were found.
        int count = Math.min(lights.size(), 1 + r.m_188503_(3));
        for (int i = 0; i < count; i++) {
            // Removing the chosen entry ensures no light is picked twice.
            BlockPos p = lights.remove(r.m_188503_(lights.size()));
            BlockState s = level.m_8055_(p);
            if (s.m_60734_() instanceof AbstractCandleBlock) {
                level.m_7731_(p, s.m_61124_(AbstractCandleBlock.f_151895_, false), 3);
                level.m_5594_(null, p, SoundEvents.f_144098_, SoundSource.BLOCKS, 1, 1);
            } else if (s.m_60734_() instanceof CampfireBlock) {
                level.m_7731_(p, s.m_61124_(CampfireBlock.f_51227_, false), 3);
                level.m_5594_(null, p, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8f, 1);
            } else {
                // Torches are removed and dropped as their item, rather than being switched off
                // like candles and campfires.
                level.m_7471_(p, false);
                Block.m_49840_(level, p, new ItemStack(s.m_60734_().m_5456_()));
                level.m_5594_(null, p, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.5f, 1.4f);
            }
            // Every snuffed light gives off 8 particles just above its centre.
            level.m_8767_(ParticleTypes.f_123762_, p.m_123341_() + 0.5, p.m_123342_() + 0.6,
                    p.m_123343_() + 0.5, 8, 0.1, 0.1, 0.1, 0.01);
        }
        return true;
    }

    // ---- 5. steps on the roof --------------------------------------------

    private static boolean roofSteps(ServerLevel level, ServerPlayer player) {
        // Needs the player indoors; otherwise it returns false and the caller retries in 600
        // ticks.
        if (!Doorstep.indoors(level, player)) return false;
        BlockPos eyeBlock = BlockPos.m_274446_(player.m_146892_());
        // Find a solid ceiling block a few above, then the top of the roof.
        BlockPos ceiling = null;
        // The ceiling is the first solid block 1 to 7 above the eye block.
        for (int up = 1; up <= 7; up++) {
            BlockPos p = eyeBlock.m_6630_(up);
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()) {
                ceiling = p;
                break;
            }
        }
        if (ceiling == null) return false;
        BlockPos top = ceiling;
        // Climbs at most 6 more blocks while the block above is also solid, so a roof up to 7
        // layers thick can be topped.
        for (int g = 0; g < 6
                && !level.m_8055_(top.m_7494_()).m_60812_(level, top.m_7494_()).m_83281_(); g++) {
            top = top.m_7494_();
        }
        // Fails when the cell above the roof top fails the same sky check used for the cross, so a
        // covered roof gets no steps.
        if (!level.m_45527_(top.m_7494_())) return false;

        RandomSource r = level.f_46441_;
        double ang = r.m_188500_() * Math.PI * 2;
        Vec3 dir = new Vec3(Math.cos(ang), 0, Math.sin(ang));
        Vec3 start = player.m_20182_().m_82546_(dir.m_82490_(3.5));
        int ceilY = ceiling.m_123342_();
        int roofY = top.m_123342_() + 1;
        // Makes 6 to 8 steps 1.1 blocks apart, starting 3.5 blocks behind the player on a random
        // heading. They zigzag 0.25 blocks to alternate sides.
        int count = 6 + r.m_188503_(3);
        for (int i = 0; i < count; i++) {
            Vec3 step = start.m_82549_(dir.m_82490_(i * 1.1))
                    .m_82520_(-dir.f_82481_ * (i % 2 == 0 ? 0.25 : -0.25), 0,
                            dir.f_82479_ * (i % 2 == 0 ? 0.25 : -0.25));
            // Each step runs about 9 ticks after the previous one, plus 0 to 2 ticks. The closure
            // rechecks that the player is alive and in the same level, since either can change
            // before it runs.
            Later.run(level, i * 9 + r.m_188503_(3), l -> {
                if (!player.m_6084_() || player.m_9236_() != l) return;
                BlockPos surf = BlockPos.m_274561_(step.f_82479_, ceilY, step.f_82481_);
                BlockState surface = l.m_8055_(surf);
                // Samples the block at ceiling height, or the one above it when that is air. Where
                // neither holds a block, the step is silent, so steps past the roof edge make no
                // sound.
                if (surface.m_60795_()) surface = l.m_8055_(surf.m_7494_());
                if (surface.m_60795_()) return; // no roof block here
                // Plays that block's own sound at roof height with a low pitch, then shows dust
                // just under the ceiling to this player only.
                l.m_6263_(null, step.f_82479_, roofY, step.f_82481_,
                        surface.getSoundType(l, surf, null).m_56776_(),
                        SoundSource.HOSTILE, 1.2f, 0.5f + l.f_46441_.m_188501_() * 0.1f);
                l.m_8624_(player, new BlockParticleOption(ParticleTypes.f_123814_, surface),
                        true, step.f_82479_, ceilY - 0.05, step.f_82481_, 4, 0.3, 0, 0.3, 0);
            });
        }
        return true;
    }

    // ---- 6. the flicker glitch -------------------------------------------

    private static boolean flickerKnock(ServerLevel level, ServerPlayer player) {
        // Needs the player indoors with a door within 10 blocks, since the follow-up is a knock.
        if (!Doorstep.indoors(level, player) || Doorstep.nearest(level, player, 10) == null) {
            return false;
        }
        // The scare effect and a faint static sound come first. The knock follows 200 ticks later,
        // and only if the player is still alive in the same level.
        ModNetworking.sendScare(player, 4, 60);
        level.m_6263_(null, player.m_20185_(), player.m_20188_() + 1.5, player.m_20189_(),
                ModSounds.VOID_STATIC.get(), SoundSource.AMBIENT, 0.25f, 1.6f);
        Later.run(level, 200, l -> {
            if (player.m_6084_() && player.m_9236_() == l) DayEvents.knock(l, player, true);
        });
        return true;
    }

    // ---- 7. the other player ---------------------------------------------

    private static boolean otherPlayer(ServerLevel level, ServerPlayer player) {
        RandomSource r = level.f_46441_;
        List<ServerPlayer> others = new ArrayList<>();
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            // Only players in another level or more than 64 blocks away qualify, so the borrowed
            // face never belongs to someone nearby.
            if (p != player && (p.m_9236_() != level || p.m_20280_(player) > 64 * 64)) {
                others.add(p);
            }
        }
        // Wear a distant player's face; alone, wear the viewer's own.
        ServerPlayer face = others.isEmpty() ? player
                : others.get(r.m_188503_(others.size()));

        for (int attempt = 0; attempt < 30; attempt++) {
            // Makes up to 30 tries within 60 degrees either side of the player's yaw, 26 to 40
            // blocks out. A spot must be within 16 blocks of the player's height, with two air
            // cells over a sturdy floor.
            float ang = player.m_146908_() + (r.m_188501_() - 0.5f) * 120;
            Vec3 dir = Vec3.m_82498_(0, ang);
            double dist = 26 + r.m_188500_() * 14;
            int x = Mth.m_14107_(player.m_20185_() + dir.f_82479_ * dist);
            int z = Mth.m_14107_(player.m_20189_() + dir.f_82481_ * dist);
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            BlockPos ground = level.m_5452_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (Math.abs(ground.m_123342_() - player.m_146904_()) > 16) continue;
            if (!level.m_8055_(ground).m_60795_()
                    || !level.m_8055_(ground.m_7494_()).m_60795_()
                    || !level.m_8055_(ground.m_7495_())
                    .m_60783_(level, ground.m_7495_(), Direction.UP)) continue;
            // Needs a clear line of sight to the player.
            Vec3 eye = Vec3.m_82539_(ground).m_82520_(0, 1.6, 0);
            // This sight line from head height uses collision shapes, unlike the visual check in
            // lookForCrosses.
            if (level.m_45547_(new ClipContext(eye, player.m_146892_(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                    .m_6662_() != HitResult.Type.MISS) continue;

            MimicEntity mimic = MimicEntity.of(level, face, player);
            // Turns the mimic toward the player, using the same yaw formula as the bed pig.
            float look = (float) (Mth.m_14136_(player.m_20189_() - eye.f_82481_, player.m_20185_() - eye.f_82479_)
                    * 57.2957763671875) - 90f;
            mimic.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5, look, 0);
            level.m_7967_(mimic);
            return true;
        }
        return false;
    }

    // ---- the pig by the bed ------------------------------------------------

    @SubscribeEvent
    public static void onWake(PlayerWakeUpEvent event) {
        // Only server players in a server level count.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return;
        // Skips immediate wake-ups, players failing the same check that gates story decisions in
        // tickPlayer, levels failing the dimension flag, and wake-ups while it is still night.
        if (event.wakeImmediately() || player.m_7500_()
                || !level.m_6042_().f_63858_() || Nights.isNight(level)) return;
        // Requires a night counter of at least 3 at wake, then passes a 25% chance.
        if (Nights.night(level) - 1 < 2 || level.f_46441_.m_188501_() >= 0.25f) return;
        // Falls back to the player's own block when no sleeping position is present.
        BlockPos bed = player.m_21257_().orElse(player.m_20183_());
        // The pig appears 4 ticks after waking.
        Later.run(level, 4, l -> bedPig(l, player, bed));
    }

    private static boolean bedPig(ServerLevel level, ServerPlayer player, BlockPos bed) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // Searches a 5 by 3 by 5 box around the bed for a two-cell open space over a sturdy floor
        // that is not a bed.
        for (BlockPos p : BlockPos.m_121940_(bed.m_7918_(-2, -1, -2), bed.m_7918_(2, 1, 2))) {
            if (!level.m_8055_(p).m_60812_(level, p).m_83281_()
                    || !level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()
                    || !level.m_8055_(p.m_7495_())
                    .m_60783_(level, p.m_7495_(), Direction.UP)
                    || level.m_8055_(p.m_7495_()).m_60734_() instanceof BedBlock) continue;
            double d = p.m_123331_(bed);
            // d >= 1 excludes the bed cell itself. The nearest other cell wins, and ties go to the
            // first one found.
            if (d >= 1 && d < bestDist) {
                bestDist = d;
                best = p.m_7949_();
            }
        }
        if (best == null) return false;
        Pig pig = EntityType.f_20510_.m_20615_(level);
        // If no pig is created, nothing spawns and false is returned.
        if (pig == null) return false;
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - (best.m_123343_() + 0.5),
                player.m_20185_() - (best.m_123341_() + 0.5)) * 57.2957763671875) - 90f;
        pig.m_7678_(best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5, yaw, 0);
        pig.m_5616_(yaw);
        pig.m_20225_(true);
        level.m_7967_(pig);
        // The stare lasts the same 220 ticks as the delay below. After that the pig, if still
        // alive, is removed with particles and the shapeshift sound.
        Later.stare(level, player, List.of(pig), 220);
        Later.run(level, 220, l -> {
            if (!pig.m_6084_()) return;
            l.m_8767_(ParticleTypes.f_123755_, pig.m_20185_(), pig.m_20186_() + 0.5,
                    pig.m_20189_(), 20, 0.3, 0.3, 0.3, 0.01);
            l.m_6263_(null, pig.m_20185_(), pig.m_20186_(), pig.m_20189_(),
                    ModSounds.SHAPESHIFT.get(), SoundSource.HOSTILE, 0.6f, 1.2f);
            pig.m_146870_();
        });
        return true;
    }
}
