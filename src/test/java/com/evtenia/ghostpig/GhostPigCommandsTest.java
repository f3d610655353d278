/*
 * Drives the /ghostpig and /ghostpig_events commands as a player types them: run() takes text
 * lines and returns the printed lines, which the tests search. Each case opens a world with "play
 * <name>" and ends it with "leave", so state such as the event lock is checked both inside one
 * world and in the next. SCENES is walked row by row, checking each literal's answer and a sign
 * its scene moves on. Other tests cover the timers and their tab completion, the day/night flick,
 * and the secret ending, including players who leave mid-scene.
 */
package com.evtenia.ghostpig;

import static com.evtenia.ghostpig.Printed.has;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.event.GhostPigSpawnEvents;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 2-5: /ghostpig, every /ghostpig_events scene, the timers, the day flick and the ending, typed as a player does. */
class GhostPigCommandsTest extends LauncherFixture
{
    /**
     * Each literal of /ghostpig_events: the setting it needs, what the player then does, the ticks that follow, what the command
     * shows (an entity or a packet), what then shows the scene moving on ("listed": the entities listed change), and its answer
     * when that is not "Ghostpig event triggered: <literal>".
     */
    private static final String[][] SCENES = {
        {"stalk", "", "tp 0.5 64 0.5 180 0", "100", "ghostpig:ghost_pig_stalker", "ghostpig:cavenoise", null},
        {"stalking", "", "tp 0.5 64 0.5 180 0", "100", "ghostpig:ghost_pig_stalker", "ghostpig:cavenoise", null},
        {"chase", "", "", "40", "ghostpig:ghost_pig_chaser", "listed", null},
        // The flat world has no cave to hide in: the cave scenes find no place, the timed spawn comes over the surface.
        {"cave", "", "", "0", null, null, "No valid Ghostpig event position found: cave"},
        {"cave_spawn", "", "", "0", null, null, "No valid Ghostpig event position found: cave_spawn"},
        {"surface", "", "", "40", "ghostpig:ghost_pig_surface", "listed", null},
        {"surface_spawn", "", "", "40", "ghostpig:ghost_pig_surface", "listed", null},
        {"timer_spawn", "", "", "40", "ghostpig:ghost_pig_surface", "listed", null},
        {"ceiling", "place minecraft:stone 0 67 0", "tp 0.5 64 0.5 0 -90", "20", "ghostpig:ghost_pig_ceiling", "[entity-]", null},
        {"ceiling", "", "", "0", null, null, "No valid Ghostpig event position found: ceiling"},
        {"ceiling_event", "place minecraft:stone 0 67 0", "tp 0.5 64 0.5 0 -90", "20", "ghostpig:ghost_pig_ceiling", "[entity-]", null},
        {"window", "place minecraft:glass 0 65 4", "", "130", "ghostpig:ghost_pig_window", "[entity-]", null},
        {"window_event", "place minecraft:glass 0 65 4", "", "130", "ghostpig:ghost_pig_window", "[entity-]", null},
        {"flicker", "", "", "0", "ClientboundFlickerPacket", null, null},
        {"screen_flicker", "", "", "0", "ClientboundFlickerPacket", null, null},
        {"dayflick", "time 14000", "", "0", "ClientboundFlickerPacket", null, null},
        {"daynight_flick", "", "", "0", "ClientboundFlickerPacket", null, null},
        {"jumpscare", "", "", "30", "ghostpig:ghost_pig_jumpscare", "ghostpig:jumpscare_sound", null},
        {"abnormal", "", "tp 0.5 64 17", "140", "ghostpig:abnormal_pig", "ghostpig:stand_up", null},
        {"abnormal_pig", "", "tp 0.5 64 17", "140", "ghostpig:abnormal_pig", "ghostpig:stand_up", null},
        {"campfire_ritual", "time 13000", "tp 0.5 64 30", "401", "minecraft:sheep", "ghostpig:campfire_event1", null},
        {"campfire_force", "", "tp 0.5 64 30", "401", "minecraft:sheep", "ghostpig:campfire_event1", null},
        {"campfire_ritual_force", "", "tp 0.5 64 30", "401", "minecraft:sheep", "ghostpig:campfire_event1", null},
        {"pig_cross", "", "", "60", "minecraft:pig", "listed", null},
        {"pig_square", "", "tp 0.5 64 12", "100", "ghostpig:abnormal_pig", "ghostpig:stand_up", null},
        {"prayer_circle", "", "tp 0.5 64 20", "100", "ghostpig:abnormal_pig", "ghostpig:spotted", null},
        {"moss_cross", "", "tp 0.5 64 22", "100", "ghostpig:abnormal_pig", "[entity-]", null},
        {"abnormal_player", "", "", "120", "ghostpig:abnormal_player", "[entity-]", null},
        {"player_pig", "", "", "120", "ghostpig:abnormal_player", "[entity-]", null},
        {"unknown_pig", "", "", "120", "ghostpig:unknown_pig", "[entity-]", null},
        {"unknown_swarm", "", "", "20", "ghostpig:unknown_pig", "ghostpig:malformed_pig_reverse", null},
        {"malformed", "", "", "0", null, null, "Ghostpig event triggered: malformed_random"},
        {"malformed random", "", "", "0", null, null, "Ghostpig event triggered: malformed_random"},
        {"malformed twisted_feeding", "", "tp 0.5 64 18", "40", "ghostpig:twisted_malformed_pig", "ClientboundFlickerPacket",
            "Ghostpig event triggered: malformed_twisted_feeding"},
        {"malformed sky_triangle", "", "tp 0.5 64 25", "60", "ghostpig:malformed_pig", "ClientboundFlickerPacket",
            "Ghostpig event triggered: malformed_sky_triangle"},
        {"malformed malformed_circle", "", "tp 0.5 64 20", "20", "ghostpig:malformed_pig", "[entity-]",
            "Ghostpig event triggered: malformed_malformed_circle"},
        {"malformed moss_meat_cross", "", "", "0", null, null, "Ghostpig event triggered: malformed_moss_meat_cross"},
        {"malformed nope", "", "", "0", null, null, "No valid Ghostpig event position found: malformed_nope"},
        {"vanilla_pig_circle", "", "tp 0.5 64 18", "60", "minecraft:pig", "[entity+]", null},
        {"pig_circle", "", "tp 0.5 64 18", "60", "minecraft:pig", "[entity+]", null},
        {"twisted_vanilla_pig", "", "tp 0.5 64 3", "60", "minecraft:pig", "ghostpig:malformed_pig", null},
        {"twisted_pig", "", "tp 0.5 64 3", "60", "minecraft:pig", "ghostpig:malformed_pig", null},
        {"day10_all", "", "", "20", "ghostpig:unknown_pig", "ghostpig:malformed_pig_reverse", null},
        {"day_ten_all", "", "", "20", "ghostpig:unknown_pig", "ghostpig:malformed_pig_reverse", "Ghostpig event triggered: day10_all"},
        {"all_events_day10", "", "", "20", "ghostpig:unknown_pig", "ghostpig:malformed_pig_reverse",
            "Ghostpig event triggered: day10_all"},
        {"ending", "", "", "0", null, null, "Secret ending locked. Missing photos: Campfire Ritual, Pig Cross, Ghostpig Sighting,"
            + " Abnormal Pig, Praying Circle, Moss Cross"},
        {"ending_force", "", "", "60", "ghostpig:ghost_pig_stalker", "[entity-]", "Ghostpig secret ending started."},
    };

