/*
 * Tests the cultist ritual and the cultist watchers through the launcher. One test breaks a forced
 * ritual with a hit. One photographs a ritual and follows what comes after. One checks the
 * watchers' showings, and one checks the ritual's scheduled distance and interval. The first test
 * swaps Host.runDir by hand. The others use QuietWorld, so every timed event stays off unless the
 * test turns it back on through config lines.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.Printed;

import static com.evtenia.ghostpig.Printed.count;
import static com.evtenia.ghostpig.Printed.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import com.evtenia.ghostpig.common.entity.CultistEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/**
 * RitualEvents.interrupt: CultistEntity's hurt hands a hit on a ritual cultist to it, and the circle breaks up.
 * Job 11 (stage 5): the ritual photographed through the camera's shutter, to the chase; the watchers of RitualStalking.
 */
class RitualEventsTest
{
    @Test
    void hittingARitualCultistBreaksTheRitualUp(@TempDir Path run)
    {
        // Without QuietWorld, no quiet config is written and no event lock is taken, so the
        // restore happens in the finally block below.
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
            // Locale.ROOT keeps a dot as the decimal separator in the tp line whatever the default
            // locale is. The player stands 1.5 blocks off the struck cultist along x, at its
            // height.
            launcher.line(String.format(Locale.ROOT, "tp %.2f %.2f %.2f", struck.m_20185_() + 1.5, struck.m_20186_(), struck.m_20189_()));
            // Clearing first means the check after the next tick sees only what was printed after
            // the hit.
            Out.clear();
            launcher.line("attack " + struck.m_19879_());
            assertFalse(RitualEvents.isActive(level));
            assertTrue(ring.stream().allMatch(Entity::m_213877_), "the ring is taken away");
            // Seen is a bit set. Comparing it with equality rather than testing one bit shows that
            // no other journal entry was set.
            int seen = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("GhostpigJournal").m_128451_("Seen");
            assertEquals(1 << NightJournal.RITUAL_BROKEN, seen, "only the broken ritual goes to the journal");
            // Nobody saw it, so no note is left behind; a second ritual can start.
            launcher.line("tick");
            assertTrue(Out.lines().stream().noneMatch(line -> line.contains("minecraft:item")), String.join("\n", Out.lines()));
            // A second start returning true shows the interrupted ritual no longer blocks a new
            // one.
            assertTrue(RitualEvents.start(level, player));
            launcher.line("leave");
        }
        finally
        {
            // Restored even when an assertion fails, so later tests do not write into this
            // temporary folder.
            Host.runDir = before;
        }
    }

    @Test
    void aPhotoOfTheRitualBringsItsSpottedPhaseAndTheChase(@TempDir Path run) throws IOException
    {
        // No overrides, so no ritual comes on its own. The test command forces one at time 38000.
        try (QuietWorld world = new QuietWorld(run))
        {
            world.play("ritual photo test");
            ServerLevel level = world.level();
            world.run("time 38000", "/ghostpig test ritual");
            List<CultistEntity> ring = level.m_45976_(CultistEntity.class, world.player().m_20191_().m_82400_(64));
            assertEquals(9, ring.size());
            // The ring's average x and z give its centre. The player is then put 20 blocks toward
            // negative z, with yaw 0.
            double x = ring.stream().mapToDouble(Entity::m_20185_).average().orElseThrow();
            double z = ring.stream().mapToDouble(Entity::m_20189_).average().orElseThrow();
            // Twenty blocks off, outside its barrier: the chant is heard.
            List<String> chant = world.run(String.format(Locale.ROOT, "tp %.2f 64 %.2f 0 0", x, z - 20), "tick 1");
            assertTrue(has(chant, "[sound] ghostpig:chant at"), String.join("\n", chant));
            // A shot turned away from it catches nothing; one of the ring does.
            List<String> away = world.run("give ghostpig:ghost_camera", "use", "tp "
                + String.format(Locale.ROOT, "%.2f 64 %.2f", x, z - 20) + " 180 0", "tick 1", "attack " + ring.get(0).m_19879_(), "tick 40");
            assertTrue(has(away, "[packet] ServerboundShutterPacket to server") && !has(away, "ritual_spotted"));
            assertTrue(RitualEvents.isActive(level));
            world.run(String.format(Locale.ROOT, "tp %.2f 64 %.2f 0 0", x, z - 20));
            List<String> spotted = world.run("attack " + ring.get(0).m_19879_());
            assertTrue(has(spotted, "[packet] ServerboundShutterPacket to server") && has(spotted, "[sound] ghostpig:ritual_spotted"),
                String.join("\n", spotted));
            // Exactly two scare packets go out for the spotting.
            assertEquals(2, count(spotted, "[packet] ClientboundScarePacket to client"));
            assertTrue(has(spotted, "[packet] ClientboundStopSoundPacket to client"), "the chant stops");
            assertEquals(1 << NightJournal.RITUAL, world.persisted().m_128469_("GhostpigJournal").m_128451_("Seen"));
            // 160 ticks on: the sheep dies and the ring scatters, angry; 800 ticks later the tall one comes after the player.
            List<String> suspense = world.run("tick 161");
            assertTrue(has(suspense, "[sound] ghostpig:squish") && has(suspense, "minecraft:sheep"), String.join("\n", suspense));
            // Only the first eight are checked here. Index 8 is the tall one, checked after the
            // chase.
            assertTrue(ring.subList(0, 8).stream().allMatch(cultist -> cultist.m_213877_() || cultist.isAngry()));
            List<String> chase = world.run("tick 805");
            assertTrue(has(chase, "[sound] ghostpig:ritual_chase") && has(chase, "[packet] ClientboundScarePacket to client"),
                String.join("\n", chase));
            CultistEntity tall = ring.get(8);
            // Its m_20280_ value to the player must be under 20 * 20 = 400.
            assertTrue(tall.isAngry() && tall.m_20280_(world.player()) < 20 * 20);
        }
    }

    @Test
    void theWatchersShowThemselvesAndWithdraw(@TempDir Path run) throws IOException
    {
        // The overrides turn stalking on, with two showings at 16 blocks.
        try (QuietWorld world = new QuietWorld(run, "cultists.ritualStalking = true", "cultists.stalkShowings = 2",
            "cultists.stalkDistance = 16"))
        {
            world.play("watchers test");
            world.run("time 38000", "/ghostpig test watchers");
            for (int showing = 0; showing < 2; showing++)
            {
                // A cultist appears about 16 blocks off, mostly where the player looks, and cries out.
                List<String> shown = world.run(showing == 0 ? "tick 20" : "tick 60");
                assertTrue(has(shown, "ghostpig:cultist at"), String.join("\n", shown));
                // The 24 margin is wider than the 16-block distance plus tolerance, so exactly one
                // cultist is expected.
                List<CultistEntity> seen = world.level().m_45976_(CultistEntity.class, world.player().m_20191_().m_82400_(24));
                assertEquals(1, seen.size());
                // The square root must lie within 2.5 of 16, from 13.5 to 18.5 blocks.
                assertTrue(Math.abs(Math.sqrt(seen.get(0).m_20280_(world.player())) - 16) < 2.5);
                // 60 ticks later it withdraws.
                world.run("tick 60");
                assertTrue(seen.get(0).m_213877_());
            }
            // After both showings, stalking has ended, and 100 more ticks bring no new cultist.
            assertFalse(RitualStalking.isStalked(world.player()));
            assertFalse(has(world.run("tick 100"), "ghostpig:cultist at"));
            assertEquals(1 << NightJournal.WATCHERS, world.persisted().m_128469_("GhostpigJournal").m_128451_("Seen"));
        }
    }

    /** The schedule's ritual comes from ritualMin to ritualMax ahead, and again ritualInterval ticks after it started. */
    @Test
    void theScheduledRitualKeepsItsConfiguredDistanceAndInterval(@TempDir Path run) throws IOException
    {
        // ritualMin and ritualMax are both 24, which fixes the distance. The long intervals on
        // every other event keep them from starting during the test.
        try (QuietWorld world = new QuietWorld(run, "events.firstEventDelay = 0", "events.ritualInterval = 2000", "distances.ritualMin = 24",
            "distances.ritualMax = 24", "events.stalkInterval = 240000", "events.disguiseInterval = 240000", "events.windowInterval = 240000",
            "events.ceilingInterval = 240000", "events.feedInterval = 240000", "events.phantomInterval = 240000",
            "events.knockInterval = 240000", "events.offeringInterval = 480000", "events.totemInterval = 480000"))
        {
            world.play("ritual schedule test");
            world.run("time 13000", "tick 1220");
            ServerLevel level = world.level();
            List<CultistEntity> ring = level.m_45976_(CultistEntity.class, world.player().m_20191_().m_82400_(64));
            assertEquals(9, ring.size());
            double x = ring.stream().mapToDouble(Entity::m_20185_).average().orElseThrow();
            double z = ring.stream().mapToDouble(Entity::m_20189_).average().orElseThrow();
            // Measured from 0.5, 0.5 and allowed to be off by 1, so from 23 to 25 blocks.
            assertEquals(24, Math.hypot(x - 0.5, z - 0.5), 1);
            // Ends the ritual directly, passing null in place of a player.
            RitualEvents.interrupt(level, null);
            // The next one needs a high lookout (on leaves, 8 blocks up) and comes once the interval is over.
            level.m_7731_(new BlockPos(0, 71, 0), Blocks.f_50050_.m_49966_(), 3);
            // 1220 + 1700 = 2920 ticks in, still no ritual. Adding 400 reaches 3320, by which
            // point the 2000-tick interval has passed and the ritual must be active.
            world.run("tp 0.5 72 0.5 0 0", "tick 1700");
            assertFalse(RitualEvents.isActive(level));
            world.run("tick 400");
            assertTrue(RitualEvents.isActive(level));
        }
    }
}
