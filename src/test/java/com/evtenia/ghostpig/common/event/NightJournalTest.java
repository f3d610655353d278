/*
 * Checks the night journal kept in the player's persisted data. Recorded events set bits in
 * "Seen", and when the journal opens it clears "Seen" and counts a night. The page arrives by
 * packet and keeps the player from harm until the client reports it closed. A long
 * GhostPigGlobalEventLock started by each test holds other night events off. The second test shows
 * that a ghost pig in sight delays the page.
 */
package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Stage 5, job 10: the night journal of a calm evening, read in safety until the page is put away. */
class NightJournalTest extends LauncherFixture
{
    private static CompoundTag journal(Player player)
    {
        // Reads two nested compounds, "GhostpigJournal" under Player.PERSISTED_NBT_TAG; these are
        // the counters the assertions check.
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("GhostpigJournal");
    }

    @Test
    void aCalmEveningBringsTheJournalAndReadingKeepsThePlayerSafe()
    {
        // The other version's night chase is held off by its own lock; this player's journal hour on day 1 is 14919.
        run("play journal", "time 14000");
        // A lock of 1,000,000 ticks outlasts the whole test, so no other event takes the evening.
        GhostPigGlobalEventLock.start(Host.player.m_284548_(), "test", 1_000_000L);
        ServerPlayer player = Host.player;
        GhostPigEntity.recordEvent(player, "cold_spot");
        GhostPigEntity.recordEvent(player, "through_the_glass");
        // An unknown name sets no bit, so "Seen" holds only the COLD and WINDOW bits.
        GhostPigEntity.recordEvent(player, "no_such_page");
        assertEquals(1 << NightJournal.COLD | 1 << NightJournal.WINDOW, journal(player).m_128451_("Seen"));
        // 800 ticks from 14000 end before the journal hour of 14919, so no page yet.
        assertTrue(run("tick 800").stream().noneMatch(l -> l.contains("ClientboundJournalPacket")));

        List<String> out = run("time 14919", "tick 20");
        assertTrue(out.contains("[packet] ClientboundJournalPacket to client") && out.contains("[screen] NightJournalScreen"), out.toString());
        assertEquals(0, journal(player).m_128451_("Seen"));
        assertEquals(1, journal(player).m_128451_("Nights"));
        assertTrue(NightJournal.isReading(player) && GhostPigEvents.busy(player.m_284548_(), player));
        // While the page is open, a 4.0 hit leaves the 20.0 value unchanged.
        player.m_6469_(player.m_269291_().m_268989_(), 4.0F);
        assertEquals(20.0F, player.m_21223_());

        // Put away: the client says so, and the player can be hurt again; no second page that day.
        out = run("esc", "tick 20");
        assertTrue(out.contains("[packet] ServerboundJournalDonePacket to server"), out.toString());
        assertFalse(NightJournal.isReading(player));
        player.m_6469_(player.m_269291_().m_268989_(), 4.0F);
        // After the done packet the same hit takes 20.0 down to 16.0.
        assertEquals(16.0F, player.m_21223_());
        assertTrue(run("tick 400").stream().noneMatch(l -> l.contains("ClientboundJournalPacket")));
    }

    @Test
    void aGhostPigInSightHoldsTheJournalBack()
    {
        run("play watched", "time 14900");
        GhostPigGlobalEventLock.start(Host.player.m_284548_(), "test", 1_000_000L);
        run("tp 0.5 64 0.5 0 0", "/ghostpig test photo");
        // The watcher spawned by the photo scene keeps the page back for 100 ticks, even though
        // the clock has already passed 14919.
        assertTrue(run("tick 100").stream().noneMatch(l -> l.contains("ClientboundJournalPacket")));
        GhostPigEventsTest.all(GhostPigEntity.class).forEach(pig -> pig.m_146870_());
        assertTrue(run("tick 20").contains("[packet] ClientboundJournalPacket to client"));
    }
}