    /**
     * Reads the host player's level time; after a flick it is compared against 13000 or 25000 to
     * see where the sky landed.
     */
    private static long dayTime()
    {
        return Host.player.m_284548_().m_46468_();
    }

    /** A second player joins the world at x 64 z. */
    private static ServerPlayer join(double x, double z)
    {
        // Builds a second server player in the host's level with a random UUID and the name
        // "Guest", so each call gives a distinct profile.
        ServerPlayer guest = new ServerPlayer(Host.server, Host.player.m_284548_(), new GameProfile(UUID.randomUUID(), "Guest"));
        // y is fixed at 64, the same height the tp lines in SCENES use; only x and z vary.
        guest.m_6021_(x, 64.0, z);
        // Placing the guest through the server's player list makes it a joined player; later the
        // same list removes it to act as a logout.
        Host.server.m_6846_().placeNewPlayer(guest);
        return guest;
    }

    @Test
    void ghostpigSpawnsAStalkerWhileNoEventIsActive()
    {
        // A fresh world has no event running, so the first /ghostpig must print both an added
        // stalker entity and the spawn message.
        List<String> first = run("play stalker", "/ghostpig");
        assertTrue(has(first, "[entity+]") && has(first, "ghostpig:ghost_pig_stalker"), first.toString());
        assertTrue(first.contains("[chat] A Ghostpig was spawned nearby."), first.toString());

        // The stalker holds the event lock for 400 ticks: every event command is refused until it runs out.
        assertTrue(run("/ghostpig").contains("[chat] A Ghostpig event is already active: stalking (20s left)"));
        // The lock starts at 400 ticks, shown as 20s; after tick 200 it shows 10s, and each of the
        // three commands prints that same refusal, hence the count of 3.
        List<String> refused = run("tick 200", "/ghostpig_events chase", "/ghostpig dayflick", "/ghostpig ending force");
        assertEquals(3, refused.stream().filter(line -> line.equals("[chat] A Ghostpig event is already active: stalking (10s left)")).count());
        // A refusal must also leave no side effect: no chaser entity and no flicker packet is
        // printed.
        assertTrue(!has(refused, "ghost_pig_chaser") && !has(refused, "ClientboundFlickerPacket"), refused.toString());
        // Another 200 ticks makes 400 in all, so the lock has run out and /ghostpig spawns again.
        assertTrue(run("tick 200", "/ghostpig").contains("[chat] A Ghostpig was spawned nearby."));

        // The lock is the world's own: a world opened next starts free, whatever game time the last one had reached.
        assertTrue(run("leave", "play stalker two", "/ghostpig").contains("[chat] A Ghostpig was spawned nearby."));
    }

