/*
 * Chooses radio talk numbers and sends them as cues through ModNetworking.sendCue to players near
 * the radio. listen advances a per-player story counter kept in persisted data, handing out story
 * talks 0 to 8 once each in order and ambient ones after that. It also holds each player to one
 * answer per 160 ticks through the in-memory BUSY map. crackle plays static with an ambient talk
 * without touching either, and say sends a given talk to one player on a chosen channel.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * What a radio picks up. Each player hears the story talks in order, then random ambient ones;
 * the talks are sent as cues to the players near the radio.
 */
public final class RadioTalks {

    /** Story talks come first, in order; then random ambient ones. */
    public static final int STORY = 9;
    /**
     * Ambient talks take the numbers 9 to 12, straight after the story talks; STRANGER is 13 and
     * CALL 14, just past that range.
     */
    public static final int AMBIENT_FIRST = STORY;
    public static final int AMBIENT = 4;
    public static final int STRANGER = STORY + 4;
    public static final int CALL = STRANGER + 1;

    /** How a talk is heard, passed on by `say`. */
    public static final int RADIO = 0;
    public static final int NEAR = 1;
    public static final int FAR = 2;

    private static final String KEY = "GhostpigRadio";

    /** Player -> the game time before which the radio does not answer them again. */
    private static final Map<UUID, Long> BUSY = new HashMap<>();

    private RadioTalks() {}

    /**
     * The stored count is the index of the next story talk; STORY or more means the story is
     * finished.
     */
    private static int heard(Player player) {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128451_(KEY);
    }

    private static void store(Player player, int value) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        persisted.m_128405_(KEY, value);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    /** Static from the set: a random ambient talk for everyone within 24 blocks. */
    public static void crackle(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, pos, ModSounds.RADIO_STATIC.get(), SoundSource.BLOCKS, 1.0f, 0.9f);
        // Adds a random offset below AMBIENT to 9, giving one of the ambient talks 9 to 12.
        int talk = AMBIENT_FIRST + level.f_46441_.m_188503_(AMBIENT);
        for (ServerPlayer near : level.m_6907_()) {
            // Compares against 24.0 * 24.0, a squared distance from the block centre, so everyone
            // within 24 blocks gets the same talk, not only the player who used the radio.
            if (near.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 24.0 * 24.0) {
                ModNetworking.sendCue(near, 12, talk, 0, 0);
            }
        }
    }

    /** The player's next story talk (or a random ambient one) for everyone within 10 blocks;
     *  at most once per 160 ticks per player. */
    public static void listen(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // BUSY is set before the config check, so with RADIO off the player still hears static and
        // is still held off for 160 ticks.
        if (now < BUSY.getOrDefault(player.m_20148_(), 0L)) return;
        BUSY.put(player.m_20148_(), now + 160L);
        level.m_5594_(null, pos, ModSounds.RADIO_STATIC.get(), SoundSource.BLOCKS, 0.7f, 1.0f);
        if (!GhostPigConfig.RADIO.get()) return;

        // E.g. a count of 3 plays story talk 3 and stores 4; at 9 an ambient talk plays and the
        // count stays at 9.
        int next = heard(player);
        int talk;
        if (next < STORY) {
            talk = next;
            store(player, next + 1);
        } else {
            talk = AMBIENT_FIRST + level.f_46441_.m_188503_(AMBIENT);
        }
        for (ServerPlayer near : level.m_6907_()) {
            // Only players within 10 blocks hear it, tighter than crackle's 24; listeners near the
            // radio hear the talk but their own story counters do not advance.
            if (near.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < 10 * 10) {
                ModNetworking.sendCue(near, 12, talk, 0, 0);
            }
        }
    }

    /** Sends one talk to a single player. */
    public static void say(ServerPlayer player, int talk, int channel) {
        // Unlike crackle and listen, this goes to one player only, with no range, throttle or
        // config check.
        ModNetworking.sendCue(player, 12, talk, 0, channel);
    }
}
