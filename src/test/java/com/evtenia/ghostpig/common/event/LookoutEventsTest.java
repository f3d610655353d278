package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.Printed;

import static com.evtenia.ghostpig.Printed.count;
import static com.evtenia.ghostpig.Printed.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.evtenia.ghostpig.common.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7 (stage 5): LookoutEvents' night events by where the player stands, the sewn pig's cadence, the radio, "moved". */
class LookoutEventsTest
{
    @Test
    void eventsComeByWhereThePlayerStands(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run, "lookout.events = true", "lookout.interval = 600"))
        {
            world.play("lookout test");
            // Outdoors at night: a far call (a sound and its caption cue) or a light in the distance.
            world.run("time 37000");
            List<String> outdoors = until(world, "ghostpig:call_far at", "ghostpig:mimic at");
            assertFalse(has(outdoors, "ghostpig:stairs_up") || has(outdoors, "ghostpig:door_knock"));
            if (has(outdoors, "ghostpig:call_far at"))
            {
                assertTrue(has(outdoors, "[packet] ClientboundCuePacket to client"));
            }
            // Indoors with a door near: steps on the stairs or the stranger at the door, knocking at it.
            StoryEventsTest.house(world);
            List<String> indoors = until(world, "ghostpig:stairs_up at", "ghostpig:door_knock at 0.5 64.5 3.5");
            indoors.addAll(world.run("tick 160"));
            assertTrue(has(indoors, "[sound] ghostpig:door_knock at 0.5 64.5 3.5"), String.join("\n", indoors));

            // A radio near: static, and the talk's captions typed over the hotbar.
            world.run("place ghostpig:radio 2 64 0");
            List<String> radio = world.run("/ghostpig test radio", "tick 10", "hud");
            assertTrue(has(radio, "[sound] ghostpig:radio_static at 2.5 64.5 0.5") && has(radio, "[sound] ghostpig:radio_on"));
            assertTrue(radio.stream().anyMatch(line -> line.startsWith("[hud] text") && line.contains(" at ")
                && !line.contains("DAY") && !line.contains("v.14")), String.join("\n", radio));
        }
    }

    @Test
    void theSewnPigComesEveryIntervalFromNightTwo(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run, "sewn.enabled = true", "sewn.interval = 600"))
        {
            world.play("sewn test");
            // In a pit nothing around is in sight, so it stands hidden with three pigs round it.
            world.run("break 0 63 0", "break 0 62 0", "tp 0.5 62 0.5", "time 13000");
            // The first try, half an interval after the first check, finds night one: nothing, and the interval is used.
            assertFalse(has(world.run("tick 400"), "ghostpig:sewn_pig"));
            world.run("time 37000");
            assertFalse(has(world.run("tick 500"), "ghostpig:sewn_pig"));
            List<String> second = world.run("tick 100");
            assertEquals(1, count(second, "ghostpig:sewn_pig at"), String.join("\n", second));
            assertEquals(3, count(second, "minecraft:pig at"));
            List<String> third = world.run("tick 600");
            assertEquals(1, count(third, "ghostpig:sewn_pig at"), String.join("\n", third));
        }
    }

    @Test
    void wakingSometimesFindsTheDoorOpenAndBloodToTheBed(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run, "lookout.events = true", "lookout.interval = 240000"))
        {
            world.play("moved test");
            StoryEventsTest.house(world);
            BlockPos door = new BlockPos(0, 64, 3);
            for (int tries = 0; tries < 20 && !(Boolean) world.level().m_8055_(door).m_61143_(DoorBlock.f_52727_); tries++)
            {
                world.run("time 38000", "sleep");
            }
            assertTrue(world.level().m_8055_(door).m_61143_(DoorBlock.f_52727_));
            assertTrue(world.level().m_8055_(new BlockPos(0, 64, 2)).m_60713_(ModBlocks.BLOOD.get())
                && world.level().m_8055_(new BlockPos(0, 64, 1)).m_60713_(ModBlocks.BLOOD.get()));
        }
    }

    @Test
    void withoutThePoltergeistDoorsStayShutAndLightsLit(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run, "lookout.events = true", "lookout.interval = 240000", "rules.poltergeist = false"))
        {
            world.play("poltergeist test");
            StoryEventsTest.house(world);
            BlockPos door = new BlockPos(0, 64, 3);
            for (int tries = 0; tries < 20 && !world.level().m_8055_(new BlockPos(0, 64, 2)).m_60713_(ModBlocks.BLOOD.get()); tries++)
            {
                world.run("time 38000", "sleep");
            }
            assertTrue(world.level().m_8055_(new BlockPos(0, 64, 2)).m_60713_(ModBlocks.BLOOD.get()), "something moved in the night");
            assertFalse(world.level().m_8055_(door).m_61143_(DoorBlock.f_52727_));
            world.run("place minecraft:torch 2 64 -2");
            assertTrue(world.run("/ghostpig test snuff").contains("[chat] Nothing ran: snuff"));
            assertTrue(world.level().m_8055_(new BlockPos(2, 64, -2)).m_60713_(Blocks.f_50081_));
        }
    }

    /** Ticks in steps of 100 (at most 8000) until a line has one of the texts; returns what was printed. */
    static List<String> until(QuietWorld world, String... texts)
    {
        List<String> printed = new ArrayList<>();
        for (int ticks = 0; ticks < 8000 && printed.stream().noneMatch(line -> List.of(texts).stream().anyMatch(line::contains)); ticks += 100)
        {
            printed.addAll(world.run("tick 100"));
        }
        assertTrue(printed.stream().anyMatch(line -> List.of(texts).stream().anyMatch(line::contains)), String.join("\n", printed));
        return printed;
    }
}