    @Test
    void everyEventLiteralRunsItsScene()
    {
        // With no literal the command lists the events; only the opening names of that list are
        // checked.
        assertTrue(has(run("play events", "/ghostpig_events"), "[chat] Ghostpig events: stalking, cave_spawn, surface_spawn"));
        // A name that is no literal is refused by Brigadier, as Minecraft words it.
        assertEquals(List.of("[error] Incorrect argument for command", "[error] ...ig_events nope<--[HERE]"),
            run("/ghostpig_events nope"));
        run("leave");

        for (String[] scene : SCENES)
        {
            String literal = scene[0];
            // Each row gets its own world: play, apply the setting (empty when none is needed),
            // fire the literal, then print the entity list.
            List<String> shown = run("play scene " + literal, scene[1], "/ghostpig_events " + literal, "entities");
            // Column 6 replaces the default answer for aliases and refusals; for example
            // "malformed" answers as malformed_random.
            String answer = "[chat] " + (scene[6] == null ? "Ghostpig event triggered: " + literal : scene[6]);
            assertTrue(shown.contains(answer), literal + ": " + shown);
            // Column 4 is null for scenes that show nothing at once, such as the cave scenes
            // refused in the flat world.
            assertTrue(scene[4] == null || has(shown, scene[4]), literal + " shows no " + scene[4] + ": " + shown);
            // Only dayflick and daynight_flick end in "flick"; screen_flicker does not, so it
            // skips the time check.
            if (literal.endsWith("flick"))
            {
                // The sky flips: a night jumps to the next morning, a day to its own nightfall.
                assertEquals(scene[1].isEmpty() ? 13000L : 25000L, dayTime(), literal);
            }
            // A null column 5 means the row has no follow-up to check, as with the flicker
            // packets.
            if (scene[5] != null)
            {
                // Lines starting with "#" are the entity listing; it is kept from before the
                // follow-up so it can be compared afterwards.
                List<String> listed = shown.stream().filter(line -> line.startsWith("#")).toList();
                // Column 2 is the player's move (a tp, or empty) and column 3 the ticks to wait;
                // for example jumpscare waits 30 ticks, then its sound is looked for.
                List<String> later = run(scene[2], "tick " + scene[3], "entities");
                // A "listed" row passes when the "#" lines differ from before; any other row
                // passes when a line not starting with "#" contains the marker, such as
                // "[entity-]" or a sound id.
                assertTrue(scene[5].equals("listed") ? !later.stream().filter(line -> line.startsWith("#")).toList().equals(listed)
                    : later.stream().anyMatch(line -> !line.startsWith("#") && line.contains(scene[5])), literal + " did not move on: " + later);
            }
            // Leaving ends the row's world so the next row starts in its own.
            run("leave");
        }
        // A ritual left alone ends when its lock runs out and frees the lock for the next event.
        for (String[] ignored : new String[][] {{"pig_cross", "640"}, {"pig_square", "640"}, {"campfire_ritual_force", "3640"}})
        {
            // The ritual is started and left alone past its lock: 640 ticks for the pig rituals,
            // 3640 for the forced campfire.
            run("play ignored " + ignored[0], "/ghostpig_events " + ignored[0], "tick " + ignored[1]);
            // dayflick succeeding shows that the ritual released the lock.
            assertTrue(run("/ghostpig dayflick").contains("[chat] Ghostpig day/night flicker triggered."), ignored[0]);
            run("leave");
        }
    }

