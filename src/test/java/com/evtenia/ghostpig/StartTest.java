/*
 * Starts the launcher in a fresh run folder and checks the lines it prints as it loads: each
 * registry's ghostpig ids, entity attributes, the spawn placement, the spawn-egg tab and the
 * network channel's packets in order. It then opens a world to check that both commands exist,
 * that the ghost pig's spawn rule passes only once a block shades the spot, and that a spawned
 * ghost pig has the expected maximum health. The previous run folder is restored and the launcher
 * quit in a finally block.
 */
package com.evtenia.ghostpig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** Job 1: the launcher loads the mod as Forge does and reports what it registered. */
class StartTest
{
    /**
     * Falls back to a "(no prefix)" text instead of throwing, so assertHas fails with a message
     * naming the report that never appeared.
     */
    private static String reported(List<String> lines, String prefix)
    {
        return lines.stream().filter(line -> line.startsWith(prefix)).findFirst().orElse("(no " + prefix + ")");
    }

    private static void assertHas(String line, String... ids)
    {
        for (String id : ids)
        {
            assertTrue(line.contains("ghostpig:" + id), id + " missing from " + line);
        }
    }

    @Test
    void theLauncherLoadsTheMod(@TempDir Path run)
    {
        Path before = Host.runDir;
        Host.runDir = run;
        // The output is cleared before the launcher is built, so the lines read below come only
        // from this load.
        Out.clear();
        Launcher launcher = new Launcher();
        try
        {
            List<String> lines = Out.lines();
            String[] entityTypes = {"ghost_pig", "ghost_pig_stalker", "ghost_pig_chaser", "ghost_pig_cave", "ghost_pig_surface",
                "ghost_pig_ceiling", "ghost_pig_window", "ghost_pig_jumpscare", "abnormal_pig", "unknown_pig", "abnormal_player",
                "malformed_pig", "twisted_malformed_pig", "cartoon_cat"};
            assertHas(reported(lines, "[registry] ghostpig entity_type:"), entityTypes);
            assertHas(reported(lines, "[registry] ghostpig block:"), "abnormal_pig_cross_block", "dead_sheep_block", "dead_cow_block",
                "dead_chicken_block");
            assertHas(reported(lines, "[registry] ghostpig block_entity_type:"), "abnormal_pig_cross_block", "dead_animal_block");
            assertHas(reported(lines, "[registry] ghostpig item:"), "ghostpig_spawn_egg", "the_face_machete", "ghost_camera", "ghost_photo",
                "abnormal_pig_head", "abnormal_pig_cross_block", "malformed_pig_spawn_egg", "twisted_malformed_pig_spawn_egg");
            assertHas(reported(lines, "[registry] ghostpig sound_event:"), "cavenoise_1", "chase_1", "spotted", "campfire_event1", "ending");
            assertHas(reported(lines, "[attributes]"), entityTypes);
            assertHas(reported(lines, "[spawn placement]"), "ghost_pig");
            assertHas(reported(lines, "[creative tab] spawn_eggs:"), "ghostpig_spawn_egg", "malformed_pig_spawn_egg",
                "twisted_malformed_pig_spawn_egg");
            // The packet names are matched as one substring, so they must appear in this order and
            // next to each other; more may follow the last one.
            assertTrue(reported(lines, "[network] ghostpig:main").contains("(ClientboundFlickerPacket, ClientboundGhostPigSoundPacket,"
                + " ServerboundCameraZoomPacket, ClientboundCameraFocusPacket, ServerboundCameraPhotoIdPacket, ClientboundCorruptPhotoPacket,"
                + " ClientboundGlobalSoundPacket, ClientboundEndingPacket, ClientboundSecretWorldExitPacket"), reported(lines, "[network]"));

            launcher.line("play start");
            assertNotNull(Host.server.getCommands().getDispatcher().getRoot().getChild("ghostpig"));
            assertNotNull(Host.server.getCommands().getDispatcher().getRoot().getChild("ghostpig_events"));
            // The placement rule registered at setup: a ghost pig spawns in the dark only.
            ServerLevel level = Host.player.m_284548_();
            BlockPos grass = new BlockPos(8, 64, 8);
            // A fixed seed keeps both spawn checks repeatable.
            RandomSource random = RandomSource.m_216335_(1L);
            // Open grass fails the rule; stone placed two blocks above the same spot then lets it
            // pass.
            assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.GHOST_PIG.get(), level, MobSpawnType.NATURAL, grass, random));
            launcher.line("place minecraft:stone 8 66 8");
            assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.GHOST_PIG.get(), level, MobSpawnType.NATURAL, grass, random));
            // The attributes put at load are the ones a ghost pig is made with.
            launcher.line("/ghostpig");
            float maxHealth = 0.0F;
            // The loop keeps the value of the last ghost pig it finds and stays 0.0 if there is
            // none, which would fail the assertion.
            for (Entity entity : level.m_8583_())
            {
                maxHealth = entity instanceof GhostPigEntity pig ? pig.m_21233_() : maxHealth;
            }
            assertEquals(600.0F, maxHealth);
        }
        finally
        {
            // Quitting and restoring the run folder in finally happens even when an assertion
            // fails, so later tests do not inherit this folder.
            launcher.line("quit");
            Host.runDir = before;
        }
    }
}
