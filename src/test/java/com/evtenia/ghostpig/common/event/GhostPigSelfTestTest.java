package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.evtenia.ghostpig.RunFolderFixture;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity.Mode;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Launcher;

/** Stage 5, jobs 1-3: /ghostpig test, its scenes (every event name too) and its phases. */
class GhostPigSelfTestTest extends RunFolderFixture
{
    @Test
    void theSelfTestPrintsALinePerCheckAndTheClientRunsItsOwn()
    {
        launcher = new Launcher();
        List<String> out = run("play self test", "/ghostpig test");
        for (String check : List.of("entity ghost_pig", "entity corpse", "item binoculars", "item old_note", "block pig_cross",
            "sounds wait for themselves to finish", "ghostpig can be made"))
        {
            assertTrue(out.contains("[chat] [ok] " + check), check + " in " + out);
        }
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[chat\\] \\[ok\\] sounds registered: \\d+")), out.toString());
        // The mod's data has no worldgen structures: those two checks fail and are counted.
        assertTrue(out.contains("[chat] [!!] structure pig_cross") && out.contains("[chat] [!!] structure watchtower"));
        assertTrue(out.contains("[chat] night 1, phase 1 (daylight)"));
        int summary = out.indexOf("[chat] server side: 2 problem(s)");
        int cue = out.indexOf("[packet] ClientboundCuePacket to client");
        // The cue reaches the client, which checks its own half after the server's summary.
        assertTrue(cue >= 0 && summary > cue, out.toString());
        int client = out.indexOf("[chat] [ok] model ghostpig") >= 0 ? out.indexOf("[chat] [ok] model ghostpig")
            : out.indexOf("[chat] [!!] model ghostpig");
        assertTrue(client > summary && out.get(out.size() - 1).startsWith("[chat] client side: "), out.toString());
    }

    /** Typed facing south from the spawn: whether the scene answered that it ran. */
    private boolean scene(String name)
    {
        return run("tp 0.5 64 0.5 0 0", "/ghostpig test " + name).contains("[chat] Ghostpig scene: " + name);
    }

    private static void pig(ServerLevel level, double x, double z)
    {
        Pig pig = EntityType.f_20510_.m_20615_(level);
        pig.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(pig);
    }

    @Test
    void everySceneAndEventNameRunsAndAnUnknownOneRunsNothing()
    {
        launcher = new Launcher();
        run("play scenes", "time 1000");
        ServerLevel level = Host.player.m_284548_();
        CommandDispatcher<CommandSourceStack> dispatcher = Host.server.getCommands().getDispatcher();
        List<String> suggested = dispatcher.getCompletionSuggestions(dispatcher.parse("ghostpig test ", new CommandSourceStack(Host.player,
            level, 4))).join().getList().stream().map(Suggestion::getText).toList();
        assertTrue(suggested.containsAll(GhostPigEvents.EVENT_NAMES) && suggested.contains("phase"), suggested.toString());

        // The dev scenes: a cross facing the player, a body being eaten, a pig watching from nine blocks, one that charges.
        assertTrue(scene("cross"));
        assertEquals(ModBlocks.PIG_CROSS.get(), level.m_8055_(new BlockPos(0, 64, 4)).m_60734_());
        assertTrue(scene("corpse"));
        run("tick 40");
        assertTrue(GhostPigEventsTest.all(CorpseEntity.class).get(0).eatenCount() > 0);
        assertTrue(scene("photo"));
        GhostPigEntity watcher = GhostPigEventsTest.all(GhostPigEntity.class).stream().filter(p -> p.getMode() == Mode.WATCH).findFirst()
            .orElseThrow();
        assertEquals(9.0, watcher.m_20182_().m_82554_(Host.player.m_20182_()), 0.01);
        assertTrue(scene("grab"));
        assertTrue(GhostPigEventsTest.all(GhostPigEntity.class).stream().anyMatch(p -> p.getMode() == Mode.ALERT && p.m_5448_() == Host.player));
        assertTrue(run("/ghostpig test nosuch").contains("[chat] Nothing ran: nosuch"));

        // Every event name, in the setting it needs: outdoors a seen cross (cross_empty), rain (glimpse) and pigs far off (feed,
        // sewn, stare, shapeshift); then a shut room with a window, a door, a torch and a radio, a pig outside it (missing).
        List<String> indoors = List.of("window", "ceiling", "knock", "stairs", "stranger", "moved", "flicker_knock", "roof_steps",
            "snuff", "radio", "missing");
        List<String> ran = new ArrayList<>();
        run("leave", "play events", "time 1000");
        level = Host.player.m_284548_();
        run("/ghostpig test cross", "tick 41");
        level.m_8606_(0, 6000, true, false);
        for (int x = -4; x <= 4; x += 4)
        {
            pig(level, x + 0.5, 24.5);
        }
        GhostPigEvents.EVENT_NAMES.stream().filter(name -> !indoors.contains(name) && scene(name)).forEach(ran::add);
        run("leave", "play events indoors", "time 1000");
        level = Host.player.m_284548_();
        GhostPigEventsTest.room(level);
        pig(level, 0.5, 24.5);
        run("break 3 64 -5", "break 3 65 -5", "place minecraft:oak_door 3 64 -5", "place minecraft:torch 2 64 -3",
            "place ghostpig:radio -2 64 2");
        indoors.stream().filter(this::scene).forEach(ran::add);
        assertEquals(GhostPigEvents.EVENT_NAMES.stream().sorted().toList(), ran.stream().sorted().toList());
    }

    @Test
    void phasesMoveTheClockToTheirFirstNightAsTheConfigSays() throws IOException
    {
        launch("[ghostpig]\n\trageNight = 8\n");
        run("play phases");
        ServerLevel level = Host.player.m_284548_();
        assertTrue(run("/ghostpig test phase 3").contains("[chat] Ghostpig night 3, phase 3"));
        assertEquals(2 * 24000L + 13200L, level.m_46468_());
        assertEquals(0.7, GhostPigEntity.pace(level), 1.0E-9);
        // The rage nights begin where the config file puts them.
        assertTrue(run("/ghostpig test phase 4").contains("[chat] Ghostpig night 8, phase 4"));
        assertEquals(0.55, GhostPigEntity.pace(level), 1.0E-9);
        assertTrue(run("/ghostpig test phase 1").contains("[chat] Ghostpig night 1, phase 1"));
        // Outside 1 to 4 the command refuses, as Brigadier words it, and the clock stays.
        assertEquals(List.of("[error] Integer must not be more than 4, found 5", "[error] ...est phase 5<--[HERE]"),
            run("/ghostpig test phase 5"));
        assertTrue(run("/ghostpig test phase 0").contains("[error] Integer must not be less than 1, found 0"));
        assertEquals(13200L, level.m_46468_());
    }
}
