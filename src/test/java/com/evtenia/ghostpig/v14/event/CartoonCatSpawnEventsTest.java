/*
 * Exercises the cartoon cat through launcher lines and commands, then reads three things: the
 * player's persistent tag holding the next encounter's tick, lines counted in Out, and the
 * CartoonCatEntity instances found in the level's entity list. The timer test steps ticks one at a
 * time around the scheduled tick; the command test runs every command form and alias; the phase
 * test advances ticks and moves the player, then compares the cat's sounds in order.
 */
package com.evtenia.ghostpig.v14.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.v14.entity.CartoonCatEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/** The cartoon cat: its timer, its commands and aliases, and the phases of an encounter as ticks pass. */
class CartoonCatSpawnEventsTest extends LauncherFixture
{
    private static final String NEXT = "GhostpigCartoonCatNextEncounter";

    /**
     * An exact match, unlike the prefix checks, so a chat line with a different count is not
     * confused with this one.
     */
    private static long count(String line)
    {
        return Out.lines().stream().filter(l -> l.equals(line)).count();
    }

    private static long catsAdded()
    {
        // Counts spawn lines printed so far, so a cat that was later removed still counts.
        return Out.lines().stream().filter(l -> l.startsWith("[entity+]") && l.contains(" ghostpig:cartoon_cat ")).count();
    }

    private static List<CartoonCatEntity> cats()
    {
        List<CartoonCatEntity> cats = new ArrayList<>();
        for (Entity entity : Host.player.m_284548_().m_8583_())
        {
            if (entity instanceof CartoonCatEntity cat)
            {
                cats.add(cat);
            }
        }
        return cats;
    }

    /** The cat's sounds heard from the server so far, each run of the same sound counted once. */
    private static List<String> sounds()
    {
        List<String> heard = new ArrayList<>();
        for (String line : Out.lines())
        {
            // words[1] is the sound's name; repeats collapse only when adjacent, so steps, steps,
            // laugh, steps gives steps, laugh, steps.
            String[] words = line.split(" ");
            if (words[0].equals("[sound]") && words.length > 2 && (words[1].contains("cat") || words[1].contains("cartoon"))
                && (heard.isEmpty() || !heard.get(heard.size() - 1).equals(words[1])))
            {
                heard.add(words[1]);
            }
        }
        return heard;
    }

    @Test
    void anEncounterEvery14000TicksOutsideTheSecretWorld()
    {
        launcher.line("play cat timer");
        launcher.line("/ghostpig timer cartoon_cat");
        // 700 seconds at 20 ticks a second is the 14000 ticks stored below.
        assertEquals(1, count("[chat] Cartoon Cat event check in 700 seconds."));
        CompoundTag data = Host.player.getPersistentData();
        assertEquals(14000L, data.m_128454_(NEXT));
        data.m_128356_(NEXT, 40L); // as when 13960 of the 14000 ticks have passed
        launcher.line("tick 39");
        assertEquals(0, catsAdded());
        launcher.line("tick");
        assertEquals(1, catsAdded());
        // Once it fires, the next encounter is due 14000 ticks after the firing tick: 40 + 14000 =
        // 14040.
        assertEquals(14040L, data.m_128454_(NEXT));

        launcher.line("leave");
        // In the 010206 world no timer key is written, even after 40 ticks.
        launcher.line("play 010206");
        launcher.line("tick 40");
        assertFalse(Host.player.getPersistentData().m_128441_(NEXT));
    }

    @Test
    void everyCommandFormStartsOrRemovesEncounters()
    {
        launcher.line("play cat commands");
        // Eight forms, aliases included, each start one encounter: eight chat lines and eight
        // cats.
        for (String form : List.of("cartoon_cat", "cartoon_cat random", "cartoon_cat distance", "cartoon_cat front_back", "cartoon_cat front",
            "cartoon_cat_chase", "cartoon_cat_front_back", "cartoon_cat_front"))
        {
            launcher.line("/ghostpig_events " + form);
        }
        assertEquals(8, count("[chat] Cartoon Cat event started."));
        assertEquals(8, cats().size());
        launcher.line("/ghostpig_events cartoon_cat despawn");
        // Each removal line appears once; the alias finds nothing left, so it reports 0.
        assertEquals(1, count("[chat] Removed 8 Cartoon Cat encounter(s)."));
        assertEquals(0, cats().size());
        launcher.line("/ghostpig_events cartoon_cat_despawn");
        assertEquals(1, count("[chat] Removed 0 Cartoon Cat encounter(s)."));
    }

    @Test
    void theCatsPhasesRunWithTicks()
    {
        launcher.line("play cat phases");
        launcher.line("tick");
        launcher.line("/ghostpig_events cartoon_cat front_back");
        launcher.line("tick 145");
        CartoonCatEntity cat = cats().get(0);
        assertTrue(cat.isPresent());
        // The player faces +z, so being behind means a z more than 4 blocks lower.
        assertTrue(cat.m_20189_() < Host.player.m_20189_() - 4.0D); // behind the player, who looks toward +z
        launcher.line("tick 60");
        assertEquals(List.of("ghostpig:cartoon_cat_slash", "ghostpig:dissapear_cartoon_cat", "ghostpig:cartoon_cat_steps",
            "ghostpig:cartoon_cat_slash", "ghostpig:cartoon_cat_kill_player", "ghostpig:dissapear_cartoon_cat"), sounds());
        // The kill sound in the sequence ends with the player dead.
        assertTrue(Host.player.m_21224_());

        launcher.line("respawn");
        // Cleared after the respawn so that only the distance encounter's sounds are listed.
        Out.clear();
        launcher.line("/ghostpig_events cartoon_cat distance");
        // Every 50 ticks the player is moved 12 more blocks toward -z: 13 steps, 650 ticks, ending
        // at z = -156.
        for (int i = 1; i <= 13; i++)
        {
            launcher.line("tick 50");
            launcher.line("tp 0.5 64 " + (-12 * i));
        }
        assertEquals(List.of("ghostpig:cartoon_cat_steps", "ghostpig:cartoon_cat_laugh", "ghostpig:cartoon_cat_steps"), sounds());
    }
}
