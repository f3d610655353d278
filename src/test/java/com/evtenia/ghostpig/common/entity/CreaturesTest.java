package com.evtenia.ghostpig.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlockEntity;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModItems;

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

/** The other version's creatures and blocks come from the registries and live in the world; the ghost pig eats what it is fed. */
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
        CultistEntity cultist = ModEntities.CULTIST.get().m_20615_(level);
        cultist.m_7678_(8.5, 64.0, 0.5, 0.0F, 0.0F);
        level.m_7967_(cultist);
        CorpseEntity corpse = CorpseEntity.of(Host.player);
        corpse.m_6034_(-6.5, 64.0, 0.5);
        level.m_7967_(corpse);
        // Placed facing the player, who looks south from 0.5 64 0.5.
        launcher.line("place ghostpig:pig_cross 0 64 4");
        launcher.line("tick 40");

        assertTrue(Out.lines().contains("[entity+] #" + cultist.m_19879_() + " ghostpig:cultist at 8.5 64.0 0.5"));
        assertTrue(Out.lines().contains("[entity+] #" + corpse.m_19879_() + " ghostpig:corpse at -6.5 64.0 0.5"));
        assertTrue(cultist.m_6084_() && corpse.m_6084_());
        BlockState cross = level.m_8055_(new BlockPos(0, 64, 4));
        assertSame(ModBlocks.PIG_CROSS.get(), cross.m_60734_());
        assertEquals(Direction.NORTH, cross.m_61143_(PigCrossBlock.f_54117_));
        assertTrue(level.m_7702_(new BlockPos(0, 64, 4)) instanceof PigCrossBlockEntity);
        // Its page comes off once.
        launcher.line("useon 0 64 4");
        launcher.line("useon 0 64 4");
        int notes = 0;
        for (int slot = 0; slot < Host.player.m_150109_().m_6643_(); slot++)
        {
            notes += Host.player.m_150109_().m_8020_(slot).m_150930_(ModItems.OLD_NOTE.get()) ? 1 : 0;
        }
        assertEquals(1, notes);
        // The body bleeds into the ground around it: its pool is the registered blood block.
        boolean pooled = false;
        for (BlockPos at : BlockPos.m_121940_(new BlockPos(-9, 62, -2), new BlockPos(-4, 66, 3)))
        {
            pooled |= level.m_8055_(at).m_60734_() instanceof BloodBlock;
        }
        assertTrue(pooled, "no blood around the corpse");
    }

    @Test
    void aGhostPigFedACorpseEatsItPartByPart()
    {
        launcher.line("play feeding");
        ServerLevel level = Host.player.m_284548_();
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE.get(), level);
        corpse.m_6034_(8.5, 64.0, 8.5);
        level.m_7967_(corpse);
        GhostPigEntity pig = ModEntities.GHOST_PIG.get().m_20615_(level);
        pig.m_7678_(12.5, 64.0, 8.5, 0.0F, 0.0F);
        level.m_7967_(pig);
        pig.feedOn(corpse);
        launcher.line("tick 200");

        assertEquals(GhostPigEntity.Mode.FEED, pig.getMode());
        assertTrue(corpse.eatenCount() >= 2, "eaten: " + corpse.eatenCount());
        assertTrue(pig.m_20280_(corpse) < 2.5 * 2.5, "it walked to the body");
        assertTrue(Out.lines().stream().anyMatch(line -> line.startsWith("[sound] ghostpig:corpse_tear")));
    }
}
