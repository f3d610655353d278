package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import com.evtenia.ghostpig.common.entity.CultistEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** RitualEvents.interrupt: CultistEntity's hurt hands a hit on a ritual cultist to it, and the circle breaks up. */
class RitualEventsTest
{
    @Test
    void hittingARitualCultistBreaksTheRitualUp(@TempDir Path run)
    {
        Path before = Host.runDir;
        Host.runDir = run;
        try
        {
            Launcher launcher = new Launcher();
            launcher.line("play ritual test");
            ServerPlayer player = Host.player;
            ServerLevel level = player.m_284548_();
            // The forced start GhostPigEvents' "ritual" uses: nine cultists chant round a fire ahead.
            assertTrue(RitualEvents.start(level, player));
            launcher.line("tick");
            List<CultistEntity> ring = level.m_45976_(CultistEntity.class, player.m_20191_().m_82400_(64));
            assertEquals(9, ring.size());
            assertTrue(RitualEvents.isActive(level));

            CultistEntity struck = ring.get(0);
            launcher.line(String.format(Locale.ROOT, "tp %.2f %.2f %.2f", struck.m_20185_() + 1.5, struck.m_20186_(), struck.m_20189_()));
            Out.clear();
            launcher.line("attack " + struck.m_19879_());
            assertFalse(RitualEvents.isActive(level));
            assertTrue(ring.stream().allMatch(Entity::m_213877_), "the ring is taken away");
            int seen = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("GhostpigJournal").m_128451_("Seen");
            assertEquals(1 << NightJournal.RITUAL_BROKEN, seen, "only the broken ritual goes to the journal");
            // Nobody saw it, so no note is left behind; a second ritual can start.
            launcher.line("tick");
            assertTrue(Out.lines().stream().noneMatch(line -> line.contains("minecraft:item")), String.join("\n", Out.lines()));
            assertTrue(RitualEvents.start(level, player));
            launcher.line("leave");
        }
        finally
        {
            Host.runDir = before;
        }
    }
}
