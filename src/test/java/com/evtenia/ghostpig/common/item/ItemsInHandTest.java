/*
 * Checks the mod's items and blocks the way a player uses them, by feeding text lines to the
 * launcher from LauncherFixture and then reading the player's slots, the sound lines printed to
 * Out and the abnormal pigs in the level. Both tests share the two helpers: heard looks for a
 * sound anywhere in the output so far, and abnormalPigs searches a box of 200 by 200 blocks around
 * the origin, so a pig that has chased or knocked the player far from the spawn is still found.
 */
package com.evtenia.ghostpig.common.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/** This version's items and blocks as a player uses them: the pig head worn, a dead animal broken, the moss cross broken. */
class ItemsInHandTest extends LauncherFixture
{
    private static List<AbnormalPigEntity> abnormalPigs()
    {
        // Around the spawn: the chasing pig reaches the player and knocks it far from where it stood
        return Host.player.m_284548_().m_6443_(AbnormalPigEntity.class, new AABB(-100.0D, 0.0D, -100.0D, 100.0D, 200.0D, 100.0D), pig -> true);
    }

    /**
     * Matches by prefix, so the position that follows the sound's name on its line is not needed
     * to find it.
     */
    private static boolean heard(String sound)
    {
        return Out.lines().stream().anyMatch(line -> line.startsWith("[sound] " + sound));
    }

    @Test
    void theHeadIsWornAndTheBlocksAnswerBreaking()
    {
        launcher.line("play items");
        launcher.line("tick");
        launcher.line("give ghostpig:abnormal_pig_head");
        // Using the head on a block puts it on: the next checks expect the head slot filled and
        // the main hand empty.
        launcher.line("useon 0 63 2");
        assertTrue(Host.player.getItemBySlot(EquipmentSlot.HEAD).m_150930_(ModItems.ABNORMAL_PIG_HEAD.get()));
        assertTrue(Host.player.m_21205_().m_41619_());
        assertTrue(heard("minecraft:item.armor.equip_generic"));

        launcher.line("place ghostpig:dead_cow_block 0 64 2");
        launcher.line("break 0 64 2");
        // An exact line, position included: the block at 0 64 2 is heard from its centre, 0.5 64.5
        // 2.5.
        assertTrue(Out.lines().contains("[sound] ghostpig:dead_block_break at 0.5 64.5 2.5"));

        launcher.line("place ghostpig:abnormal_pig_cross_block 0 64 4");
        launcher.line("break 0 64 4");
        assertTrue(heard("ghostpig:abnormal_pig_chase1"));
        // Breaking the cross releases exactly one abnormal pig, and it is the big ritual one.
        assertEquals(1, abnormalPigs().size());
        assertTrue(abnormalPigs().get(0).isRitualBig());
    }

    @Test
    void breakingTheMossCrossBlockStartsItsChase()
    {
        launcher.line("play moss");
        launcher.line("/ghostpig_events moss_cross");
        ServerLevel level = Host.player.m_284548_();
        BlockPos cross = null;
        // Scans the box from -20 63 0 to 20 66 50; each match replaces the one before, so with
        // several crosses the last in scan order is kept.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-20, 63, 0), new BlockPos(20, 66, 50)))
        {
            cross = level.m_8055_(pos).m_60713_(ModBlocks.ABNORMAL_PIG_CROSS_BLOCK.get()) ? pos.m_7949_() : cross;
        }
        assertNotNull(cross);
        // The event has already spawned its 30 pigs before the cross is broken.
        assertEquals(30, abnormalPigs().size());
        launcher.line("break " + cross.m_123341_() + " " + cross.m_123342_() + " " + cross.m_123343_());
        assertTrue(heard("ghostpig:abnormal_pig_chase1"));
        assertEquals(1, abnormalPigs().stream().filter(AbnormalPigEntity::isRitualBig).count());
        launcher.line("tick 399");
        // Ring plus chaser make 31 after 399 ticks; the next tick ends the event, so it lasts 400
        // ticks from the break.
        assertEquals(31, abnormalPigs().size());
        launcher.line("tick");
        assertEquals(0, abnormalPigs().size()); // the event's end takes its ring and the chasing pig
    }
}
