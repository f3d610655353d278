package com.evtenia.ghostpig;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** GhostPigConfig's specs, registered by GhostPigMod: read from the run folder's config/, corrected, saved, read again. */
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
            Path client = run.resolve("config/ghostpig-client.toml");
            Files.createDirectories(common.getParent());
            Files.writeString(common, "[senses]\n\tnoiseThreshold = 2.5\n[grab]\n\thitsToEscape = 999\n");

            Launcher launcher = new Launcher();
            assertEquals(2.5, GhostPigConfig.NOISE_THRESHOLD.get());
            // Out of its range 1..50: clamped, as Forge corrects it; a key the file lacks takes its default.
            assertEquals(50, GhostPigConfig.ESCAPE_HITS.get());
            assertTrue(GhostPigConfig.NIGHT_ONLY.get());
            String written = Files.readString(common);
            assertTrue(written.contains("hitsToEscape = 50") && written.contains("nightOnly = true")
                && written.contains("noiseThreshold = 2.5"), written);
            assertTrue(Files.readString(client).contains("menuMusic = true"));

            // The threshold read from the file is the one the noise rules use.
            launcher.line("play config test");
            NoiseTracker.add(Host.player, 3.0F);
            assertTrue(NoiseTracker.isLoud(Host.player));
            NoiseTracker.forget(Host.player.m_20148_());
            launcher.line("leave");

            // The title-menu switch is saved at once and is still off at the next start.
            GhostPigConfig.setMenuMusic(false);
            assertFalse(GhostPigConfig.menuMusic());
            assertTrue(Files.readString(client).contains("menuMusic = false"));
            new Launcher();
            assertFalse(GhostPigConfig.menuMusic());
        }
        finally
        {
            Host.runDir = before;
        }
    }
}
