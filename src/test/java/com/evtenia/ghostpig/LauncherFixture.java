package com.evtenia.ghostpig;

import org.junit.jupiter.api.BeforeEach;

import standin.Launcher;
import standin.Out;

/** A launcher started, without a config file, in each test's own run folder. */
public abstract class LauncherFixture extends RunFolderFixture
{
    @BeforeEach
    void start()
    {
        launcher = new Launcher();
        Out.clear();
    }
}
