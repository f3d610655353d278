/*
 * Writes a quiet common config into a test's run folder and starts a launcher there. The
 * constructor merges the fixed quiet settings with the test's own, writes them as TOML under
 * config, swaps Host.runDir to the run folder and only then creates the Launcher. play must come
 * before level, player or persisted, since those read Host.player. close quits the launcher and
 * restores the previous run folder, so the class belongs in a try-with-resources block.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.Printed;

import static com.evtenia.ghostpig.Printed.has;
import static com.evtenia.ghostpig.Printed.count;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import standin.Host;
import standin.Launcher;

/**
 * The launcher in a test's own run folder, its common config keeping every timed event quiet but those a test turns
 * back on ("section.key = value"), and the other version's timed events held off by its event lock once a world is open.
 */
final class QuietWorld implements AutoCloseable
{
    /**
     * Each entry has the form "section.key = value". A test setting with the same section and key
     * replaces one of these: "events.firstEventDelay = 0" overwrites 10000 and keeps its place in
     * the events section.
     */
    private static final String[] QUIET = {"events.firstEventDelay = 10000", "randomEvents.randomEvents = false",
        "journal.nightJournal = false", "lookout.events = false", "sewn.enabled = false", "theHold.enabled = false",
        "rules.dayEvents = false", "shapeshift.shapeshifting = false", "dreams.dreams = false",
        "cultists.ritualStalking = false"};

    final Launcher launcher;
    private final Path before;

    QuietWorld(Path run, String... config) throws IOException
    {
        Map<String, Map<String, String>> sections = new LinkedHashMap<>();
        for (String[] settings : new String[][]{QUIET, config})
        {
            for (String setting : settings)
            {
                // Splits on the first dot or on an equals sign with any spaces around it, at most
                // three parts. "cultists.stalkShowings = 2" becomes cultists, stalkShowings and 2,
                // so every setting must contain both separators.
                String[] parts = setting.split("\\.|\\s*=\\s*", 3);
                sections.computeIfAbsent(parts[0], s -> new LinkedHashMap<>()).put(parts[1], parts[2]);
            }
        }
        // Sections come out in the order they were first seen, each key tab-indented under its
        // bracketed header.
        StringBuilder toml = new StringBuilder();
        sections.forEach((section, values) ->
        {
            toml.append('[').append(section).append("]\n");
            values.forEach((key, value) -> toml.append('\t').append(key).append(" = ").append(value).append('\n'));
        });
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/ghostpig-common.toml"), toml);
        // The old folder is saved for close. The Launcher is built only after runDir points at the
        // new folder, which is where the config was just written.
        before = Host.runDir;
        Host.runDir = run;
        launcher = new Launcher();
    }

    void play(String world)
    {
        launcher.line("play " + world);
        // The lock is taken right after the world opens because level() needs the player that play
        // sets.
        GhostPigGlobalEventLock.start(level(), "quiet test", 10_000_000L);
    }

    /** Feeds the lines; returns what they printed. */
    List<String> run(String... lines)
    {
        return Printed.run(launcher, lines);
    }

    ServerPlayer player()
    {
        return Host.player;
    }

    ServerLevel level()
    {
        return Host.player.m_284548_();
    }

    CompoundTag persisted()
    {
        return player().getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }

    @Override
    public void close()
    {
        // The launcher quits before runDir is restored, while it still points at this test's
        // folder.
        launcher.line("quit");
        Host.runDir = before;
    }
}
