/*
 * Periodically replaces one animal near a player with a weird animal, with gore and sounds at the
 * spot. Each server level keeps its own due time in NEXT, keyed by dimension. onLevelTick checks
 * that time once per tick and calls shapeshift, which picks a player, gathers eligible animals
 * around them and swaps one through WeirdAnimalEntity.replace. shapeshift is public, so it can
 * also be forced for a single player.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shapeshifting animals. Every so often an animal near a player is replaced
 * by a weird animal, with a burst of gore and a raven's cry.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShapeshiftEvents {

    private ShapeshiftEvents() {}

    /**
     * Absolute game-time ticks at which each level may next attempt a shapeshift; entries are
     * created lazily and never removed.
     */
    private static final Map<ResourceKey<Level>, Long> NEXT = new HashMap<>();

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (!GhostPigConfig.SHAPESHIFTING.get()) return;
        if (!level.m_6042_().f_63858_()) return;
        if (level.m_6907_().isEmpty()) return;

        long now = level.m_46467_();
        // The first tick a level is seen schedules one full interval ahead, so nothing changes
        // right at start: with an interval of 6000 and now at 1000, the first attempt comes at
        // 7000.
        long due = NEXT.computeIfAbsent(level.m_46472_(),
                k -> now + GhostPigConfig.SHAPESHIFT_INTERVAL.get());
        if (now < due) return;

        boolean happened = shapeshift(level, null);
        // A failed attempt retries after 600 ticks instead of waiting the full interval.
        NEXT.put(level.m_46472_(), now + (happened
                ? GhostPigConfig.SHAPESHIFT_INTERVAL.get() : 600));
    }

    /**
     * Attempt one transmutation. With a null player it picks one at random;
     * with a player it targets that player. Returns false when nothing was
     * transformed.
     */
    public static boolean shapeshift(ServerLevel level, ServerPlayer onlyPlayer) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_() && player.m_6084_()) players.add(player);
        }
        // A given player replaces the filtered list outright, so it is used even if it is a
        // spectator or not alive.
        if (onlyPlayer != null) { players.clear(); players.add(onlyPlayer); }
        if (players.isEmpty()) return false;
        ServerPlayer picked = players.get(level.f_46441_.m_188503_(players.size()));

        double radius = GhostPigConfig.SHAPESHIFT_RADIUS.get();
        // The box reaches radius blocks sideways and 12 blocks up and down beyond the player's
        // box; the distance-squared test below then trims its corners, so only animals within
        // radius of the player count.
        AABB area = picked.m_20191_().m_82377_(radius, 12, radius);
        List<Animal> candidates = level.m_6443_(Animal.class, area,
                animal -> animal.m_6084_()
                        && !animal.m_20160_()
                        && !animal.m_20159_()
                        && !animal.m_21523_()
                        && WeirdAnimalEntity.variantOf(animal) >= 0
                        && animal.m_20280_(picked) <= radius * radius);
        if (candidates.isEmpty()) return false;

        Animal chosen = candidates.get(level.f_46441_.m_188503_(candidates.size()));
        // The centre point is taken before replace, so the effects play where the chosen animal
        // stood.
        Vec3 at = chosen.m_20182_().m_82520_(0, chosen.m_20206_() * 0.5, 0);
        WeirdAnimalEntity weird = WeirdAnimalEntity.replace(level, chosen);
        // A null from replace counts as a failed attempt, and no effects play.
        if (weird == null) return false;

        // A small burst of gore and the sound of flesh being reworked.
        Gore.burst(level, at, 1);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.SHAPESHIFT.get(),
                SoundSource.HOSTILE, 1.4f, 0.8f);

        // A raven cries above the spot at the moment of the change.
        level.m_6263_(null, at.f_82479_, at.f_82480_ + 6, at.f_82481_, ModSounds.RAVEN.get(),
                SoundSource.AMBIENT, 3.0f, 0.85f + level.f_46441_.m_188501_() * 0.2f);
        return true;
    }
}
