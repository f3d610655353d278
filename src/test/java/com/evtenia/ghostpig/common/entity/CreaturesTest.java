package com.evtenia.ghostpig.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** The other version's creatures and blocks come from the registries and live in the world: a body bleeds, a cross faces who placed it (the game tests spawn them, feed the pig, take the page). */
class CreaturesTest
{
    private Path before;
    private Launcher launcher;

    @BeforeEach
    void start(@TempDir Path run) throws IOException
    {
        before = Host.runDir;
        Host.runDir = run;
        // By day, with the night-only rule off: the night's own chase stays away from these worlds.
        Files.createDirectories(run.resolve("config"));
        Files.writeString(run.resolve("config/ghostpig-common.toml"), "[rules]\n\tnightOnly = false\n");
        Out.clear();
        launcher = new Launcher();
    }

    @AfterEach
    void stop()
    {
        launcher.line("leave");
        Host.runDir = before;
    }

    @Test
    void aCultistACorpseAndAPigCrossComeFromTheRegistries()
    {
        launcher.line("play creatures");
        ServerLevel level = Host.player.m_284548_();
        CorpseEntity corpse = CorpseEntity.of(Host.player);
        corpse.m_6034_(-6.5, 64.0, 0.5);
        level.m_7967_(corpse);
        // Placed facing the player, who looks south from 0.5 64 0.5.
        launcher.line("place ghostpig:pig_cross 0 64 4");
        launcher.line("tick 40");

        BlockState cross = level.m_8055_(new BlockPos(0, 64, 4));
        assertSame(ModBlocks.PIG_CROSS.get(), cross.m_60734_());
        assertEquals(Direction.NORTH, cross.m_61143_(PigCrossBlock.f_54117_));
        // The body bleeds into the ground around it: its pool is the registered blood block.
        boolean pooled = false;
        for (BlockPos at : BlockPos.m_121940_(new BlockPos(-9, 62, -2), new BlockPos(-4, 66, 3)))
        {
            pooled |= level.m_8055_(at).m_60734_() instanceof BloodBlock;
        }
        assertTrue(pooled, "no blood around the corpse");
    }
}
