/*
 * Runs a per-player sequence of cultist showings on the server. begin registers a countdown, and
 * onServerTick counts it down every tick, switching between spawning a cultist through appear and
 * withdrawing it. The sequence ends on logout, or when the player is absent, not alive or
 * spectating. All state lives in the static STALKS map, keyed by player UUID. canSee is a public
 * line-of-sight test that appear also uses to pick spots the player can see.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.entity.CultistEntity;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ritual stalking. Once stalking begins, a cultist appears near the player,
 * then vanishes again, a configured number of times before it stops. Opt-in
 * through the config.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RitualStalking {

    /** Visible / hidden window lengths, in ticks. */
    private static final int SHOWN = 60;
    /**
     * Both windows count server ticks, so at the usual 20 ticks per second each lasts three
     * seconds; a failed spawn retries after a fixed 20 ticks instead.
     */
    private static final int GONE = 60;

    private RitualStalking() {}

    /**
     * Per-player progress: left counts the showings still allowed, timer counts ticks until the
     * next switch, and current holds the UUID of the cultist now on show, or null during a hidden
     * gap.
     */
    private static final class Stalk {
        private int left;
        private int timer;
        @Nullable
        private UUID current;
    }

    /**
     * Holds at most one Stalk per player UUID; begin refuses a player already present, so a
     * running sequence is never restarted.
     */
    private static final Map<UUID, Stalk> STALKS = new HashMap<>();

    public static boolean isStalked(ServerPlayer player) {
        return STALKS.containsKey(player.m_20148_());
    }

    /* ---------------- shared line-of-sight ---------------- */

    /** True if the spot has clear sight from the player's eyes. */
    public static boolean canSee(ServerLevel level, ServerPlayer player, Vec3 spot) {
        Vec3 eye = player.m_146892_();
        // The ray is cast against visual block shapes with fluids ignored, so water or lava
        // between eye and spot never blocks sight; the check passes only when the ray hits
        // nothing.
        ClipContext clip = new ClipContext(eye, spot,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player);
        return level.m_45547_(clip).m_6662_() == HitResult.Type.MISS;
    }

    /* ---------------- stalking ---------------- */

    /** Begin stalking. */
    public static boolean begin(ServerPlayer player, int delayTicks) {
        // Returns false without side effects when stalking is disabled, the player fails the mode
        // checks, or a sequence is already running.
        if (!GhostPigConfig.RITUAL_STALKING.get()) return false;
        if (player.m_7500_() || player.m_5833_() || isStalked(player)) return false;
        Stalk stalk = new Stalk();
        stalk.left = GhostPigConfig.RITUAL_STALK_SHOWINGS.get();
        // Clamped to at least 1 because the tick handler decrements before testing, so a delay of
        // 0 or 1 both make the first showing happen on the very next end-of-tick.
        stalk.timer = Math.max(delayTicks, 1);
        STALKS.put(player.m_20148_(), stalk);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each stalk advances once per server tick.
        if (event.phase != TickEvent.Phase.END || STALKS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // An explicit iterator lets finished or orphaned entries be removed during the loop
        // without a ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Stalk>> it = STALKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Stalk> entry = it.next();
            // Looks the player up again every tick by the stored UUID; a null result means they
            // are not on the server, and the stalk is dropped.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Stalk stalk = entry.getValue();
            if (player == null || !player.m_6084_() || player.m_5833_()) {
                it.remove();
                continue;
            }
            // Example: a timer of 60 reaches 0 on the 60th call, so the switch below happens
            // exactly SHOWN ticks after a showing began.
            if (--stalk.timer > 0) continue;

            ServerLevel level = player.m_284548_();
            if (stalk.current != null) {
                // The visible window is over — withdraw this cultist.
                Entity there = level.m_8791_(stalk.current);
                // If the lookup finds no live cultist, the sound and withdraw are skipped, but the
                // state still moves on to the hidden gap.
                if (there instanceof CultistEntity cultist && cultist.m_6084_()) {
                    level.m_6263_(null, cultist.m_20185_(), cultist.m_20186_(), cultist.m_20189_(),
                            ModSounds.VANISH.get(), SoundSource.HOSTILE, 0.7f, 0.7f);
                    cultist.withdraw();
                }
                stalk.current = null;
                stalk.timer = GONE;
                // The stalk ends only after a withdrawal, so the last showing always finishes its
                // window; a configured count of N gives N showings, and one of 0 or less still
                // gives one, since left is first checked here after a decrement.
                if (stalk.left <= 0) it.remove();
            } else {
                // The hidden gap is over — show again, elsewhere, watching you.
                CultistEntity cultist = appear(level, player);
                // When no spot was found, left is not spent and another try comes 20 ticks later.
                stalk.timer = cultist != null ? SHOWN : 20;
                if (cultist != null) {
                    stalk.current = cultist.m_20148_();
                    stalk.left--;
                    NightJournal.note(player, 8);
                }
            }
        }
    }

    /**
     * Raise a cultist near the player, mostly in the direction the player is
     * looking, and set it watching them. Returns null if no suitable spot
     * turned up.
     */
    @Nullable
    private static CultistEntity appear(ServerLevel level, ServerPlayer player) {
        // Up to 20 candidate columns are tried: the first 12 must lie within a 150° cone around
        // the gaze and in clear sight, while the last 8 may lie in any direction and need not be
        // visible.
        RandomSource random = level.f_46441_;
        int distance = GhostPigConfig.RITUAL_STALK_DISTANCE.get();
        for (int attempt = 0; attempt < 20; attempt++) {
            // Mostly within a 150° cone of the gaze; the remaining searches
            // are full-circle.
            double spread = attempt < 12 ? 150 : 360;
            // Adding 90° to the yaw before cos/sin turns the heading into this x/z offset; a
            // spread of 150 gives up to ±75° either side.
            double angle = Math.toRadians(player.m_146908_() + 90.0
                    + (random.m_188500_() - 0.5) * spread);
            // Distance jitters by up to 1.5 blocks each way, so with a configured 16 the reach
            // lies between 14.5 and 17.5.
            double reach = distance + (random.m_188500_() - 0.5) * 3.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * reach);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * reach);
            // x >> 4 and z >> 4 are chunk coordinates (floor division by 16, correct for negatives
            // too); a column whose chunk fails this level check is skipped.
            if (!level.m_7232_(x >> 4, z >> 4)) continue;
            // The spot is the top of the motion-blocking heightmap ignoring leaves, so the cultist
            // stands on the surface and not on a tree canopy.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // Rejects spots more than 10 blocks above or below the player's block Y, such as cliff
            // tops or pit floors.
            if (Math.abs(pos.m_123342_() - player.m_146904_()) > 10) continue;
            if (!level.m_6425_(pos.m_7495_()).m_76178_()) continue;
            // The cultist type's bounding box, centred on the block at +0.5, must pass the level's
            // check for that box before the spot is used.
            if (!level.m_45772_(ModEntities.CULTIST.get().m_20585_(
                    pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5))) continue;
            // On the first attempts the spot must be in the player's clear
            // sight; the last-ditch fallback accepts any spot rather than
            // finding nothing at all.
            if (attempt < 12 && !canSee(level, player, Vec3.m_82539_(pos).m_82520_(0, 1.6, 0))) {
                continue;
            }

            CultistEntity cultist = ModEntities.CULTIST.get().m_20615_(level);
            // A null from the entity factory ends the whole search instead of trying other spots.
            if (cultist == null) return null;
            cultist.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0, 0);
            // Roughly 15% of cultists are made elder.
            cultist.setElder(random.m_188501_() < 0.15f);
            cultist.watch(player, 70);
            level.m_7967_(cultist);
            // A volume of 1.4, above 1, widens how far the cry is heard; the pitch is kept low,
            // starting at 0.55 and raised by up to 0.25 at random.
            level.m_6263_(null, cultist.m_20185_(), cultist.m_20186_(), cultist.m_20189_(), voice(random),
                    SoundSource.HOSTILE, 1.4f, 0.55f + random.m_188501_() * 0.25f);
            return cultist;
        }
        return null;
    }

    private static SoundEvent voice(RandomSource random) {
        // Picks one of five sounds; any draw not matching 0–3 lands on the default case.
        return switch (random.m_188503_(5)) {
            case 0 -> ModSounds.OINK.get();
            case 1 -> ModSounds.GROWL.get();
            case 2 -> ModSounds.CULTIST_NOTICE.get();
            case 3 -> ModSounds.WHISPER.get();
            default -> ModSounds.SPOTTED.get();
        };
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry at once on logout means a returning player starts fresh rather than
        // resuming an old sequence.
        STALKS.remove(event.getEntity().m_20148_());
    }
}
