package com.evtenia.ghostpig;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.evtenia.ghostpig.common.world.NoiseTracker;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;

/** GhostPigConfig's specs, registered by GhostPigMod: read from the run folder's config/ and used; a change saved and read again. */
class GhostPigConfigTest
{
    @Test
    void valuesComeFromTheConfigFolderAndChangesAreSaved(@TempDir Path run) throws IOException
    {
        Path before = Host.runDir;
        Host.runDir = run;
        try
        {
            Path common = run.resolve("config/ghostpig-common.toml");
            Files.createDirectories(common.getParent());
            Files.writeString(common, "[senses]\n\tnoiseThreshold = 2.5\n");

            Launcher launcher = new Launcher();
            // The threshold read from the file (not the default 35) is the one the noise rules use.
            launcher.line("play config test");
            NoiseTracker.add(Host.player, 3.0F);
            assertTrue(NoiseTracker.isLoud(Host.player));
            NoiseTracker.forget(Host.player.m_20148_());
            launcher.line("leave");

            // The title-menu switch is saved at once and is still off at the next start.
            GhostPigConfig.setMenuMusic(false);
            new Launcher();
            assertFalse(GhostPigConfig.menuMusic());
        }
        finally
        {
            Host.runDir = before;
        }
    }
}
