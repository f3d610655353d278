/*
 * Drives the secret world "010206" through the launcher from login to shutdown, and checks that a
 * world under another name gets none of it. Each step types launcher commands such as play, tick,
 * tp or respawn, then reads state from Host.player and Host.server and the lines captured by Out.
 * The second test then shows that opening the secret folder counts as the secret world even when
 * the level is named differently.
 */
package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.world.GhostPigSecretWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** The secret world "010206": its corridor, watchers, chase and exit; any other world is left alone. */
class GhostPigSecretWorldEventsTest extends LauncherFixture
{
    /**
     * The exact line Out records when the exit packet is sent; the test waits for it to appear.
     */
    private static final String EXIT_PACKET = "[packet] ClientboundSecretWorldExitPacket to client";

    /**
     * Walks every entity the player's level yields and counts those that are instances of the
     * type, so subclasses are counted as well; the scene expects 17 AbnormalPigEntity after its
     * first tick.
     */
    private static long count(Class<? extends Entity> type)
    {
        long count = 0;
        for (Entity entity : Host.player.m_284548_().m_8583_())
        {
            count += type.isInstance(entity) ? 1 : 0;
        }
        return count;
    }

    @Test
    void theSecretSceneRunsFromLoginToTheExit()
    {
        launcher.line("play 010206");
        assertEquals(new Vec3(0.5, 71.0, 0.5), Host.player.m_20182_());
        launcher.line("tick");
        ServerLevel level = Host.player.m_284548_();
        // A single tick already leaves the clock at 18000, while the ordinary world below reads 20
        // after 20 ticks.
        assertEquals(18000L, level.m_46468_());
        assertFalse(level.m_8055_(new BlockPos(0, 70, 100)).m_60795_());
        assertEquals(17, count(AbnormalPigEntity.class));

        launcher.line("tp 0.5 71 125");
        launcher.line("tick");
        assertEquals(1, count(GhostPigEntity.class));
        assertFalse(level.m_8055_(new BlockPos(0, 70, -12)).m_60795_());

        // Dying and respawning puts the player back on the corridor's start point of 0.5, 71, 0.5.
        Host.player.m_6074_();
        launcher.line("respawn");
        assertEquals(new Vec3(0.5, 71.0, 0.5), Host.player.m_20182_());

        launcher.line("tp 0.5 71 -12");
        // The exit needs 32 ticks at z -12. After 31 both kinds of pig are gone but no exit packet
        // has been sent yet, and one more tick sends it.
        launcher.line("tick 31");
        assertEquals(0, count(AbnormalPigEntity.class) + count(GhostPigEntity.class));
        assertFalse(Out.lines().contains(EXIT_PACKET));
        launcher.line("tick");
        assertTrue(Out.lines().contains(EXIT_PACKET));
        launcher.line("tick 81"); // the client waits 80 ticks, then leaves for the title screen
        // Once the 80-tick wait has run, no server is left running.
        assertNull(Host.server);
        List<String> screens = Out.lines().stream().filter(l -> l.startsWith("[screen] ")).toList();
        assertTrue(screens.get(screens.size() - 1).endsWith("TitleScreen"));
    }

    @Test
    void anotherWorldIsLeftAloneAndTheSecretFolderCounts()
    {
        launcher.line("play 010207");
        launcher.line("tick 20");
        ServerLevel level = Host.player.m_284548_();
        assertFalse(GhostPigSecretWorld.isSecretServerLevel(level));
        assertEquals(20L, level.m_46468_());
        assertTrue(level.m_8055_(new BlockPos(0, 70, 100)).m_60795_());
        assertEquals(0, count(AbnormalPigEntity.class));
        assertTrue(Host.player.m_21205_().m_150930_(ModItems.GHOST_CAMERA.get()));
        launcher.line("leave");

        // The level is named "elsewhere", yet it opens from LEVEL_ID, and the player still lands
        // on the secret spawn.
        Launcher.openWorld(GhostPigSecretWorld.LEVEL_ID, new LevelSettings("elsewhere", GameType.SURVIVAL, false, Difficulty.NORMAL, false,
            new GameRules(), WorldDataConfiguration.f_244649_), null);
        assertTrue(GhostPigSecretWorld.isSecretServerLevel(Host.player.m_284548_()));
        assertEquals(new Vec3(0.5, 71.0, 0.5), Host.player.m_20182_());
    }
}
