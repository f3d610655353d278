package com.evtenia.ghostpig;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** A test class's launcher, started in each test's own run folder and quit after it. */
public abstract class LauncherFixture
{
    private Path before;
    protected Launcher launcher;

    @BeforeEach
    void start(@TempDir Path run)
    {
        before = Host.runDir;
        Host.runDir = run;
        launcher = new Launcher();
        Out.clear();
    }

    @AfterEach
    void stop()
    {
        launcher.line("quit");
        Host.runDir = before;
    }

    /** The lines, typed one after another; what they printed. */
    protected List<String> run(String... lines)
    {
        return Printed.run(launcher, lines);
    }
}
