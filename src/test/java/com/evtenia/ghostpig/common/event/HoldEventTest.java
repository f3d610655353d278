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

import com.evtenia.ghostpig.common.entity.BleedingPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.world.StoryData;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8 (stage 5): the Hold, from the bleeding pig's stare to the tear, and StoryData marking it done. */
class HoldEventTest
{
    @Test
    void theHoldRunsFromTheStareToTheTear(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run))
        {
            world.play("hold test");
            world.run("time 38000");
            // A bleeding pig stands about a dozen blocks ahead, where the player looks.
            List<String> start = world.run("/ghostpig test hold");
            assertTrue(has(start, "ghostpig:bleeding_pig at 0.5 64.0 12.5"), String.join("\n", start));
            // Looked at for 40 ticks: the player is held (the cue and the dread scare), the pig whimpers.
            List<String> stare = world.run("tick 41");
            assertTrue(has(stare, "[packet] ClientboundCuePacket to client") && has(stare, "[packet] ClientboundScarePacket to client")
                && has(stare, "[sound] ghostpig:pig_whimper at 0.5 64.0 12.5"), String.join("\n", stare));
            world.run("tp 3 64 -4", "tick 1");
            assertTrue(world.player().m_20182_().m_82557_(new Vec3(0.5, 64, 0.5)) < 0.09, "held where it stood");
            // 50 ticks on, the ghost pig rises beyond the pig and walks up behind it (put there after 700 ticks at most).
            assertTrue(has(world.run("tick 50"), "ghostpig:ghost_pig at 0.5 64.0 30.5"));
            List<String> walk = world.run("tick 715");
            assertTrue(has(walk, "[sound] ghostpig:pig_scream") && has(walk, "[packet] ClientboundAnimPacket to client"));
            // The tear: sounds, gore, shake and scare; then the release and the ghost gone.
            List<String> tear = world.run("tick 125");
            assertTrue(has(tear, "[sound] ghostpig:tear") && has(tear, "[sound] ghostpig:body_drop"), String.join("\n", tear));
            assertEquals(2, count(tear, "[packet] ClientboundCuePacket to client"), "the shake, then the hold's end");
            assertEquals(1, count(tear, "[packet] ClientboundScarePacket to client"));
            assertTrue(has(tear, "[entity-]") && has(tear, "ghostpig:ghost_pig"));
            assertTrue(StoryData.get(world.level().m_7654_()).holdDone());
            assertEquals(1 << NightJournal.HOLD, world.persisted().m_128469_("GhostpigJournal").m_128451_("Seen"));
            world.run("tp 3 64 -4", "tick 1");
            assertTrue(world.player().m_20182_().m_82557_(new Vec3(3, 64, -4)) < 0.01, "let go");
        }
    }

    @Test
    void theNightsRollStartsItAndWalkingOffLeavesItOpen(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run, "theHold.enabled = true", "theHold.fromNight = 2"))
        {
            world.play("hold roll test");
            // From night two, a roll every 200 ticks, one in twenty, puts the pig before the player (looking down here,
            // so it is not seen yet).
            world.run("time 37000", "tp 0.5 64 0.5 0 90");
            LookoutEventsTest.until(world, "ghostpig:bleeding_pig at");
            BleedingPigEntity pig = world.level().m_45976_(BleedingPigEntity.class, world.player().m_20191_().m_82400_(16)).get(0);
            // A second Hold is refused while one runs; more than 48 blocks away the pig is let go, nothing is held.
            assertTrue(has(world.run("/ghostpig test hold"), "Nothing ran: hold"));
            List<String> off = world.run("tp 0.5 64 -50 180 0", "tick 2");
            assertFalse(has(off, "ClientboundCuePacket"));
            assertEquals(BleedingPigEntity.WANDER, pig.getState());
            assertFalse(HoldEvent.isRunning());
            assertFalse(StoryData.get(world.level().m_7654_()).holdDone());
            assertTrue(world.level().m_45976_(GhostPigEntity.class, world.player().m_20191_().m_82400_(96)).isEmpty());
            assertTrue(has(world.run("/ghostpig test hold"), "Ghostpig scene: hold"));
        }
    }
}
