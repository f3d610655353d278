/*
 * Remembers the outcome of a single first-pig-attack decision in a named saved-data entry.
 * markFirstPigAttack records both that the check ran and what it decided, and
 * hasCheckedFirstPigAttack lets callers avoid repeating it. load and m_7176_ persist the two flags
 * under matching keys.
 */
package com.evtenia.ghostpig.common.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class GhostPigPigMemoryData extends SavedData {
    private static final String DATA_NAME = "ghostpig_pig_memory";

    private boolean firstPigAttackChecked;
    private boolean firstPigAttackTriggered;

    public static GhostPigPigMemoryData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                GhostPigPigMemoryData::load,
                GhostPigPigMemoryData::new,
                DATA_NAME
        );
    }

    public static GhostPigPigMemoryData load(CompoundTag tag) {
        GhostPigPigMemoryData data = new GhostPigPigMemoryData();
        data.firstPigAttackChecked = tag.m_128471_("FirstPigAttackChecked");
        data.firstPigAttackTriggered = tag.m_128471_("FirstPigAttackTriggered");
        return data;
    }

    public boolean hasCheckedFirstPigAttack() {
        return this.firstPigAttackChecked;
    }

    /**
     * Both flags are set together, so "checked" is always true whenever the stored outcome came
     * from this method. Calling it again replaces the outcome, for example changing it from true
     * to false.
     */
    public void markFirstPigAttack(boolean triggered) {
        this.firstPigAttackChecked = true;
        this.firstPigAttackTriggered = triggered;
        this.m_77762_();
    }

    /**
     * This returns false both when the attack was checked and not triggered and when no check has
     * happened yet. Callers can tell these apart only through hasCheckedFirstPigAttack.
     */
    public boolean didFirstPigAttackTrigger() {
        return this.firstPigAttackTriggered;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("FirstPigAttackChecked", this.firstPigAttackChecked);
        tag.m_128379_("FirstPigAttackTriggered", this.firstPigAttackTriggered);
        return tag;
    }
}
