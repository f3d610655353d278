package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.evtenia.ghostpig.RunFolderFixture;
import com.evtenia.ghostpig.client.ClientState;
import com.evtenia.ghostpig.common.world.NoiseTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/** Stage 5 job 12: a night slept through with a dream (the `sleep` line), the player's noise and its meter, Later and Doorstep. */
class WorldEventsTest extends RunFolderFixture
{
    private static Pig pig(double x, double z)
    {
        Pig pig = EntityType.f_20510_.m_20615_(Host.player.m_284548_());
        pig.m_7678_(x, 64.0, z, 0.0F, 0.0F);
        Host.player.m_284548_().m_7967_(pig);
        return pig;
    }

    private static long count(String prefix)
    {
        return Out.lines().stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    void aDreamHoldsTheNightOpenUntilItsEndCueThenTheMorningWakesThePlayer() throws IOException
    {
        launch("[dreams]\n\tchance = 0.0\n");
        launcher.line("play plain night");
        launcher.line("sleep");
        assertTrue(Out.lines().contains("[actionbar] You can sleep only at night or during thunderstorms"));
        ServerLevel level = Host.player.m_284548_();
        launcher.line("time 12600");
        launcher.line("sleep");
        // No dream: 100 ticks asleep, then the level skips to the morning and the player is up.
        assertEquals(101, level.m_46467_());
        assertEquals(24001, level.m_46468_());
        assertFalse(Host.player.m_5803_());
        launcher.line("leave");

        launch("[dreams]\n\tchance = 1.0\n\tticks = 200\n");
        launcher.line("play dream night");
        level = Host.player.m_284548_();
        launcher.line("time 12600");
        launcher.line("sleep");
        // The dream starts 20 ticks in and holds the sleep counter down for its 200 ticks: DREAM_START, the void, DREAM_END.
        assertEquals(221, level.m_46467_());
        assertEquals(24001, level.m_46468_());
        assertEquals(2, count("[packet] ClientboundCuePacket"));
        assertTrue(Out.lines().contains("[sound] ghostpig:void_drone"));
        assertEquals(1, Host.player.getPersistentData().m_128469_("PlayerPersisted").m_128451_("ghostpig.dreams"));
        assertFalse(Host.player.m_5803_() || DreamEvents.dreaming(Host.player));
    }

    @Test
    void whatThePlayerDoesIsHeardAndTheNoiseBarShowsIt() throws IOException
    {
        launch("");
        launcher.line("play noise");
        ServerPlayer player = Host.player;
        Pig pig = pig(0.5, 3.5);
        launcher.line("tick 5");
        // Breaking 12, placing 6, hitting 10, chatting 30: no tick passes between them, so nothing drains.
        launcher.line("break 2 63 2");
        launcher.line("place minecraft:stone 2 64 2");
        launcher.line("attack " + pig.m_19879_());
        launcher.line("say who is there");
        assertEquals(58.0F, NoiseTracker.get(player), 0.001F);

        // Footsteps add less than the drain when walking, more when sprinting (Ctrl); a jump adds 5.
        launcher.line("tp 0.5 64 0.5 180 0");
        long start = Host.server.m_129783_().m_46467_();
        launcher.line("walk 4");
        long walking = Host.server.m_129783_().m_46467_() - start;
        float walked = NoiseTracker.get(player);
        assertEquals(-3.5, player.m_20189_(), 0.001);
        assertEquals(58.0F - walking * 0.15F, walked, 0.01F);
        launcher.line("key ctrl");
        launcher.line("walk 4");
        long sprinting = Host.server.m_129783_().m_46467_() - start - walking;
        assertTrue(sprinting < walking);
        assertEquals(walked + sprinting * 0.45F, NoiseTracker.get(player), 0.01F);
        launcher.line("key space");
        assertEquals(walked + sprinting * 0.45F + 5.0F, NoiseTracker.get(player), 0.01F);

        // A fall of ten blocks, once the jump has landed: the landing (14) and the hurt (12).
        launcher.line("tick 12");
        launcher.line("key ctrl");
        launcher.line("tp 0.5 74 -7.5");
        float high = NoiseTracker.get(player);
        launcher.line("tick 20");
        assertTrue(player.m_21223_() < 20.0F);
        assertTrue(NoiseTracker.get(player) > high + 26.0F - 20 * 0.45F - 0.01F, "after the fall: " + NoiseTracker.get(player));

        // The noise packet feeds the client's meter: the bar is red above the threshold (35).
        assertTrue(count("[packet] ClientboundNoisePacket to client") >= 5);
        assertTrue(ClientState.noise() > 35.0F);
        launcher.line("hud");
        assertTrue(Out.lines().stream().anyMatch(line -> line.startsWith("[hud] fill") && line.endsWith("#FFC62828")));
    }

    @Test
    void laterRunsOnTimeStaresHoldPigsAndDoorstepFindsTheOutside() throws IOException
    {
        launch("");
        launcher.line("play later");
        ServerLevel level = Host.player.m_284548_();
        List<Long> ran = new ArrayList<>();
        // A task runs once its time comes; one it queues waits for a later pass.
        Later.run(level, 5, l -> {
            ran.add(l.m_46467_());
            Later.run(l, 0, l2 -> ran.add(l2.m_46467_()));
        });
        Pig pig = pig(6.5, 6.5);
        Later.stare(level, Host.player, List.of(pig), 30);
        launcher.line("tick 30");
        assertEquals(List.of(5L, 6L), ran);
        assertTrue(pig.m_20275_(6.5, 64.0, 6.5) < 0.25, "the pig walked off");
        // The stare ends after its 30 ticks with the pig's grunt.
        Out.clear();
        launcher.line("tick");
        assertEquals(1, count("[sound] minecraft:entity.pig.ambient at"));

        // Under a roof the player is indoors; the nearest door's outside is the side open to the sky.
        assertFalse(Doorstep.indoors(level, Host.player));
        assertNull(Doorstep.nearest(level, Host.player, 10));
        launcher.line("place minecraft:stone 0 66 0");
        assertTrue(Doorstep.indoors(level, Host.player));
        launcher.line("place minecraft:oak_door 0 64 3");
        launcher.line("place minecraft:stone 0 67 2");
        Doorstep.Door door = Doorstep.nearest(level, Host.player, 10);
        assertNotNull(door);
        assertEquals(new BlockPos(0, 64, 3), door.pos());
        assertEquals(new BlockPos(0, 64, 4), door.outside());
        assertTrue(level.m_8055_(door.outside().m_7495_()).m_60713_(Blocks.f_50440_));
    }
}
