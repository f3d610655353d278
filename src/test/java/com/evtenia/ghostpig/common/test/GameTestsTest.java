/*
 * Runs the launcher's gametest line for one namespace at a time, by setting the JVM-wide
 * forge.enabledGameTestNamespaces property, and keeps only the "[gametest]" lines it prints. start
 * and stop wrap each test: they swap Host.runDir for a fresh temporary folder and back, and clear
 * the output and the property, so neither test sees the other's files or lines.
 */
package com.evtenia.ghostpig.common.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** The `gametest` line: the mod's game tests run in the arena structure and pass; a test that times out fails with its message. */
class GameTestsTest
{
    private static final String NAMESPACES = "forge.enabledGameTestNamespaces";
    private Path before;

    @BeforeEach
    void start(@TempDir Path run)
    {
        // Host.runDir is static and shared, so it is saved here and restored in stop.
        before = Host.runDir;
        Host.runDir = run;
        Out.clear();
    }

    @AfterEach
    void stop()
    {
        // A system property outlives the test, so it is cleared for whatever runs next.
        System.clearProperty(NAMESPACES);
        Host.runDir = before;
    }

    private static List<String> gametest(String namespaces)
    {
        System.setProperty(NAMESPACES, namespaces);
        new Launcher().line("gametest");
        return Out.lines().stream().filter(line -> line.startsWith("[gametest]")).toList();
    }

    @Test
    void theModsGameTestsAllPass()
    {
        List<String> lines = gametest("ghostpig");

        assertEquals("[gametest] 9 tests: 9 passed, 0 failed", lines.get(lines.size() - 1));
        assertTrue(lines.contains("[gametest] ghostpiggametests.iteatsthebody passed in 100 ticks"), lines.toString());
    }

    @Test
    void aTestThatTimesOutFailsWithItsMessageAndTheNextStillRuns()
    {
        List<String> lines = gametest("ghostpigcheck");

        // Order matters: the timed-out test fails with its assertion's message, then the next one
        // still runs and passes after its 5 ticks.
        assertEquals(List.of("[gametest] checkgametests.awaitsinvain failed: the clock never ran backwards",
            "[gametest] checkgametests.brunsafterit passed in 5 ticks", "[gametest] 2 tests: 1 passed, 1 failed"), lines);
    }
}
