/*
 * Confirms that the rights notice reaches the error stream only once across two logins in one run,
 * and that a runtime-check warning line is written as well. The test resets the guard's static
 * flag by reflection and sends System.err into a buffer for the whole session. A finally block
 * puts the stream and the run directory back even if a command throws.
 */
package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;

/** The rights notice goes to the log once, when the first player of the run logs in. */
class GhostPigAntiPortGuardTest
{
    @Test
    void theNoticeIsLoggedOnceAtTheFirstLogin(@TempDir Path run) throws ReflectiveOperationException
    {
        Field logged = GhostPigAntiPortGuard.class.getDeclaredField("logged");
        logged.setAccessible(true);
        logged.setBoolean(null, false); // as at the start of a run (other tests share this JVM)
        Path before = Host.runDir;
        Host.runDir = run;
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try
        {
            Launcher launcher = new Launcher();
            launcher.line("play rights");
            // Leaving and playing again gives a second login in the same run, and that second
            // login must not print the notice again.
            launcher.line("leave");
            launcher.line("play rights");
            launcher.line("quit");
        }
        finally
        {
            System.setErr(err);
            Host.runDir = before;
        }
        String text = log.toString(StandardCharsets.UTF_8);
        int first = text.indexOf(GhostPigAntiPortGuard.RIGHTS_NOTICE);
        assertTrue(first >= 0);
        // The search restarts one character past the first hit, so -1 means no second copy
        // anywhere after it.
        assertEquals(-1, text.indexOf(GhostPigAntiPortGuard.RIGHTS_NOTICE, first + 1));
        assertTrue(text.contains("WARN ghostpig-rights - Runtime check: dist=CLIENT, forgeLoaded=true, minecraft=1.20.1, modVersion=4.0"));
    }
}
