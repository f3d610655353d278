/*
 * Starts and holds dreams for sleeping players on each player tick. After 20 sleep ticks,
 * onPlayerTick rolls once per sleep. begin raises the persistent dream count, enters the player in
 * DREAMING with a tick budget and sends a start cue. Each later tick zeroes the vanilla sleep
 * counter so the night cannot be skipped until the budget runs out or the player wakes. The
 * counter is written through a Field looked up once when the class loads; if that lookup fails,
 * dreams still run but cannot hold the night.
 */
package com.evtenia.ghostpig.common.event;

import com.mojang.logging.LogUtils;
import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

// Dreams while sleeping. The number of dreams a player has had is kept in the player's persistent
// data under "PlayerPersisted".
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DreamEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String COUNT = "ghostpig.dreams";
    /**
     * Ticks of dream left per player; presence in the map alone means the player is dreaming.
     */
    private static final Map<UUID, Integer> DREAMING = new HashMap<UUID, Integer>();
    /**
     * Players already rolled this sleep; cleared once they are awake and not dreaming, so each
     * sleep gets exactly one roll.
     */
    private static final Set<UUID> ROLLED = new HashSet<UUID>();

    private DreamEvents() {}

    // The player's sleep counter, written reflectively so a dream can keep the night from being skipped.
    @Nullable private static final Field SLEEP_COUNTER = find();

    @Nullable
    private static Field find() {
        try {
            return ObfuscationReflectionHelper.findField(Player.class, "f_36110_");
        } catch (RuntimeException e) {
            try {
                Field f = Player.class.getDeclaredField("sleepCounter");
                f.setAccessible(true);
                return f;
            } catch (ReflectiveOperationException | RuntimeException e2) {
                LOGGER.warn("Ghostpig could not hold sleep open; dreams will be cut short when the night is skipped");
                return null;
            }
        }
    }

    private static void setSleep(ServerPlayer player, int value) {
        if (SLEEP_COUNTER == null) return;
        try {
            SLEEP_COUNTER.setInt(player, value);
        } catch (IllegalAccessException | RuntimeException ignored) {
            // already warned once if the field could not be found
        }
    }

    public static boolean dreaming(Player player) {
        return DREAMING.containsKey(player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        Integer left = DREAMING.get(id);
        if (left != null) {
            if (player.isSleeping() && player.isAlive()) {
                // Zeroed every dreaming tick so the counter never reaches the wake-up threshold
                // while the dream lasts.
                setSleep(player, 0);
                // Example: DREAM_TICKS 200 stores 200, which counts down to 1 over 199 ticks; the
                // dream then ends on the next tick.
                if (left <= 1) {
                    // time's up: the counter is set to 100 and the vanilla wake-up does its job
                    stop(player, 0);
                    setSleep(player, 100);
                } else {
                    DREAMING.put(id, left - 1);
                }
            } else {
                // they woke up early
                stop(player, 1);
            }
            return;
        }
        if (!player.isSleeping()) {
            ROLLED.remove(id);
            return;
        }
        // ROLLED.add runs before the config and chance checks, so a sleep is marked rolled even
        // when dreams are off or the roll misses; with DREAM_CHANCE 0.25, about one sleep in four
        // dreams.
        if (player.getSleepTimer() >= 20 && ROLLED.add(id) && GhostPigConfig.DREAMS.get()
                && player.getRandom().nextDouble() < GhostPigConfig.DREAM_CHANCE.get()) {
            begin(player);
        }
    }

    // Starts a dream regardless of chance; false if the player is already dreaming.
    public static boolean force(ServerPlayer player) {
        // Only a player already dreaming is refused; an awake player can be forced again and
        // again, since begin adds to DREAMING only while they sleep.
        if (DREAMING.containsKey(player.getUUID())) return false;
        begin(player);
        return true;
    }

    private static void begin(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // When the key is absent getCompound yields an empty tag, so the put below is what stores
        // a first count; a first dream records 1.
        CompoundTag data = root.getCompound("PlayerPersisted");
        int remembered = data.getInt(COUNT) + 1;
        data.putInt(COUNT, remembered);
        root.put("PlayerPersisted", data);
        int ticks = GhostPigConfig.DREAM_TICKS.get();
        // Only hold the night open while actually asleep; the cue is sent either way.
        if (player.isSleeping()) {
            DREAMING.put(player.getUUID(), ticks);
            setSleep(player, 0);
        }
        // This cue carries the dream length and the new count; stop sends the other cue with
        // length 0 and the abrupt flag.
        ModNetworking.sendCue(player, 5, -1, ticks, remembered);
        GhostPigEntity.recordEvent(player, "the_void");
    }

    private static void stop(ServerPlayer player, int abrupt) {
        DREAMING.remove(player.getUUID());
        ModNetworking.sendCue(player, 6, -1, 0, abrupt);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Entries are dropped with no cue, so a returning player starts neither dreaming nor
        // rolled.
        DREAMING.remove(event.getEntity().getUUID());
        ROLLED.remove(event.getEntity().getUUID());
    }
}
