/*
 * Stores four story values in one SavedData per server. get fetches or creates it through
 * m_164861_ with load and the no-argument constructor under NAME; load reads the tags and m_7176_
 * writes the same keys back. Each mutator follows its change with m_77762_.
 */
package com.evtenia.ghostpig.common.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-owned story state, kept once per world rather than once per player:
 * whether the free ritual has been spent, the bloody skin, the hold, and the
 * ghost bite count.
 */
public class StoryData extends SavedData {
    private static final String NAME = "ghostpig_story";

    private boolean freeRitualUsed;
    private boolean bloodySkin;
    private boolean holdDone;
    private int ghostBites;

    public static StoryData get(MinecraftServer server) {
        // Always goes through m_129783_, so callers from any level share one instance.
        return server.m_129783_().m_8895_().m_164861_(
            StoryData::load, StoryData::new, NAME);
    }

    private static StoryData load(CompoundTag tag) {
        StoryData data = new StoryData();
        // A tag lacking a key loads it as false or 0.
        data.freeRitualUsed = tag.m_128471_("FreeRitualUsed");
        data.bloodySkin = tag.m_128471_("BloodySkin");
        data.holdDone = tag.m_128471_("HoldDone");
        data.ghostBites = tag.m_128451_("GhostBites");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Key names must match those read in load, or the values come back false or 0 after a
        // reload.
        tag.m_128379_("FreeRitualUsed", freeRitualUsed);
        tag.m_128379_("BloodySkin", bloodySkin);
        tag.m_128379_("HoldDone", holdDone);
        tag.m_128405_("GhostBites", ghostBites);
        return tag;
    }

    public boolean freeRitualUsed() {
        return freeRitualUsed;
    }

    public void useFreeRitual() {
        // Flags here are only ever set, never cleared.
        freeRitualUsed = true;
        m_77762_();
    }

    public boolean bloodySkin() {
        return bloodySkin;
    }

    public int ghostBites() {
        return ghostBites;
    }

    public void addGhostBite() {
        ghostBites++;
        m_77762_();
    }

    /**
     * Maps the number of ghost bites to a gore stage: 0 clean, 4 butchered.
     */
    public static int goreLevel(int ghostBites) {
        // Bites 0 to 2 map to themselves, 3 stays at 2, 4 to 6 give 3, and 7 and up give 4; a
        // negative count passes through unchanged.
        if (ghostBites >= 7) return 4;
        if (ghostBites >= 4) return 3;
        return Math.min(ghostBites, 2);
    }

    public boolean holdDone() {
        return holdDone;
    }

    public void finishHold() {
        holdDone = true;
        m_77762_();
    }

    public void wearBloodySkin() {
        bloodySkin = true;
        m_77762_();
    }
}