    @Test
    void timersAnswerForEveryEventGroup()
    {
        run("play timers");
        // With no name, and with "all", the answer is the spawn events' summary of all their timers.
        String summary = "[chat] Ghostpig timers: stalking ";
        // The bare form and "all" must both give the same summary prefix.
        assertTrue(has(run("/ghostpig timer"), summary) && has(run("/ghostpig timer all"), summary));

        String[][] answers = {
            {"stalking", "Ghostpig timer stalking: "}, {"timer_spawn", "Ghostpig timer timer_spawn: "},
            {"ceiling_event", "Ghostpig timer ceiling_event: 1200s"}, {"window_event", "Ghostpig timer window_event: "},
            {"screen_flicker", "Ghostpig timer screen_flicker: 900s"}, {"daynight_flick", "Ghostpig timer daynight_flick: "},
            {"abnormal_pig", "Ghostpig timer abnormal_pig: 700s"}, {"chase", "Ghostpig timer chase: 650s"},
            {"jumpscare", "Ghostpig timer jumpscare: 1000s"}, {"unknown_pig", "Ghostpig timer unknown_pig: 2000s"},
            {"unknown_swarm", "Ghostpig timer unknown_swarm: 3000s"}, {"campfire_ritual", "Ghostpig timer campfire_ritual: "},
            {"pig_cross", "Ghostpig timer pig_cross: "}, {"pig_square", "Ghostpig timer pig_square: "},
            {"prayer_circle", "Ghostpig timer prayer_circle: "}, {"moss_cross", "Ghostpig timer moss_cross: "},
            {"abnormal_player", "Ghostpig timer abnormal_player: "}, {"player_pig", "Ghostpig timer abnormal_player: "},
            {"vanilla_pig_circle", "vanilla_pig_circle: "}, {"pig_circle", "vanilla_pig_circle: "},
            {"twisted_vanilla_pig", "twisted_vanilla_pig: "}, {"twisted_pig", "twisted_vanilla_pig: "},
            {"first_pig_attack", "First pig attack scare: unused, 50% chance still available."},
            {"day10_all", "day10_all: 10800s until"}, {"day_ten_all", "day10_all: 10800s until"},
            {"all_events_day10", "day10_all: 10800s until"},
            // Names that are no literal go through <event_name> to the group that knows them.
            {"cave", "Ghostpig timer timer_spawn: "}, {"campfire", "Ghostpig timer campfire_ritual: "},
            {"prayer", "Ghostpig timer prayer_circle: "}, {"sky_triangle", "Malformed pig timer: "},
            {"malformed_events", "Malformed pig timer: "},
            {"nope", "Unknown Ghostpig timer: nope. Try stalking, timer_spawn"},
        };
        for (String[] answer : answers)
        {
            List<String> shown = run("/ghostpig timer " + answer[0]);
            // Each name must print exactly one line, and only its prefix is checked because
            // remaining times vary; aliases such as player_pig answer under their group's name,
            // here abnormal_player.
            assertTrue(shown.size() == 1 && shown.get(0).startsWith("[chat] " + answer[1]), answer[0] + ": " + shown);
        }
        // jumpscare starts at 1000s; 200 ticks are 10 seconds at 20 ticks a second, which leaves
        // 990s.
        assertTrue(has(run("tick 200", "/ghostpig timer jumpscare"), "Ghostpig timer jumpscare: 990s remaining"));
        // A second player far away walks toward their own stalker, not from where the first one stood.
        ServerPlayer guest = join(2000.5, 0.5);
        // One tick passes so the guest's stalking timer is read after the server has ticked with
        // them in the world.
        run("tick");
        // The guest stands 2000 blocks off on x; a reading of 0 blocks would mean the distance was
        // not measured from where the guest stands.
        assertTrue(!GhostPigSpawnEvents.describeTimer(guest, "stalking").startsWith("Ghostpig timer stalking: 0 blocks"));

        // <event_name> suggests every group's timer names.
        CommandDispatcher<CommandSourceStack> dispatcher = Host.server.getCommands().getDispatcher();
        // The host player's source at permission level 4, the highest Minecraft grants.
        CommandSourceStack source = new CommandSourceStack(Host.player, Host.player.m_284548_(), 4);
        // The trailing space asks for completions of the <event_name> argument.
        List<String> suggested = dispatcher.getCompletionSuggestions(dispatcher.parse("ghostpig timer ", source)).join().getList()
            .stream().map(Suggestion::getText).toList();
        assertTrue(suggested.containsAll(List.of("all", "stalking", "unknown_swarm", "campfire_ritual", "pig_square", "prayer_circle",
            "abnormal_player", "malformed_events", "sky_triangle", "vanilla_pig_circle", "first_pig_attack", "day10_all")), suggested.toString());
        // With the prefix "sk", sky_triangle must be the only suggestion.
        assertEquals(List.of("sky_triangle"), dispatcher.getCompletionSuggestions(dispatcher.parse("ghostpig timer sk", source)).join()
            .getList().stream().map(Suggestion::getText).toList());
    }

