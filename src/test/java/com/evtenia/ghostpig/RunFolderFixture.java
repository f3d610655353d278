package com.evtenia.ghostpig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** Each test's own run folder, and the launcher a test starts in it, quit after the test. */
public abstract class RunFolderFixture
{
    private Path before;
    protected Launcher launcher;

    @BeforeEach
    void enter(@TempDir Path run)
    {
        before = Host.runDir;
        Host.runDir = run;
    }

    @AfterEach
    void stop()
    {
        launcher.line("quit");
        Host.runDir = before;
    }

    /** Starts the launcher with these common config lines. */
    protected void launch(String config) throws IOException
    {
        Files.createDirectories(Host.runDir.resolve("config"));
        Files.writeString(Host.runDir.resolve("config/ghostpig-common.toml"), config);
        launcher = new Launcher();
        Out.clear();
    }

    /** The lines, typed one after another; what they printed. */
    protected List<String> run(String... lines)
    {
        return Printed.run(launcher, lines);
    }
}
