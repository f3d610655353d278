package com.evtenia.ghostpig;

import static com.evtenia.ghostpig.Printed.has;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigState;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 6: time passing at night; the event timers fire on their own and the ghost pigs' goals run. */
class NightEventsTest extends LauncherFixture
{
    /** The seconds a timer readout gives ("...: 2345s ..."). */
    private static long seconds(List<String> lines, String prefix)
    {
        String line = lines.stream().filter(l -> l.startsWith("[chat] " + prefix)).findFirst().orElseThrow();
        String rest = line.substring(("[chat] " + prefix).length());
        return Long.parseLong(rest.substring(0, rest.indexOf('s')));
    }

    @Nullable
    private static GhostPigEntity standardGhostPig()
    {
        for (Entity entity : Host.player.m_284548_().m_8583_())
        {
            if (entity instanceof GhostPigEntity pig && pig.getGhostPigVariant() == GhostPigVariant.STANDARD)
            {
                return pig;
            }
        }
        return null;
    }

    @Test
    void timersFireOnTheirOwnAtNight()
    {
        // The first tick of the night brings the spawn events' chase.
        assertTrue(has(run("play night", "time 13000", "tick"), "ghostpig:ghost_pig_chaser"));

        // Then the long timers: the ritual's campfire (40000 ticks), the malformed events (46000+), the vanilla pig circle and the
        // abnormal player (60000+). The night is kept, the player gets up again when killed and ends a campfire with its code.
        List<String> seen = new ArrayList<>();
        long malformed = Long.MAX_VALUE;
        long vanilla = Long.MAX_VALUE;
        boolean malformedFired = false;
        boolean vanillaFired = false;
        for (int chunk = 0; chunk < 40 && !(malformedFired && vanillaFired && has(seen, "ghostpig:abnormal_player")); chunk++)
        {
            List<String> out = run("tick 2000", "respawn", "say 245620094536", "time 13000", "/ghostpig timer malformed_events",
                "/ghostpig timer vanilla_pig_circle");
            seen.addAll(out);
            // A timer that fired is set a whole interval ahead; a failed try only a minute.
            long malformedNow = seconds(out, "Malformed pig timer: ");
            long vanillaNow = seconds(out, "vanilla_pig_circle: ");
            malformedFired |= malformedNow > malformed + 1000;
            vanillaFired |= vanillaNow > vanilla + 1000;
            malformed = malformedNow;
            vanilla = vanillaNow;
        }
        assertTrue(seen.contains("[chat] EASTER EGG 2"), "no campfire ritual came");
        assertTrue(malformedFired, "the malformed events never fired");
        assertTrue(vanillaFired, "the vanilla pig circle never fired");
        assertTrue(has(seen, "ghostpig:abnormal_player"), "no abnormal player came");

        // Day ten: every other event at once, one time per world.
        assertTrue(has(run("time 229000", "tick", "/ghostpig timer day10_all"), "[chat] day10_all: already triggered."));
    }

    @Test
    void aGhostPigFleesWhenHurtAndLeavesBrightLight()
    {
        run("play goals", "give ghostpig:ghostpig_spawn_egg", "useon 0 63 2", "time 18000", "tp 0.5 64 -150");
        GhostPigEntity pig = standardGhostPig();
        assertNotNull(pig, "the spawn egg made no ghost pig");

        // A lamp at its side: it walks off to a darker place.
        BlockPos lamp = new BlockPos(1, 64, 3);
        run("place minecraft:glowstone 1 64 3");
        assertTrue(pig.m_9236_().m_46803_(pig.m_20183_()) >= 8);
        run("tick 200");
        assertTrue(pig.m_9236_().m_46803_(pig.m_20183_()) < 8, "still in the light at " + pig.m_20183_());
        assertTrue(pig.m_20183_().m_123331_(lamp) > 9.0, pig.m_20183_() + " light " + pig.m_9236_().m_46803_(pig.m_20183_()));

        // Down to 30 health it drops its target and flees, healing while it flees; healed, it calms down.
        pig.m_21153_(25.0F);
        run("tick");
        assertEquals(GhostPigState.FLEE, pig.getGhostPigState());
        assertNull(pig.m_5448_());
        run("tick 100");
        assertTrue(pig.m_21223_() > 30.0F && pig.getGhostPigState() != GhostPigState.FLEE, pig.m_21223_() + " " + pig.getGhostPigState());
    }
}
