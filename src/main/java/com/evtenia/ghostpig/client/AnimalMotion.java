/*
 * Four client-bus handlers work together through static state. On every tenth client tick, tick()
 * refills THREATS with the positions of frightening entities near the player. On every frame,
 * before() reads THREATS for each listed animal, pushes one pose matrix and one Undo, and adds
 * temporary head yaw and pitch offsets. after() pops that Undo and the pose when the top entry
 * belongs to the same entity, and frame() reverts any Undo still left at the start of the next
 * render tick.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.CultistEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Purely visual extra motion for common animals. Nothing is moved: directly
 * before an animal is rendered, its head yaw and pitch are displaced and its
 * model is transformed, and everything is reverted afterwards.
 *
 * <ul>
 *   <li>wandering look — slowly drifting yaw/pitch glances, strongest
 *       when the animal stands still; chickens bob and peck, pigs
 *       sometimes sniff;</li>
 *   <li>fear — frightening entities within 48 blocks of the player are
 *       threat points, rescanned every 10 ticks. The nearest one's weight
 *       is derived from its distance, turns the head toward it and lowers
 *       the head;</li>
 *   <li>body feel — a slow breathing swell, a walk bob, a walk-cycle
 *       waddle synced to limb swing, a trembling crouch when afraid and a
 *       startle jerk when the animal takes a hit.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = GhostPigMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AnimalMotion {

    /**
     * Only these entity types get the extra motion; any other entity returns from before() without
     * pushing a pose or an Undo.
     */
    private static final Set<EntityType<?>> ANIMALS = Set.of(
            EntityType.f_20510_, EntityType.f_20557_,
            EntityType.f_20520_, EntityType.f_20555_,
            EntityType.f_20504_);

    /** Scan radius for frightening entities. */
    private static final double FEAR_RANGE = 48.0;

    /** Frightening entities seen by the last scan (threat points the fear look blends toward). */
    private static final List<Vec3> THREATS = new ArrayList<>();

    /** Yaw/pitch deltas awaiting removal after each animal's render. */
    private static final Deque<Undo> UNDO = new ArrayDeque<>();

    /**
     * Records the deltas added to one entity, keyed by its id, so restore() can subtract exactly
     * the same amounts later.
     */
    private record Undo(int id, float yaw, float pitch) {
    }

    private AnimalMotion() {
    }

    private static boolean enabled() {
        return GhostPigConfig.ANIMAL_ANIMATIONS.get();
    }

    // ---- stale undo cleanup ----

    @SubscribeEvent
    public static void frame(final TickEvent.RenderTickEvent event) {
        final Minecraft mc = Minecraft.m_91087_();

        // Deltas not consumed by a render post are reverted at the start
        // of the next frame, so the rotations never accumulate.
        while (event.phase == TickEvent.Phase.START && !UNDO.isEmpty()) {
            final Undo stale = UNDO.pop();
            // The entity is looked up again by id because the Undo holds no reference to it; if
            // the entity has left the level, the delta is simply dropped.
            if (mc.f_91073_ != null && mc.f_91073_.m_6815_(stale.id()) instanceof final LivingEntity animal) {
                restore(animal, stale);
            }
        }
    }

    // ---- fear scan ----

    @SubscribeEvent
    public static void tick(final TickEvent.ClientTickEvent event) {
        final Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()
                || mc.f_91074_.f_19797_ % 10 != 0) {
            return;
        }

        // The list is cleared before the config check so that turning the option off removes old
        // threat points. The early returns above keep the previous list, for example while the
        // game is paused.
        THREATS.clear();
        if (!enabled()) {
            return;
        }

        final LocalPlayer player = mc.f_91074_;
        final AABB area = player.m_20191_().m_82400_(FEAR_RANGE);
        for (final Entity entity : mc.f_91073_.m_6249_(player, area, AnimalMotion::frightening)) {
            THREATS.add(entity.m_20182_());
        }
    }

    /** Entities that frighten every animal around them. */
    private static boolean frightening(final Entity entity) {
        // A GhostPigEntity frightens only while it is not disguised; the other three types
        // frighten whenever m_6084_() holds.
        if (entity instanceof final GhostPigEntity pig) {
            return !pig.isDisguised() && pig.m_6084_();
        }
        return (entity instanceof ShapeshifterEntity
                || entity instanceof WeirdAnimalEntity
                || entity instanceof CultistEntity) && entity.m_6084_();
    }

    /**
     * Fear weight in [0, 1] from the nearest threat, recomputed every frame;
     * stores that threat in nearest[0].
     */
    private static float fear(final LivingEntity animal, final Vec3[] nearest) {
        float best = 0.0F;
        for (final Vec3 threat : THREATS) {
            final double distance = threat.m_82554_(animal.m_20182_());
            // Urge falls linearly from 1 at 4 blocks to 0 at 26 blocks. At 15 blocks it is 1 -
            // 11/22 = 0.5, so threats between 26 and 48 blocks are scanned but add no fear. Only a
            // strictly larger urge replaces nearest[0], so a positive result always comes with a
            // threat set.
            final float urge = (float) Mth.m_14008_(1.0 - (distance - 4.0) / 22.0, 0.0, 1.0);
            if (urge > best) {
                best = urge;
                nearest[0] = threat;
            }
        }
        return best;
    }

    private static float hash(final int seed) {
        final float v = Mth.m_14031_(seed * 12.9898F) * 43758.547F;
        return Mth.m_14187_(v);
    }

    /** Smooth quasi-random signal in [-1, 1] around a per-animal phase. */
    private static float wander(final float time, final int seed, final float speed) {
        final float phase = hash(seed) * 100.0F;
        // The weights 0.6 and 0.4 sum to 1, which keeps the result within [-1, 1]. The second term
        // runs 2.31 times faster and has its own phase.
        return 0.6F * Mth.m_14031_(time * speed + phase)
                + 0.4F * Mth.m_14031_(time * speed * 2.31F + phase * 1.7F);
    }

    // ---- render transform ----

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void before(final RenderLivingEvent.Pre<?, ?> event) {
        final LivingEntity animal = event.getEntity();
        final EntityType<?> type = animal.m_6095_();
        if (!ANIMALS.contains(type) || !enabled()) {
            return;
        }

        final float pt = event.getPartialTick();
        final float time = animal.f_19797_ + pt;
        final int seed = animal.m_19879_();

        final float walk = Math.min(animal.f_267362_.m_267711_(pt), 1.0F);
        final float walkPos = animal.f_267362_.m_267590_(pt);
        final float body = Mth.m_14189_(pt, animal.f_20884_, animal.f_20883_);
        final float height = animal.m_20206_();

        // Dying animals show no fear.
        final Vec3[] nearest = new Vec3[1];
        final float fear = animal.m_21224_() ? 0.0F : fear(animal, nearest);

        final boolean chicken = type == EntityType.f_20555_;
        final PoseStack pose = event.getPoseStack();
        // The pose is pushed unconditionally, even for a dying animal, because after() always pops
        // one level when it finds this animal's Undo.
        pose.m_85836_();
        if (!animal.m_21224_()) {
            // ---- body feel (skipped for the death animation) ----

            // Breathing: a smooth slow swell, faster when alarmed.
            final float breathRate = 0.11F + walk * 0.12F + fear * 0.35F;
            final float breath = Mth.m_14031_(time * breathRate + hash(seed) * 6.0F);
            final float breathAmount = (chicken ? 0.022F : 0.014F) * breath;
            final float waddle = Mth.m_14031_(walkPos * 0.6662F) * 2.6F * walk;
            final float walkBob = Math.abs(Mth.m_14089_(walkPos * 0.6662F)) * 0.035F * walk;

            // Startle: a quick sideways jerk right after the animal takes a hit.
            final float startle = animal.f_20916_ > 0
                    ? (animal.f_20916_ - pt) / Math.max(animal.f_20917_, 1)
                    : 0.0F;
            // Fear posture: crouch low and tremble.
            final float tremble = fear * fear;
            // Squaring means a fear of 0.5 trembles at only a quarter strength. The hash input
            // changes three times per tick, so the jitter jumps in steps rather than gliding, and
            // the two axes use different seeds so they move independently.
            final float trembleX = tremble * (hash((int) (time * 3.0F) + seed) - 0.5F) * 0.035F;
            final float trembleZ = tremble * (hash((int) (time * 3.0F) + seed * 7) - 0.5F) * 0.035F;

            pose.m_252880_(trembleX, walkBob - fear * 0.04F, trembleZ);
            // This line and the following ones form a sandwich. The model moves up to half its
            // height and turns into the body's own frame, then roll, pitch and scale are applied,
            // and finally the turn and the move are undone. As a result the effects pivot at the
            // body centre and follow its facing.
            pose.m_252880_(0.0F, height * 0.5F, 0.0F);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - body));
            // Startle is about 1 right after a hit and falls to 0 as f_20916_ runs down. For
            // example, with f_20917_ = 10, f_20916_ = 5 and partial tick 0, startle is 0.5, which
            // gives a 3 degree roll and a 2.5 degree pitch. Math.max prevents division by zero,
            // and the parity of the seed decides which way each animal rolls.
            pose.m_252781_(Axis.f_252403_.m_252977_(waddle + startle * 6.0F * (seed % 2 == 0 ? 1.0F : -1.0F)));
            pose.m_252781_(Axis.f_252529_.m_252977_(-startle * 5.0F));
            pose.m_85841_(1.0F + breathAmount, 1.0F + breathAmount * 0.6F, 1.0F + breathAmount * 0.4F);
            pose.m_252781_(Axis.f_252436_.m_252977_(body - 180.0F));
            pose.m_252880_(0.0F, -height * 0.5F, 0.0F);
        }

        // ---- wandering look ----

        float look = 0.0F;
        float tilt = 0.0F;
        if (!animal.m_21224_()) {
            final float idleFactor = 1.0F - walk;
            // Slow drifting glances, strongest when standing still.
            look += wander(time, seed, 0.021F) * 14.0F * idleFactor;
            tilt += wander(time, seed * 3, 0.017F) * 6.0F * idleFactor;

            if (chicken) {
                tilt += Mth.m_14031_(walkPos * 1.3F) * 14.0F * walk;
                // One hash per 30-tick window decides whether a burst of pecking happens. When the
                // hash is above 0.8 and walk is under 0.1, the argument sweeps 0 to 6π across the
                // window. Math.max keeps only the positive part, so the head dips several times
                // and never lifts.
                final float peck = hash((int) (time / 30.0F) + seed);
                if (peck > 0.8F && walk < 0.1F) {
                    tilt += Math.max(0.0F, Mth.m_14031_(time % 30.0F / 30.0F * 3.1415927F * 6.0F)) * 22.0F;
                }
            } else if (type == EntityType.f_20510_) {
                // Sniffing: a quick nodding now and then.
                final float sniff = hash((int) (time / 40.0F) + seed * 5);
                if (sniff > 0.65F) {
                    tilt += Mth.m_14031_(time * 2.4F) * 3.5F;
                }
            }

            // Turn the glance toward the nearest threat, weighted by fear,
            // and lower the head.
            if (fear > 0.0F && nearest[0] != null) {
                final Vec3 bearing = nearest[0].m_82546_(animal.m_20182_());
                final float awayYaw = (float) (Mth.m_14136_(bearing.f_82481_, bearing.f_82479_) * 57.2957763671875) - 90.0F;
                final float headYaw = Mth.m_14189_(pt, animal.f_20886_, animal.f_20885_);
                float away = awayYaw - headYaw;
                away = Mth.m_14177_(away);
                // The difference is wrapped and then clamped to ±70 degrees, so a threat behind
                // the animal cannot twist its head around. look then blends from the idle glance
                // to this turn by the fear weight; for example, a fear of 0.5 mixes half of each.
                away = Mth.m_14036_(away, -70.0F, 70.0F);
                look = Mth.m_14179_(fear, look, away);
                tilt += fear * 10.0F;
            }
        }

        // An Undo is pushed for every listed animal, even when both deltas are zero, so after()
        // always finds a matching entry and pops the pose.
        UNDO.push(new Undo(animal.m_19879_(), look, tilt));
        animal.f_20885_ += look;
        animal.f_20886_ += look;
        animal.m_146926_(animal.m_146909_() + tilt);
        animal.f_19860_ += tilt;
    }

    /**
     * HIGHEST priority reverts the angles before other Post listeners run, just as before() runs
     * last among Pre listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void after(final RenderLivingEvent.Post<?, ?> event) {
        final LivingEntity animal = event.getEntity();
        // Only the top entry is checked, so nested renders unwind in LIFO order. An animal whose
        // Pre handler never ran finds no match and pops nothing.
        if (UNDO.isEmpty() || UNDO.peek().id() != animal.m_19879_()) {
            return;
        }
        restore(animal, UNDO.pop());
        // Matches the pose push in before().
        event.getPoseStack().m_85849_();
    }

    private static void restore(final LivingEntity animal, final Undo undo) {
        animal.f_20885_ -= undo.yaw();
        animal.f_20886_ -= undo.yaw();
        animal.m_146926_(animal.m_146909_() - undo.pitch());
        animal.f_19860_ -= undo.pitch();
    }
}
