/*
 * Stores one persisted flag saying whether all events have been triggered. get passes load, the
 * no-argument constructor and DATA_NAME to m_164861_, which it reaches through a chain of calls
 * from the level. load rebuilds the flag from a tag, and m_7176_ writes it back under the same
 * "AllEventsTriggered" key.
 */
package com.evtenia.ghostpig.common.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class GhostPigDayTenData extends SavedData {
    private static final String DATA_NAME = "ghostpig_day_ten";

    private boolean allEventsTriggered;

    public static GhostPigDayTenData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(
                GhostPigDayTenData::load,
                GhostPigDayTenData::new,
                DATA_NAME
        );
    }

    public static GhostPigDayTenData load(CompoundTag tag) {
        GhostPigDayTenData data = new GhostPigDayTenData();
        data.allEventsTriggered = tag.m_128471_("AllEventsTriggered");
        return data;
    }

    public boolean hasTriggeredAllEvents() {
        return this.allEventsTriggered;
    }

    public void markAllEventsTriggered() {
        this.allEventsTriggered = true;
        // The flag only ever goes from false to true, and nothing in this class clears it. Calling
        // m_77762_ after each change is the step that every mutator here follows.
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("AllEventsTriggered", this.allEventsTriggered);
        return tag;
    }
}
