/*
 * Exercises the machete easter egg through launcher commands and direct entity calls. The first
 * test says the chat code before and after an abnormal pig stands up, then says it again at a
 * second standing pig to show the claim holds once per world. The second test follows the
 * machete's hits on an abnormal pig and on ordinary pigs, its cooldown, and how it stays with its
 * owner. The third shows that four cuts sixty ticks apart remove a twisted malformed pig; the cut
 * helper teleports onto the target before each attack so the hit is in reach.
 */
package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.item.TheFaceMacheteItem;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.world.GhostPigPigMemoryData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/** The machete easter egg: its chat code, the machete's own hit, and the machete staying with its owner. */
class GhostPigEasterEggEventsTest extends LauncherFixture
{
    /**
     * Spawns at y 64, the height the player is teleported to, and returns the live mob for later
     * checks.
     */
    private static <T extends Mob> T spawn(EntityType<T> type, double x, double z)
    {
        ServerLevel level = Host.player.m_284548_();
        T mob = type.m_20615_(level);
        mob.m_7678_(x, 64.0, z, 0.0F, 0.0F);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * Counts slots holding the machete rather than items, so one slot reads as one machete.
     */
    private static int machetes(ServerPlayer player)
    {
        int count = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++)
        {
            count += player.m_150109_().m_8020_(slot).m_150930_(ModItems.THE_FACE_MACHETE.get()) ? 1 : 0;
        }
        return count;
    }

    /**
     * Formatting with Locale.ROOT keeps a dot as the decimal mark, so the teleport command reads
     * the same numbers on any system locale.
     */
    private void cut(Entity target)
    {
        launcher.line(String.format(Locale.ROOT, "tp %.2f 64 %.2f", target.m_20185_(), target.m_20189_()));
        launcher.line("attack " + target.m_19879_());
    }

    @Test
    void theSecretCodeAnswersAStandingPigOncePerWorld()
    {
        launcher.line("play easter");
        // Said before any pig stands, the code only gets an action-bar reply and never appears as
        // a chat message.
        launcher.line("say 56902424");
        assertTrue(Out.lines().contains("[actionbar] Nothing answered."));
        assertFalse(Out.lines().contains("[chat] <Dev> 56902424"));

        launcher.line("/ghostpig_events abnormal_pig");
        AbnormalPigEntity pig = Host.player.m_284548_().m_6443_(AbnormalPigEntity.class, Host.player.m_20191_().m_82400_(64.0D), p -> true).get(0);
        // Places the player three blocks on the pig's lower-z side, facing it with yaw 0 and pitch
        // 20, so eye contact can begin right away.
        launcher.line(String.format(Locale.ROOT, "tp %.2f 64 %.2f 0 20", pig.m_20185_(), pig.m_20189_() - 3.0D));
        launcher.line("tick 125"); // 100 ticks of eye contact, then it stands up
        assertTrue(Out.lines().stream().anyMatch(l -> l.startsWith("[sound] ghostpig:stand_up")));
        launcher.line("say 56902424");
        assertTrue(Out.lines().contains("[chat] EASTER EGG"));
        assertTrue(Out.lines().contains("[advancement] The Face Machete"));
        assertTrue(Out.lines().stream().anyMatch(l -> l.startsWith("[sound] ghostpig:easteregg1")));
        assertTrue(pig.m_213877_());
        assertEquals(1, machetes(Host.player));

        // This pig is spawned already bound and standing, which skips the stare; the code removes
        // it but gives no second machete, because the claim is kept per world.
        AbnormalPigEntity second = spawn(ModEntities.ABNORMAL_PIG.get(), Host.player.m_20185_(), Host.player.m_20189_() + 3.0D);
        second.bindTarget(Host.player);
        second.setRitualStanding(true);
        launcher.line("say 56902424");
        assertTrue(Out.lines().contains("[actionbar] EASTER EGG already claimed in this world."));
        assertTrue(second.m_213877_());
        assertEquals(1, machetes(Host.player));
    }

    @Test
    void theMacheteCutsOnItsCooldownSparesAbnormalPigsAndKeepsToItsOwner()
    {
        launcher.line("play machete");
        launcher.line("tick");
        ServerPlayer player = Host.player;
        GhostPigPigMemoryData.get(player.m_284548_()).markFirstPigAttack(false); // no first-pig-hit scene in the way
        AbnormalPigEntity abnormal = spawn(ModEntities.ABNORMAL_PIG.get(), 0.5, 3.5);
        Pig pig = spawn(EntityType.f_20510_, 2.5, 3.5);
        Pig other = spawn(EntityType.f_20510_, -1.5, 3.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, TheFaceMacheteItem.createFor(player));

        // A hit on an abnormal pig adds no cut and starts no cooldown.
        launcher.line("attack " + abnormal.m_19879_());
        assertEquals(0, abnormal.getMacheteCuts());
        assertFalse(player.m_36335_().m_41519_(ModItems.THE_FACE_MACHETE.get()));

        Out.clear();
        cut(pig);
        // Keeps the second space-separated field of each sound line, the sound id, so the slash
        // and the three hit sounds can be compared in order.
        List<String> sounds = Out.lines().stream().filter(l -> l.startsWith("[sound] ghostpig:theface")).map(l -> l.split(" ")[1]).toList();
        assertEquals(List.of("ghostpig:theface_slashing_player", "ghostpig:theface_hit1", "ghostpig:theface_hit2", "ghostpig:theface_hit3"), sounds);
        assertEquals(6.0F, pig.m_21223_());
        assertEquals(1, pig.getPersistentData().m_128451_("GhostpigMacheteCuts"));
        // An immediate second cut leaves health at 6, so the cooldown blocks it.
        cut(pig);
        assertEquals(6.0F, pig.m_21223_());
        // Waiting 60 ticks before each of the next two cuts lets both land, and the pig is dead
        // after them.
        for (int i = 0; i < 2; i++)
        {
            launcher.line("tick 60");
            cut(pig);
        }
        assertFalse(pig.m_6084_());

        // Dropping leaves the owned machete in the main hand.
        launcher.line("drop");
        assertTrue(TheFaceMacheteItem.isOwnedBy(player.m_21205_(), player));
        // After a second machete is given and one tick passes, the main hand is empty.
        launcher.line("give ghostpig:the_face_machete");
        launcher.line("tick");
        assertTrue(player.m_21205_().m_41619_());
        // A machete made without createFor has no owner: swinging it uses up the stack, and the
        // other pig keeps 10 health.
        ItemStack stray = new ItemStack(ModItems.THE_FACE_MACHETE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stray);
        cut(other);
        assertTrue(stray.m_41619_());
        assertEquals(10.0F, other.m_21223_());
    }

    @Test
    void theFourthCutEndsEvenWhatRefusesTheHit()
    {
        launcher.line("play machete kill");
        ServerPlayer player = Host.player;
        GhostPigPigMemoryData.get(player.m_284548_()).markFirstPigAttack(false);
        TwistedMalformedPigEntity twisted = spawn(ModEntities.TWISTED_MALFORMED_PIG.get(), 0.5, 3.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, TheFaceMacheteItem.createFor(player));
        // Each cut is followed by 60 ticks so that all four land after the cooldown; the failure
        // message reports the health left if the pig remains.
        for (int i = 0; i < 4; i++)
        {
            cut(twisted);
            launcher.line("tick 60");
        }
        assertTrue(twisted.m_213877_(), "dead and gone, with " + twisted.m_21223_() + " health");
    }
}
