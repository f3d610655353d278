/*
 * Runs one ritual scare per level, stored in ACTIVE under the level's dimension key. spawnNear
 * picks a spot ahead of a player and has a Ritual place a fire, log pillars, nine cultists and a
 * held sheep. onLevelTick then drives Ritual.tick every server tick and applies the push-out
 * barrier until the chase starts. photographed is the only way out of the CIRCLE state; after it,
 * tick runs through SPOTTED, SUSPENSE, a hidden wait and a timed chase. cleanup restores every
 * changed block and removes the spawned entities, and it also runs on logout, at daybreak or when
 * the tracked player changes level.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.entity.CultistEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.item.OldNoteItem;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.StoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * The ritual scare: nine cultists chant in a ring around a fire with a levitating
 * sheep above it, until a player photographs them. Then the sheep dies, the ring
 * scatters, and the tall cultist returns to chase the player.
 *
 * State is kept per level.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RitualEvents {
    public static final long INTERVAL = 40000L;
    public static final long RETRY = 2L * 200L;
    /**
     * State codes kept in Ritual.state. After SUSPENSE, tick falls through to the hidden wait and
     * the chase, which have no code of their own.
     */
    private static final int CIRCLE = 0, SPOTTED = 1, SUSPENSE = 4;
    private static final int MEMBERS = 9;
    private static final double RING = 5.0;       // radius of the cultist ring
    /**
     * Horizontal radius of the push-out barrier around the fire; the dust wall is shown to players
     * within BARRIER + 4 = 19 blocks.
     */
    private static final double BARRIER = 15.0;
    private static final DustParticleOptions WALL = new DustParticleOptions(new Vector3f(0.42f, 0.02f, 0.03f), 1.4f);
    /**
     * Per-player game time before which the barrier's impact sound and particles may not replay;
     * each push sets it 30 ticks ahead.
     */
    private static final java.util.Map<java.util.UUID, Long> PUSHED = new java.util.HashMap<>();
    /**
     * How far ahead of the player surfaceCenter looks for the circle, and the starting distance
     * for forcedCenter's search: from ritualMin to ritualMax.
     */
    private static double spawnDistance(ServerLevel level) {
        int min = GhostPigConfig.RITUAL_MIN_DISTANCE.get();
        return min + level.f_46441_.m_188500_() * Math.max(1, GhostPigConfig.RITUAL_MAX_DISTANCE.get() - min);
    }
    /**
     * Horizontal distance from the fire past which the ritual's player is carried back by
     * Ritual.barrier.
     */
    private static final double LEASH = 32.0;
    /**
     * Ticks between chant restarts while the circle holds.
     */
    private static final int SONG_LENGTH = 470;
    /**
     * Ticks of the SPOTTED state during which the tall cultist walks toward the player before
     * suspense begins.
     */
    private static final int WALK_TICKS = 160;
    /**
     * Ticks after suspense resets the counter before the tall cultist comes back: 40 * 20 = 800.
     */
    private static final int RETURN_TICKS = 40 * 20;
    /**
     * Tick count, measured from suspense, at which the chase ends; with RETURN_TICKS at 800 this
     * leaves 400 ticks of chase.
     */
    private static final int CHASE_END = 1200;
    private static final double CHASE_SPEED = 1.65;
    /**
     * Extra horizontal velocity added toward the player on every chase tick: 0.22 / 4 = 0.055.
     */
    private static final double PUSH = 0.22 / 4.0;
    private static final float CHASE_DAMAGE = 2.0f;

    /**
     * At most one ritual per level, keyed by dimension; every start path checks this map first.
     */
    private static final java.util.Map<ResourceKey<Level>, Ritual> ACTIVE = new java.util.HashMap<>();

    private RitualEvents() {
    }

    public static boolean isActive(ServerLevel level) {
        return ACTIVE.containsKey(level.m_46472_());
    }

    /** Forces a ritual ahead of the player, ignoring the night and lookout checks. */
    public static boolean start(ServerLevel level, ServerPlayer player) {
        return spawnNear(level, player, true);
    }

    /** Starts a ritual only if the night and lookout conditions allow it. */
    public static boolean tryStart(ServerLevel level, ServerPlayer player) {
        return spawnNear(level, player, false);
    }

    /**
     * Checks run in order: an active ritual, then the player's two state checks (creative only
     * when not forced), then night, then lookout. A forced start skips night and lookout and uses
     * the wider forcedCenter search. If fewer than five cultists spawn, the half-built ritual is
     * cleaned up without a note and nothing is registered.
     */
    private static boolean spawnNear(ServerLevel level, ServerPlayer player, boolean forced) {
        if (isActive(level) || player.m_5833_() || player.m_7500_() && !forced) return false;
        if (!forced && !GhostPigEntity.isNight(level)) return false;
        StoryData story = StoryData.get(level.m_7654_());
        // The free chance lasts until StoryData records it as used, and it lets an unforced ritual
        // pass without a high lookout.
        boolean freeChance = !story.freeRitualUsed();
        if (!forced && !freeChance && !highLookout(level, player)) return false;
        BlockPos center = forced ? forcedCenter(level, player) : surfaceCenter(level, player);
        // No spot was found, so the free chance stays unused; a first ritual started from a high
        // lookout also leaves it unused.
        if (center == null) return false;
        // The first ritual needs no high lookout; that chance is used up here.
        if (!forced && freeChance && !highLookout(level, player)) story.useFreeRitual();

        Ritual ritual = new Ritual(player.m_20148_(), center, forced);
        if (!ritual.spawn(level)) {
            ritual.cleanup(level, false);
            return false;
        }
        ACTIVE.put(level.m_46472_(), ritual);
        return true;
    }

    /**
     * A ritual cultist was hurt while the circle still held, so the ritual breaks up: cleanup
     * takes back everything it placed and, as nobody saw it, leaves no note. The player who
     * struck, if any, gets the broken ritual in the journal. A ritual already spotted runs on to
     * its chase, since photographed stays the only way on from the circle.
     */
    public static void interrupt(ServerLevel level, @Nullable Player by) {
        Ritual ritual = ACTIVE.get(level.m_46472_());
        if (ritual == null || ritual.state != CIRCLE) return;
        ritual.cleanup(level, false);
        ACTIVE.remove(level.m_46472_());
        if (by != null) NightJournal.note(by, NightJournal.RITUAL_BROKEN);
    }

    /**
     * Moves the ritual into its spotted phase if the player has it in frame.
     * Returns false if there is no ritual circle in view.
     */
    public static boolean photographed(ServerLevel level, net.minecraft.server.level.ServerPlayer player) {
        Ritual ritual = ACTIVE.get(level.m_46472_());
        // Only a ritual still in CIRCLE can be spotted, so later photos return false and callers
        // can tell that nothing happened.
        if (ritual == null || ritual.state != CIRCLE || !ritual.framed(level, player)) return false;
        ritual.spotted(level, player);
        return true;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per level tick, in the END phase and only for server levels.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        Ritual ritual = ACTIVE.get(level.m_46472_());
        if (ritual == null) return;
        // A true result means cleanup has already run inside tick, so only the map entry is
        // dropped and the barrier is skipped.
        if (ritual.tick(level)) {
            ACTIVE.remove(level.m_46472_());
            return;
        }
        // Until the chase starts, players are kept out of the circle.
        if (!ritual.chasing) barrier(level, ritual);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Looks up the ritual in the level the player leaves from; a logout by anyone other than
        // the ritual's player changes nothing.
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        Ritual ritual = ACTIVE.get(level.m_46472_());
        if (ritual != null && event.getEntity().m_20148_().equals(ritual.player)) {
            // The run never finished, so cleanup leaves no note.
            ritual.cleanup(level, false);
            ACTIVE.remove(level.m_46472_());
        }
    }

    /**
     * Returns the horizontal unit vector of where the player looks. When they look almost straight
     * up or down, the horizontal part has a squared length under 1.0e-3 and cannot be normalised,
     * so a vector built from the yaw alone is used instead.
     */
    private static Vec3 flatLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (flat.m_82556_() < 1.0e-3) {
            Vec3 yaw = Vec3.m_82498_(0, player.m_146908_());
            flat = new Vec3(yaw.f_82479_, 0, yaw.f_82481_);
        }
        return flat.m_82541_();
    }

    /**
     * True when the player is at least 8 blocks above the top motion-blocking, non-leaf block of
     * their own column, and the level's second check at their block also passes.
     */
    private static boolean highLookout(ServerLevel level, ServerPlayer player) {
        BlockPos ground = level.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.m_20183_());
        return player.m_20186_() - ground.m_123342_() >= 8 && level.m_45527_(player.m_20183_());
    }

    @Nullable
    private static BlockPos surfaceCenter(ServerLevel level, ServerPlayer player) {
        Vec3 look = flatLook(player);
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        Vec3 ahead = player.m_20182_().m_82549_(look.m_82490_(spawnDistance(level)));
        Vec3[] tries = {ahead, ahead.m_82549_(side.m_82490_(RING)), ahead.m_82549_(side.m_82490_(-RING))};
        for (Vec3 at : tries) {
            BlockPos pos = level.m_5452_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at));
            if (clear(level, pos) && grass(level, pos) && sees(level, pos, player)) {
                return pos;
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos forcedCenter(ServerLevel level, ServerPlayer player) {
        Vec3 look = flatLook(player);
        Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
        double start = spawnDistance(level);
        for (int ring = 0; ring <= 8; ring++) {
            double distance = Math.max(14.0, start - ring * 4.0);
            Vec3 ahead = player.m_20182_().m_82549_(look.m_82490_(distance));
            Vec3[] tries = ring == 0 ? new Vec3[] {ahead} : new Vec3[] {
                    ahead.m_82549_(side.m_82490_(ring * 2.0)), ahead.m_82549_(side.m_82490_(-ring * 2.0)),
                    player.m_20182_().m_82549_(look.m_82490_(distance + ring)),
            };
            for (Vec3 at : tries) {
                BlockPos pos = level.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at));
                if (clear(level, pos) && (grass(level, pos) || ring > 4)) return pos;
            }
        }
        return null;
    }

    /**
     * A spot is usable when it passes the level's border check, it and the block above are empty,
     * and the block below holds a sturdy top face.
     */
    private static boolean clear(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61937_(pos)
                && level.m_46859_(pos)
                && level.m_46859_(pos.m_7494_())
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    /**
     * Only the block beneath the spot is checked, because the circle stands on top of it.
     */
    private static boolean grass(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_);
    }

    /** Whether the player has a clear line of sight to the spot above the given position. */
    private static boolean sees(ServerLevel level, BlockPos pos, ServerPlayer player) {
        // Casts from one block above the spot's centre to the player's eyes, ignoring fluids.
        Vec3 from = Vec3.m_82512_(pos).m_82520_(0, 1, 0);
        BlockHitResult hit = level.m_45547_(new ClipContext(from, player.m_146892_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A hit still counts as seen when the first blocking block lies close to the player's own
        // block, so a block at their feet or beside them does not hide the circle.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().m_123331_(player.m_20183_()) < 4;
    }

    private static boolean lookingAt(ServerPlayer player, Vec3 at, double dot, double range) {
        Vec3 to = at.m_82546_(player.m_146892_());
        double d = to.m_82553_();
        // The 0.01 minimum guards the division. The result is true when the cosine between the
        // look vector and the direction to the point exceeds dot; 0.93 is roughly a 21-degree
        // cone.
        return d > 0.01 && d < range && to.m_82490_(1.0 / d).m_82526_(player.m_20252_(1)) > dot;
    }

    /** Plays a sound to every player in the level. */
    private static void everyone(ServerLevel level, SoundEvent sound, float volume) {
        for (ServerPlayer player : level.m_6907_()) {
            player.m_6330_(sound, SoundSource.HOSTILE, volume, 1);
        }
    }

    /** Stops one sound for every player in the level. */
    private static void silence(ServerLevel level, SoundEvent sound) {
        // A null source in the stop packet stops the sound in every category.
        ClientboundStopSoundPacket stop = new ClientboundStopSoundPacket(sound.m_11660_(), null);
        for (ServerPlayer player : level.m_6907_()) player.f_8906_.m_9829_(stop);
    }

    /**
     * Shows a wall of dust at the barrier's edge to nearby players and throws anyone
     * inside the barrier back out of it. Creative and spectator players are left alone.
     */
    private static void barrier(ServerLevel level, Ritual ritual) {
        // Centred on the middle of the fire block, and applied to every player in the level, not
        // only the ritual's player.
        Vec3 middle = ritual.middle();
        long now = level.m_46467_();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            // Players more than 16 blocks above or below the fire are ignored.
            if (Math.abs(player.m_20186_() - middle.f_82480_) > 16) continue;
            double dx = player.m_20185_() - middle.f_82479_;
            double dz = player.m_20189_() - middle.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist > BARRIER + 4) continue;
            // A player exactly on the centre gets an arbitrary +x direction, so the division below
            // stays defined.
            if (dist < 0.01) { dx = 1; dz = 0; dist = 1; }
            double nx = dx / dist, nz = dz / dist;
            // Every third tick, ten dust points are drawn on the 15-block circle within about
            // ±0.35 radians of the player's bearing. They span from half a block below the
            // player's feet to four blocks above, and are addressed to that player.
            if (now % 3 == 0) {
                double base = Math.atan2(nz, nx);
                for (int i = 0; i < 10; i++) {
                    double a = base + (level.f_46441_.m_188500_() - 0.5) * 0.7;
                    double y = player.m_20186_() - 0.5 + level.f_46441_.m_188500_() * 4.5;
                    level.m_8624_(player, WALL, false,
                            middle.f_82479_ + Math.cos(a) * BARRIER, y, middle.f_82481_ + Math.sin(a) * BARRIER,
                            1, 0, 0, 0, 0);
                }
            }
            if (dist >= BARRIER) continue;
            // A player deep inside, closer than 12.5 blocks, is moved to 15.6 blocks out along the
            // same bearing; for example, at dx = 3 and dz = 4 (dist 5) they land at 9.36, 12.48
            // from the middle. The surface height there is used only if it is within 6 blocks of
            // their current height; otherwise they keep their own height.
            if (dist < BARRIER - 2.5) {
                double tx = middle.f_82479_ + nx * (BARRIER + 0.6);
                double tz = middle.f_82481_ + nz * (BARRIER + 0.6);
                int ty = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        Mth.m_14107_(tx), Mth.m_14107_(tz));
                player.f_8906_.m_9774_(tx,
                        Math.abs(ty - player.m_20186_()) < 6 ? ty : player.m_20186_(), tz,
                        player.m_146908_(), player.m_146909_());
            }
            // Anyone inside the barrier, teleported or not, is also launched outward at 0.85
            // horizontally and 0.32 upward.
            player.m_20334_(nx * 0.85, 0.32, nz * 0.85);
            player.f_19864_ = true;
            // The impact sound and particle burst play at most once per 30 ticks per player, even
            // when a player is held against the edge every tick.
            if (now >= PUSHED.getOrDefault(player.m_20148_(), 0L)) {
                PUSHED.put(player.m_20148_(), now + 30);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.VOID_IMPACT.get(),
                        SoundSource.HOSTILE, 0.8f, 0.7f);
                level.m_8767_(ParticleTypes.f_123783_, player.m_20185_() - nx * 0.6, player.m_20186_() + 1.0,
                        player.m_20189_() - nz * 0.6, 30, 0.3, 0.8, 0.3, 0.02);
            }
        }
    }

    /**
     * Holds one ritual's placed blocks and spawned entities by UUID. Entities are looked up fresh
     * each tick, so unloaded or dead ones are simply skipped.
     */
    private static final class Ritual {
        private final UUID player;
        private final BlockPos center;
        private final boolean forced;
        /**
         * Every cultist UUID spawned for this ritual, in ring order; index i matches ringSpot(i).
         * A replacement tall cultist is appended at the end.
         */
        private final List<UUID> members = new ArrayList<>();
        /**
         * Maps each position changed by place to the state found there first. The linked map keeps
         * the restore order fixed.
         */
        private final java.util.Map<BlockPos, net.minecraft.world.level.block.state.BlockState> decorations =
                new java.util.LinkedHashMap<>();
        @Nullable private UUID tall;
        @Nullable private UUID sheep;
        /**
         * Set only when spawn put a fire into an empty centre, so cleanup never removes a block
         * that was already there.
         */
        private boolean placedFire;
        private int state = CIRCLE;
        /**
         * Counts ticks within the current stage; spotted and suspense reset it to 0.
         */
        private int ticks;
        /**
         * Counts down to the next chant restart; starting at 0 makes the very first tick sing.
         */
        private int songTicks;
        /**
         * Set when the ritual is spotted; a note can only drop for a ritual that was seen.
         */
        private boolean seen;
        /**
         * Set once the tall cultist is placed for the chase. From then on both barriers stop and
         * ensureTall spawns no replacement.
         */
        private boolean chasing;

        private Ritual(UUID player, BlockPos center, boolean forced) {
            this.player = player;
            this.center = center;
            this.forced = forced;
        }

        private Vec3 middle() {
            return Vec3.m_82539_(center);
        }

        /**
         * Spaces MEMBERS spots 40 degrees apart on a circle of radius RING around the centre
         * block's middle; for example, i = 0 gives centre x + 5.5 and z + 0.5.
         */
        private Vec3 ringSpot(int i) {
            double angle = Math.PI * 2.0 * i / MEMBERS;
            return new Vec3(center.m_123341_() + 0.5 + Math.cos(angle) * RING, center.m_123342_(),
                    center.m_123343_() + 0.5 + Math.sin(angle) * RING);
        }

        /**
         * Fills the ring, and the last index becomes the tall cultist. A cultist that fails to
         * create is skipped, and the ritual is accepted only if at least five exist. Each
         * cultist's yaw is its spot angle in degrees plus 90, which under the face convention
         * points it at the centre.
         */
        private boolean spawn(ServerLevel level) {
            if (level.m_8055_(center).m_60795_()) {
                level.m_7731_(center, Blocks.f_50683_.m_49966_(), 3);
                placedFire = true;
            }
            decorate(level);
            Vec3 middle = middle();
            for (int i = 0; i < MEMBERS; i++) {
                Vec3 spot = ringSpot(i);
                CultistEntity cultist = ModEntities.CULTIST.get().m_20615_(level);
                if (cultist == null) continue;
                double angle = Math.PI * 2.0 * i / MEMBERS;
                cultist.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_,
                        (float) (angle * 57.2957763671875) + 90, 0);
                cultist.m_20242_(true);
                cultist.m_21530_();
                boolean tall = i == MEMBERS - 1;
                cultist.setElder(tall);
                cultist.setBig(tall);
                cultist.setTorch(true);
                level.m_7967_(cultist);
                cultist.setDriven(true);
                cultist.setPhase(5);
                members.add(cultist.m_20148_());
                if (tall) this.tall = cultist.m_20148_();
            }
            Sheep offering = EntityType.f_20520_.m_20615_(level);
            if (offering != null) {
                // The sheep floats 2 blocks above the centre block, and holdSheep puts it back
                // there every tick.
                offering.m_7678_(middle.f_82479_, center.m_123342_() + 2.0, middle.f_82481_, 0, 0);
                offering.m_20242_(true);
                offering.m_21557_(true);            // levitated: nothing of it moves
                offering.m_20225_(true);
                offering.m_20331_(true);
                offering.m_21530_();
                level.m_7967_(offering);
                sheep = offering.m_20148_();
            }
            songTicks = 0;                         // the chant starts on the first tick
            return members.size() >= 5;
        }

        /// A ragged ring of short log pillars with some leaves around the circle.
        private void decorate(ServerLevel level) {
            // Builds ten pillars at 36-degree steps, with odd ones shifted by 0.18 radians, at
            // radii that cycle 8.5, 10.5, 12.5 by i % 3. Height is 4 when i % 4 == 0, 3 for odd i,
            // and 2 for i = 2 and 6. Even pillars get two extra blocks 1 and 2 steps toward the
            // direction of angle plus 90 degrees, and every third pillar gets a top block.
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI * 2.0 * i / 10.0 + (i % 2) * 0.18;
                double radius = 8.5 + (i % 3) * 2.0;
                BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        BlockPos.m_274561_(center.m_123341_() + 0.5 + Math.cos(angle) * radius,
                                center.m_123342_(), center.m_123343_() + 0.5 + Math.sin(angle) * radius));
                // A pillar whose ground spot has no room is skipped entirely.
                if (!clear(level, ground)) continue;
                var log = (i % 2 == 0 ? Blocks.f_50009_ : Blocks.f_50004_).m_49966_();
                int height = (i % 4 == 0) ? 4 : 2 + (i % 2);
                for (int h = 0; h < height; h++) {
                    place(level, ground.m_6630_(h), log);
                }
                if (i % 2 == 0) {
                    Direction along = Direction.m_122364_(angle * 57.2957763671875 + 90);
                    place(level, ground.m_121945_(along), Blocks.f_50010_.m_49966_());
                    place(level, ground.m_5484_(along, 2), Blocks.f_49999_.m_49966_());
                }
                if (i % 3 == 0) {
                    place(level, ground.m_6630_(height),
                            Blocks.f_50050_.m_49966_());
                }
            }
        }

        /**
         * Changes only empty positions inside the border, so existing blocks are never replaced;
         * positions under the 36 threshold from the centre are skipped for every pillar block and
         * extra.
         */
        private void place(ServerLevel level, BlockPos pos,
                net.minecraft.world.level.block.state.BlockState state) {
            if (!level.m_6857_().m_61937_(pos) || !level.m_46859_(pos)) return;
            if (pos.m_123331_(center) < 36) return; // keep clear of the cultist ring
            // The first recorded state is kept, so a position placed twice still restores to what
            // was there before the ritual.
            decorations.putIfAbsent(pos.m_7949_(), level.m_8055_(pos));
            level.m_7731_(pos, state, 3);
        }

        /** Returns true when the ritual is over. */
        private boolean tick(ServerLevel level) {
            // The player is looked up by UUID each tick. If they are offline or in another level,
            // the ritual ends without a note.
            ServerPlayer target = level.m_7654_().m_6846_().m_11259_(player);
            if (target == null || target.m_9236_() != level) {
                cleanup(level, false);
                return true;
            }
            if (state == CIRCLE && !forced && !GhostPigEntity.isNight(level)) {
                // An unforced ritual that was never seen ends at daybreak.
                cleanup(level, false);
                return true;
            }
            ticks++;
            songTicks--;
            // songTicks goes from 0 to -1 on the first tick, so sing runs at once and then again
            // every SONG_LENGTH ticks while in CIRCLE.
            if (state == CIRCLE && songTicks <= 0) sing(level);
            holdSheep(level);
            // Until the chase, the ritual's player is kept within LEASH of the fire while the
            // level-wide barrier keeps everyone outside BARRIER. A circle found 48 blocks ahead
            // therefore pulls its player to 32 blocks on the first tick.
            if (!chasing && !target.m_7500_() && !target.m_5833_()) barrier(target);
            // Ring positions are enforced only before suspense; after that, scatter's runners move
            // freely.
            if (state == CIRCLE || state == SPOTTED) holdCircle(level);
            CultistEntity tall = tall(level);
            if (state == CIRCLE) {
                // The cultists cycle through their chant phases, all looking at the fire.
                int beat = ticks % 900;
                // The first 100 ticks use phase 5, then a 900-tick cycle runs: phase 2 for beats
                // 0–359, 3 for 360–719 and 1 for 720–899. For example, ticks = 1000 gives beat 100
                // and phase 2.
                int phase = ticks < 100 ? 5 : beat < 360 ? 2 : beat < 720 ? 3 : 1;
                Vec3 fire = middle().m_82520_(0, 1, 0);
                for (CultistEntity cultist : living(level)) {
                    cultist.setPhase(phase);
                    cultist.m_21563_().m_24946_(fire.f_82479_, fire.f_82480_, fire.f_82481_);
                }
                return false; // they hold the circle until someone looks its way
            }
            if (state == SPOTTED) {
                // Every member watches the player; the tall one keeps the heading it gets from
                // walking.
                for (CultistEntity cultist : living(level)) {
                    cultist.m_21563_().m_24960_(target, 30, 30);
                    if (cultist == tall) continue;
                    face(cultist, target.m_20182_());
                }
                // For the first 160 ticks after the ritual is spotted, the tall cultist is freed
                // again every tick and sent on a path to the player at speed 0.75.
                if (ticks <= WALK_TICKS) {
                    // The tall cultist walks toward the player while the ring stares.
                    if (tall != null) {
                        tall.setBig(true);
                        tall.m_20242_(false);
                        tall.f_19794_ = false;
                        tall.m_6842_(false);
                        tall.setPhase(0);
                        tall.m_21573_().m_5624_(target, 0.75);
                        tall.m_21563_().m_24960_(target, 30, 30);
                    }
                    return false;
                }
                // On tick 161, suspense runs once and switches the state, so this branch is not
                // entered again.
                suspense(level);
                return false;
            }
            // After suspense, the tall cultist is kept stopped, weightless and without physics for
            // 800 ticks. From tick 800, ensureTall supplies it and spawns a replacement if it was
            // lost.
            tall = ticks >= RETURN_TICKS ? ensureTall(level, target) : tall;
            if (ticks < RETURN_TICKS) {
                if (tall != null) {
                    tall.m_6842_(true);
                    tall.f_19794_ = true;
                    tall.m_20242_(true);
                    tall.m_21573_().m_26573_();
                    tall.m_20256_(Vec3.f_82478_);
                }
                return false;
            }
            // Chase start, run once: the tall cultist is placed 18 blocks from the player on the
            // line back toward the fire. For example, a player 30 blocks east of the fire gets it
            // 12 blocks east of the fire. If the player stands on the fire's column, their look
            // direction is used instead.
            if (!chasing && tall != null) {
                chasing = true;
                Vec3 from = target.m_20182_().m_82546_(middle());
                Vec3 flat = new Vec3(from.f_82479_, 0, from.f_82481_);
                Vec3 dir = flat.m_82556_() < 1.0e-3 ? flatLook(target) : flat.m_82541_();
                Vec3 at = target.m_20182_().m_82546_(dir.m_82490_(18));
                BlockPos ground = level.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at));
                tall.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5,
                        target.m_146908_(), 0);
                tall.m_6842_(false);
                tall.f_19794_ = false;
                tall.m_20242_(false);
                tall.setBig(true);
                tall.setTorch(true);
                tall.setAngry(true);
                tall.setPhase(0);
                tall.m_274367_(1.5f);
                // The chase sound goes to every player, and silence stops it when the chase ends.
                everyone(level, ModSounds.RITUAL_CHASE.get(), 1f);
                ModNetworking.sendScare(target, 2, 400);
            }
            // On each chase tick until CHASE_END, it adds a small direct push on top of pathing,
            // breaks blocks every fourth tick and jumps when needed. It slashes for 2 damage every
            // 20 ticks when within 1.5 blocks (squared distance under 2.25).
            if (ticks < CHASE_END && tall != null && target.m_6084_()) {
                tall.m_274367_(1.5f);
                Vec3 to = target.m_20182_().m_82546_(tall.m_20182_());
                Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
                if (flat.m_82556_() > 1.0e-3) {
                    Vec3 push = flat.m_82541_();
                    tall.m_20256_(tall.m_20184_()
                            .m_82520_(push.f_82479_ * PUSH, 0, push.f_82481_ * PUSH));
                }
                tall.m_21573_().m_5624_(target, CHASE_SPEED);
                tall.m_21563_().m_24960_(target, 30, 30);
                breakWay(level, tall, target);
                climb(tall, target);
                if (tall.m_20280_(target) < 2.25 && ticks % 20 == 0) {
                    tall.playAction("slash");
                    target.m_6469_(tall.m_269291_().m_269333_(tall), CHASE_DAMAGE);
                }
                return false;
            }
            if (ticks < CHASE_END && tall != null && target.m_6084_()) {
                return false;
            }
            // Reached when chase time runs out, the target dies or no tall cultist is available.
            // This is the only path that allows a note to drop.
            cleanup(level, true);
            return true;
        }

        /** Restarts the chant at the fire. */
        private void sing(ServerLevel level) {
            // Resetting the countdown first means tick calls this again only after SONG_LENGTH
            // more ticks.
            songTicks = SONG_LENGTH;
            Vec3 at = middle();
            level.m_6263_(null, at.f_82479_, at.f_82480_ + 1, at.f_82481_,
                    ModSounds.CHANT.get(),
                    SoundSource.RECORDS, 1.4f, 1.0f);
        }

        /// Inside the leash a player walks where they like; past it they are
        /// carried back to its edge.
        private void barrier(ServerPlayer player) {
            // Only horizontal distance is measured, and anything under 32 returns early. For
            // example, a player 40 blocks east is set 32 blocks east at their own height and given
            // 0.18 inward velocity.
            Vec3 middle = Vec3.m_82512_(center);
            Vec3 out = new Vec3(player.m_20185_() - middle.f_82479_, 0, player.m_20189_() - middle.f_82481_);
            double distance = out.m_82553_();
            if (distance <= 0.001 || distance < LEASH) return;
            Vec3 dir = out.m_82541_();
            player.m_6021_(middle.f_82479_ + dir.f_82479_ * LEASH, player.m_20186_(),
                    middle.f_82481_ + dir.f_82481_ * LEASH);
            player.m_20256_(dir.m_82490_(-0.18));
            player.f_19864_ = true;
        }

        /**
         * Pins the live sheep 2 blocks above the centre every tick with zero velocity. Once
         * killSheep clears the UUID, this does nothing.
         */
        private void holdSheep(ServerLevel level) {
            Entity held = sheep == null ? null : level.m_8791_(sheep);
            if (held == null || !held.m_6084_()) return;
            held.m_6034_(center.m_123341_() + 0.5, center.m_123342_() + 2.0, center.m_123343_() + 0.5);
            held.m_20256_(Vec3.f_82478_);
        }

        /**
         * In CIRCLE the pinned cultists are also turned to the centre every tick; in SPOTTED, tick
         * turns them toward the player instead.
         */
        private void holdCircle(ServerLevel level) {
            // Pins the ring cultists to their spots; once spotted, the tall one is let go.
            CultistEntity tall = state == SPOTTED ? tall(level) : null;
            for (int i = 0; i < members.size(); i++) {
                Entity entity = level.m_8791_(members.get(i));
                if (!(entity instanceof CultistEntity cultist) || !cultist.m_6084_()
                        || cultist == tall) continue;
                Vec3 spot = ringSpot(i);
                cultist.m_20242_(true);
                cultist.m_6034_(spot.f_82479_, center.m_123342_(), spot.f_82481_);
                cultist.m_20256_(Vec3.f_82478_);
                cultist.m_21573_().m_26573_();
                if (state == CIRCLE) face(cultist, middle());
            }
        }

        /** A player frames the ritual when they face the fire, the sheep or a cultist. */
        private boolean framed(ServerLevel level, ServerPlayer player) {
            // There are three ways in: facing the point one block above the fire within a cosine
            // of 0.97 (about 14 degrees) with a clear line of sight, facing the sheep's body
            // within 0.93, or facing any living cultist's eyes within 0.93. The last two need no
            // line of sight, and a player beyond 120 blocks of the fire never counts.
            Vec3 fire = Vec3.m_82512_(center).m_82520_(0, 1, 0);
            if (player.m_20238_(fire) > 120 * 120) return false;
            Vec3 to = fire.m_82546_(player.m_146892_());
            if (to.m_82556_() >= 1.0e-3 && to.m_82541_().m_82526_(player.m_20252_(1).m_82541_()) >= 0.97
                    && RitualEvents.sees(level, center, player)) return true;
            Entity held = sheep == null ? null : level.m_8791_(sheep);
            if (held != null && RitualEvents.lookingAt(player, held.m_20182_().m_82520_(0, 0.6, 0), 0.93, 120)) return true;
            for (CultistEntity cultist : living(level)) {
                if (RitualEvents.lookingAt(player, cultist.m_146892_(), 0.93, 120)) return true;
            }
            return false;
        }

        /**
         * The guard makes this run once. The tall cultist stands up and plays notice, the rest
         * freeze on phase 4 and play notice, and every member turns to the photographer. Resetting
         * ticks to 0 starts tick's WALK_TICKS window.
         */
        private void spotted(ServerLevel level, ServerPlayer player) {
            if (state != CIRCLE) return;
            seen = true;
            CultistEntity tall = tall(level);
            if (tall != null) {
                tall.setBig(true);
                tall.m_20242_(false);
                tall.f_19794_ = false;
                tall.m_274367_(1.5f);
                tall.setPhase(0);
                tall.playAction("notice");
            }
            // The chant stops the moment the ritual is seen.
            silence(level, ModSounds.CHANT.get());
            flash(level, player);
            for (CultistEntity cultist : living(level)) {
                if (cultist != tall) {
                    cultist.setPhase(4);
                    cultist.m_20256_(Vec3.f_82478_);
                    cultist.m_21573_().m_26573_();
                    cultist.playAction("notice");
                }
                cultist.m_21563_().m_24960_(player, 180, 180);
                face(cultist, player.m_20182_());
            }
            state = SPOTTED;
            ticks = 0;
            everyone(level, ModSounds.RITUAL_SPOTTED.get(), 1f);
            NightJournal.note(player, 6);
        }

        /** Flashes the player's screen and draws a trail of flames from their eyes to the fire. */
        private void flash(ServerLevel level, ServerPlayer player) {
            ModNetworking.sendScare(player, 4, 8);
            ModNetworking.sendScare(player, 2, 400);
            Vec3 eye = player.m_146892_();
            Vec3 fire = Vec3.m_82512_(center).m_82520_(0, 1.25, 0);
            level.m_8767_(ParticleTypes.f_123747_, fire.f_82479_, fire.f_82480_, fire.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123747_, fire.f_82479_, fire.f_82480_, fire.f_82481_, 3, 3.5, 1.8, 3.5, 0);
            level.m_8767_(ParticleTypes.f_123810_, fire.f_82479_, fire.f_82480_, fire.f_82481_, 90, 5.5, 2.5, 5.5, 0.08);
            // Twelve evenly spaced points run from 1/12 of the way to the whole way, so the last
            // one sits at the fire itself.
            for (int i = 1; i <= 12; i++) {
                Vec3 at = eye.m_165921_(fire, i / 12.0);
                level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_,
                        5, 0.08, 0.08, 0.08, 0);
            }
        }

        /**
         * Runs once, when the walk window ends. It removes the sheep, sends the ring running and
         * takes the tall cultist out of play where it stands, until tick brings it back after
         * RETURN_TICKS.
         */
        private void suspense(ServerLevel level) {
            killSheep(level);
            scatter(level);
            CultistEntity tall = tall(level);
            if (tall != null) {
                tall.m_21573_().m_26573_();
                tall.m_6842_(true);
                tall.f_19794_ = true;
                tall.m_20242_(true);
                tall.m_20256_(Vec3.f_82478_);
                level.m_8767_(ParticleTypes.f_123755_, tall.m_20185_(), tall.m_20186_() + 1.5, tall.m_20189_(),
                        40, 0.4, 1.0, 0.4, 0.02);
            }
            state = SUSPENSE;
            ticks = 0;
        }

        /**
         * Only a living sheep gets the squish and gore; the UUID is cleared either way, so later
         * lookups skip it.
         */
        private void killSheep(ServerLevel level) {
            Entity held = sheep == null ? null : level.m_8791_(sheep);
            if (held instanceof Sheep victim && victim.m_6084_()) {
                level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                        ModSounds.SQUISH.get(),
                        SoundSource.HOSTILE, 1.4f, 0.8f);
                Gore.burst(level, victim.m_20182_().m_82520_(0, 0.5, 0), 3);
                Gore.remains(level, victim);
                victim.m_146870_();
            }
            sheep = null;
        }

        /** Sends up to eight ring cultists running away from the fire. */
        private void scatter(ServerLevel level) {
            // Each runner heads 24 blocks straight out from the fire along its own bearing, and a
            // cultist on the centre's column heads +x. The cap of 8 matches the nine-member ring
            // minus the tall one.
            Vec3 middle = Vec3.m_82512_(center);
            int sent = 0;
            for (CultistEntity cultist : living(level)) {
                if (sent >= 8 || cultist.m_20148_().equals(tall)) continue;
                sent++;
                Vec3 out = cultist.m_20182_().m_82546_(middle);
                Vec3 flat = new Vec3(out.f_82479_, 0, out.f_82481_);
                Vec3 away = flat.m_82556_() < 1.0e-3 ? new Vec3(1, 0, 0) : flat.m_82541_();
                Vec3 spot = cultist.m_20182_().m_82549_(away.m_82490_(24));
                cultist.m_20242_(false);
                cultist.setPhase(0);
                cultist.setAngry(true);
                cultist.runTo(spot);
            }
        }

        /** Breaks up to four blocks in front of the tall cultist on its way to the player. */
        private void breakWay(ServerLevel level, CultistEntity tall, ServerPlayer player) {
            // Runs every fourth tick and scans 2 steps ahead by 3 heights, six cells in all. It
            // breaks, with drops, anything no harder than the reference block measured at the
            // cultist's position. Air, blocks with fluid, unbreakable blocks, the two listed
            // blocks (one of them the centre fire's block) and blocks with block entities are left
            // alone.
            if (ticks % 4 != 0) return;
            Vec3 to = player.m_20182_().m_82546_(tall.m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            Vec3 dir = flat.m_82556_() < 1.0e-3 ? tall.m_20154_() : flat;
            dir = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
            float limit = Blocks.f_152550_.m_49966_().m_60800_(level, tall.m_20183_());
            int broken = 0;
            for (int ahead = 1; ahead <= 2 && broken < 4; ahead++) {
                for (int up = 0; up <= 2 && broken < 4; up++) {
                    BlockPos pos = BlockPos.m_274561_(tall.m_20185_() + dir.f_82479_ * ahead,
                            tall.m_20186_() + up, tall.m_20189_() + dir.f_82481_ * ahead);
                    var state = level.m_8055_(pos);
                    float hardness = state.m_60800_(level, pos);
                    if (state.m_60795_() || !state.m_60819_().m_76178_() || hardness < 0 || hardness > limit
                            || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50683_)
                            || state.m_155947_()) continue;
                    level.m_46953_(pos, true, tall);
                    broken++;
                }
            }
        }

        /** Jumps when the player is above it or it runs into a wall. */
        private void climb(CultistEntity tall, ServerPlayer player) {
            // Works only from the ground. A jump is forced when the player is more than 1.2 blocks
            // higher and within 14 blocks (squared distance under 196), or when the cultist has
            // hit a wall. Upward speed becomes at least 0.46.
            if (!tall.m_20096_()) return;
            boolean above = player.m_20186_() - tall.m_20186_() > 1.2 && tall.m_20280_(player) < 14 * 14;
            if (above || tall.f_19862_) {
                Vec3 motion = tall.m_20184_();
                tall.m_20334_(motion.f_82479_, Math.max(0.46, motion.f_82480_), motion.f_82481_);
                tall.f_19812_ = true;
            }
        }

        @Nullable
        private CultistEntity tall(ServerLevel level) {
            // Returns null when no tall UUID is recorded, the entity is not loaded as a cultist,
            // or it is dead.
            if (tall == null || !(level.m_8791_(tall) instanceof CultistEntity found) || !found.m_6084_()) {
                return null;
            }
            return found;
        }

        /**
         * Returns the tall cultist. If it is gone before the chase has started, a new
         * one is spawned behind the player; once the chase has started, none is.
         */
        @Nullable
        private CultistEntity ensureTall(ServerLevel level, ServerPlayer player) {
            // The replacement stands on the surface 18 blocks behind the player's horizontal look,
            // and it is added to members so cleanup removes it.
            CultistEntity found = tall(level);
            if (found != null) return found;
            if (chasing) return null;
            CultistEntity cultist = ModEntities.CULTIST.get().m_20615_(level);
            if (cultist == null) return null;
            Vec3 at = player.m_20182_().m_82546_(flatLook(player).m_82490_(18));
            BlockPos ground = level.m_5452_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at));
            cultist.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5,
                    player.m_146908_(), 0);
            cultist.setElder(true);
            cultist.setBig(true);
            cultist.m_21530_();
            level.m_7967_(cultist);
            cultist.setDriven(true);
            tall = cultist.m_20148_();
            members.add(cultist.m_20148_());
            return cultist;
        }

        private static void face(CultistEntity cultist, Vec3 at) {
            // Turns the direction to the target into a yaw: atan2 in degrees minus 90. For
            // example, a target due +z gives atan2 = 90 and yaw 0. Body and head rotations get the
            // same value.
            float yaw = (float) (Mth.m_14136_(at.f_82481_ - cultist.m_20189_(), at.f_82479_ - cultist.m_20185_())
                    * 57.2957763671875) - 90;
            cultist.m_146922_(yaw);
            cultist.f_20883_ = yaw;
            cultist.f_20885_ = yaw;
        }

        /**
         * Always stops the chant, and the chase once it has begun, and removes every member and the
         * sheep that can still be found.
         * Each decorated position goes back to its recorded state, and the fire is removed only if
         * this ritual placed it and it is still there.
         */
        private void cleanup(ServerLevel level, boolean leavePage) {
            silence(level, ModSounds.CHANT.get());
            if (chasing) silence(level, ModSounds.RITUAL_CHASE.get());
            for (UUID id : members) {
                Entity entity = level.m_8791_(id);
                if (entity != null) entity.m_146870_();
            }
            Entity held = sheep == null ? null : level.m_8791_(sheep);
            if (held != null) held.m_146870_();
            for (var placed : decorations.entrySet()) {
                if (placed.getValue().m_60795_()) level.m_7471_(placed.getKey(), false);
                else level.m_7731_(placed.getKey(), placed.getValue(), 3);
            }
            decorations.clear();
            if (placedFire && level.m_8055_(center).m_60713_(Blocks.f_50683_)) {
                level.m_7471_(center, false);
            }
            // Half the time, a ritual that was seen leaves an old note behind.
            if (leavePage && seen && GhostPigConfig.NOTES.get()
                    && level.f_46441_.m_188503_(2) == 0) {
                Vec3 at = middle();
                ItemStack page = new ItemStack(ModItems.OLD_NOTE.get());
                // The note is written with a value from 11 to 16 inclusive.
                OldNoteItem.write(page, 11 + level.f_46441_.m_188503_(6));
                ItemEntity dropped = new ItemEntity(level,
                        at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, page, 0, 0, 0);
                dropped.m_149678_();
                level.m_7967_(dropped);
            }
        }

        /**
         * Builds a fresh list of members that are loaded and alive, so callers can iterate it even
         * if members changes.
         */
        private List<CultistEntity> living(ServerLevel level) {
            List<CultistEntity> out = new ArrayList<>();
            for (UUID id : members) {
                if (level.m_8791_(id) instanceof CultistEntity cultist && cultist.m_6084_()) out.add(cultist);
            }
            return out;
        }
    }
}