    @Test
    void dayFlickAndTheEnding()
    {
        List<String> flick = run("play ending", "/ghostpig dayflick");
        assertTrue(flick.contains("[chat] Ghostpig day/night flicker triggered.") && has(flick, "ClientboundFlickerPacket"), flick.toString());
        // The first flick in a fresh world lands on 13000, nightfall.
        assertEquals(13000L, dayTime());
        // The flick takes the event lock itself: 5s left is 100 ticks.
        assertTrue(has(run("/ghostpig dayflick"), "[chat] A Ghostpig event is already active: dayflick (5s left)"));
        run("leave");

        // Without the six photos of the album the ending is refused, by /ghostpig ending and by /ghostpig_events ending.
        String locked = "[chat] Secret ending locked. Missing photos: Campfire Ritual, Pig Cross, Ghostpig Sighting, Abnormal Pig,"
            + " Praying Circle, Moss Cross";
        run("play ending two");
        // Exactly one line, the refusal, with nothing spawned or sent.
        assertEquals(List.of(locked), run("/ghostpig ending"));
        assertEquals(List.of(locked), run("/ghostpig_events ending"));

        // Forced, it runs to its end: photo scenes, pull-back, credits (their music on the client), stare, black, stop.
        List<String> ending = run("/ghostpig ending force");
        assertTrue(ending.contains("[chat] Ghostpig secret ending started."), ending.toString());
        // The forced ending puts the host in spectator at once.
        assertEquals(GameType.SPECTATOR, Host.player.f_8941_.m_9290_());
        // The 2640 ticks are appended to the start's lines, so the counts below cover the whole
        // run.
        ending.addAll(run("tick 2640"));
        // Twelve ending packets reach the client over the whole run.
        assertEquals(12, ending.stream().filter(line -> line.equals("[packet] ClientboundEndingPacket to client")).count());
        assertTrue(ending.contains("[sound] ghostpig:ending"), ending.toString());
        // When the scene ends, the host is back in survival.
        assertEquals(GameType.SURVIVAL, Host.player.f_8941_.m_9290_());
        assertTrue(!has(run("entities"), "ghostpig:"), "the scene's figures are gone");
        assertTrue(run("/ghostpig dayflick").contains("[chat] Ghostpig day/night flicker triggered."), "the lock is free again");

        // One who logs out mid-scene leaves in their own game mode, where they stood.
        run("leave", "play ending four");
        // The guest joins the scene's world before the ending is forced.
        ServerPlayer guest = join(5.5, 5.5);
        run("/ghostpig ending force", "tick 20");
        // Twenty ticks in, the guest is in spectator like the host.
        assertEquals(GameType.SPECTATOR, guest.f_8941_.m_9290_());
        // Removing the guest from the player list is the logout.
        Host.server.m_6846_().remove(guest);
        // On leaving, the guest gets survival back.
        assertEquals(GameType.SURVIVAL, guest.f_8941_.m_9290_());
        // The guest also stays at x 5.5, where it was placed.
        assertEquals(5.5, guest.m_20185_(), 0.001);

        // A server stopped in the middle of a scene cleans it up first, as its own end does, so the world is saved without it.
        run("leave", "play ending three", "/ghostpig ending force", "tick 200");
        // Keeps the player of the interrupted ending; the next "leave" stops that world 200 ticks
        // into the scene.
        ServerPlayer watcher = Host.player;
        // A new world then sets nightfall, 13000, and starts a campfire ritual to be interrupted
        // the same way.
        run("leave", "play ritual", "time 13000", "/ghostpig_events campfire_ritual");
        // The stopped world's player was returned to survival when its world closed.
        assertEquals(GameType.SURVIVAL, watcher.f_8941_.m_9290_());
        // Keeps the ritual's level so its entities can still be checked after leaving.
        ServerLevel level = Host.player.m_284548_();
        run("leave");
        for (Entity entity : level.m_8583_())
        {
            // No AbnormalPigEntity may remain in the level once it has been left.
            assertTrue(!(entity instanceof AbnormalPigEntity), "the ritual's pigs are gone");
        }
    }
}
