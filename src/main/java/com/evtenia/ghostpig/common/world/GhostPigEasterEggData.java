/*
 * Records which easter eggs have been claimed, whether the free campfire ritual has been used, and
 * who owns the machete, all in one named saved-data entry. get obtains the shared instance in the
 * same way as the other data classes, and load and m_7176_ mirror each other key for key. Each
 * claim method sets its flag and then calls m_77762_. hasAllBaseEasterEggs and hasDanceUnlocks
 * combine the flags into tiered checks.
 */
package com.evtenia.ghostpig.common.world;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class GhostPigEasterEggData extends SavedData {
    private static final String DATA_NAME = "ghostpig_easter_egg";

    /**
     * Each boolean starts false in a new instance and is never reset by this class, so every claim
     * is one-way.
     */
    private boolean macheteClaimed;
    private boolean campfireEggClaimed;
    private boolean pigCrossEggClaimed;
    private boolean masterEggClaimed;
    private boolean danceEggClaimed;
    private boolean prayerEggClaimed;
    private boolean mossCrossEggClaimed;
    private boolean playerPigHeadEggClaimed;
    private boolean freeCampfireRitualUsed;
    /**
     * This stays null until claimMachete stores an owner or load finds a "MacheteOwner" entry.
     * getMacheteOwner turns null into Optional.empty().
     */
    private UUID macheteOwner;

    public static GhostPigEasterEggData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                GhostPigEasterEggData::load,
                GhostPigEasterEggData::new,
                DATA_NAME
        );
    }

    public static GhostPigEasterEggData load(CompoundTag tag) {
        GhostPigEasterEggData data = new GhostPigEasterEggData();
        data.macheteClaimed = tag.m_128471_("MacheteClaimed");
        data.campfireEggClaimed = tag.m_128471_("CampfireEggClaimed");
        data.pigCrossEggClaimed = tag.m_128471_("PigCrossEggClaimed");
        data.masterEggClaimed = tag.m_128471_("MasterEggClaimed");
        data.danceEggClaimed = tag.m_128471_("DanceEggClaimed");
        data.prayerEggClaimed = tag.m_128471_("PrayerEggClaimed");
        data.mossCrossEggClaimed = tag.m_128471_("MossCrossEggClaimed");
        data.playerPigHeadEggClaimed = tag.m_128471_("PlayerPigHeadEggClaimed");
        data.freeCampfireRitualUsed = tag.m_128471_("FreeCampfireRitualUsed");
        // The owner is read only when m_128403_ confirms the key. This matches m_7176_, which
        // writes the key only for a non-null owner, so unclaimed data round-trips with the owner
        // absent.
        if (tag.m_128403_("MacheteOwner")) {
            data.macheteOwner = tag.m_128342_("MacheteOwner");
        }
        return data;
    }

    public boolean isMacheteClaimed() {
        return this.macheteClaimed;
    }

    public Optional<UUID> getMacheteOwner() {
        return Optional.ofNullable(this.macheteOwner);
    }

    public boolean isCampfireEggClaimed() {
        return this.campfireEggClaimed;
    }

    public boolean isPigCrossEggClaimed() {
        return this.pigCrossEggClaimed;
    }

    public boolean isMasterEggClaimed() {
        return this.masterEggClaimed;
    }

    public boolean isDanceEggClaimed() {
        return this.danceEggClaimed;
    }

    public boolean isPrayerEggClaimed() {
        return this.prayerEggClaimed;
    }

    public boolean isMossCrossEggClaimed() {
        return this.mossCrossEggClaimed;
    }

    public boolean isPlayerPigHeadEggClaimed() {
        return this.playerPigHeadEggClaimed;
    }

    public boolean isFreeCampfireRitualUsed() {
        return this.freeCampfireRitualUsed;
    }

    /**
     * A later call overwrites the earlier owner. The owner is stored exactly as passed, so a null
     * owner still marks the machete claimed while getMacheteOwner stays empty.
     */
    public void claimMachete(UUID owner) {
        this.macheteClaimed = true;
        this.macheteOwner = owner;
        this.m_77762_();
    }

    public void claimCampfireEgg() {
        this.campfireEggClaimed = true;
        this.m_77762_();
    }

    public void claimPigCrossEgg() {
        this.pigCrossEggClaimed = true;
        this.m_77762_();
    }

    public void claimMasterEgg() {
        this.masterEggClaimed = true;
        this.m_77762_();
    }

    public void claimDanceEgg() {
        this.danceEggClaimed = true;
        this.m_77762_();
    }

    public void claimPrayerEgg() {
        this.prayerEggClaimed = true;
        this.m_77762_();
    }

    public void claimMossCrossEgg() {
        this.mossCrossEggClaimed = true;
        this.m_77762_();
    }

    public void claimPlayerPigHeadEgg() {
        this.playerPigHeadEggClaimed = true;
        this.m_77762_();
    }

    public void markFreeCampfireRitualUsed() {
        this.freeCampfireRitualUsed = true;
        this.m_77762_();
    }

    /**
     * Only the machete, campfire and pig cross claims count here. The dance, prayer, moss cross
     * and player pig head flags do not affect the result.
     */
    public boolean hasAllBaseEasterEggs() {
        return this.macheteClaimed && this.campfireEggClaimed && this.pigCrossEggClaimed;
    }

    /**
     * The result builds on the base check. For example, with all three base claims true and the
     * master egg false, hasAllBaseEasterEggs returns true but this returns false.
     */
    public boolean hasDanceUnlocks() {
        return this.hasAllBaseEasterEggs() && this.masterEggClaimed;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("MacheteClaimed", this.macheteClaimed);
        tag.m_128379_("CampfireEggClaimed", this.campfireEggClaimed);
        tag.m_128379_("PigCrossEggClaimed", this.pigCrossEggClaimed);
        tag.m_128379_("MasterEggClaimed", this.masterEggClaimed);
        tag.m_128379_("DanceEggClaimed", this.danceEggClaimed);
        tag.m_128379_("PrayerEggClaimed", this.prayerEggClaimed);
        tag.m_128379_("MossCrossEggClaimed", this.mossCrossEggClaimed);
        tag.m_128379_("PlayerPigHeadEggClaimed", this.playerPigHeadEggClaimed);
        tag.m_128379_("FreeCampfireRitualUsed", this.freeCampfireRitualUsed);
        // Skipping a null owner keeps the saved tag free of a "MacheteOwner" entry, which load
        // then reads as no owner.
        if (this.macheteOwner != null) {
            tag.m_128362_("MacheteOwner", this.macheteOwner);
        }
        return tag;
    }
}
