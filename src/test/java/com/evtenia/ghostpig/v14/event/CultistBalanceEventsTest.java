/*
 * Checks how ritual abnormal pigs are handled, using pigs released by breaking a cross block or
 * spawned directly and marked as praying. The tests read the movement speed's base value, the
 * flags and heading stored in the pig's persistent tag, its motion and yaw, and the player's
 * health after hits. A pig's adjustment is seen only after ticks have run, and it is undone on a
 * later tick once praying is switched off.
 */
package com.evtenia.ghostpig.v14.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Ritual (cultist) abnormal pigs are slowed, keep a straight heading and hit half a heart softer; other pigs are left alone. */
class CultistBalanceEventsTest extends LauncherFixture
{
    private static final String ADJUSTED = "GhostpigCultistSpeedAdjusted";

    /**
     * Places the pig at height 64 with yaw and pitch 0 and adds it to the player's level.
     */
    private static AbnormalPigEntity spawn(double x, double z)
    {
        ServerLevel level = Host.player.m_284548_();
        AbnormalPigEntity pig = ModEntities.ABNORMAL_PIG.get().m_20615_(level);
        pig.m_7678_(x, 64.0, z, 0.0F, 0.0F);
        level.m_7967_(pig);
        return pig;
    }

    @Test
    void theChasingRitualPigIsSlowedKeepsItsHeadingAndHitsSofter()
    {
        launcher.line("play cultist");
        launcher.line("place ghostpig:abnormal_pig_cross_block 0 64 6");
        launcher.line("break 0 64 6");
        // Takes the first pig within 16 blocks of the player, the one the broken cross released.
        AbnormalPigEntity pig = Host.player.m_284548_().m_6443_(AbnormalPigEntity.class, Host.player.m_20191_().m_82400_(16.0D), p -> true).get(0);
        launcher.line("tick 5");
        // After 5 ticks the chaser's base speed is 0.192; an unadjusted pig is back at 0.25.
        assertEquals(0.192D, pig.m_21051_(Attributes.f_22279_).getBaseValue(), 1.0E-9D);
        CompoundTag data = pig.getPersistentData();
        assertTrue(data.m_128471_("GhostpigCultistStraightDirection"));
        double dx = data.m_128459_("GhostpigCultistDirectionX");
        double dz = data.m_128459_("GhostpigCultistDirectionZ");
        Vec3 motion = pig.m_20184_();
        // The projection of the motion onto the stored (dx, dz) heading equals m_165924_ of the
        // motion only when the pig moves along that heading.
        assertEquals(motion.m_165924_(), motion.f_82479_ * dx + motion.f_82481_ * dz, 1.0E-9D);
        // Yaw is the heading's angle minus 90: heading +z (dx 0, dz 1) gives atan2 90, so yaw 0.
        assertEquals((float) (Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F, pig.m_146908_(), 1.0E-4F);

        // Moving the player onto the pig each tick for 20 ticks gives it the chance to hit; health
        // ends at 18.5, a loss of 1.5.
        for (int i = 0; i < 20; i++)
        {
            launcher.line(String.format(Locale.ROOT, "tp %.3f 64 %.3f", pig.m_20185_(), pig.m_20189_()));
            launcher.line("tick");
        }
        assertEquals(18.5F, Host.player.m_21223_());
    }

    @Test
    void otherPigsHitInFullAndAPigLeavingItsRitualIsReset()
    {
        launcher.line("play cultists");
        ServerPlayer player = Host.player;
        AbnormalPigEntity plain = spawn(0.5, 4.5);
        AbnormalPigEntity cultist = spawn(2.5, 4.5);
        cultist.setRitualPraying(true);
        player.m_6469_(plain.m_269291_().m_269333_(plain), 2.0F);
        // A plain pig's 2.0 hit takes the full 2.0: 20 to 18.
        assertEquals(18.0F, player.m_21223_());
        launcher.line("tick 20");
        assertFalse(plain.getPersistentData().m_128441_(ADJUSTED));
        // After 20 ticks only the praying pig carries the adjusted flag.
        assertTrue(cultist.getPersistentData().m_128471_(ADJUSTED));
        player.m_6469_(cultist.m_269291_().m_269333_(cultist), 2.0F);
        // The same 2.0 from the cultist takes 1.5: 18 to 16.5.
        assertEquals(16.5F, player.m_21223_());

        cultist.setRitualPraying(false);
        launcher.line("tick");
        assertFalse(cultist.getPersistentData().m_128441_(ADJUSTED));
        // One tick after praying stops, the flag is gone and the base speed is back to 0.25.
        assertEquals(0.25D, cultist.m_21051_(Attributes.f_22279_).getBaseValue(), 1.0E-9D);
    }

    @Test
    void theCrossBlocksPigRunsAtThePlayerItIsBoundTo()
    {
        launcher.line("play cross chase");
        launcher.line("place ghostpig:abnormal_pig_cross_block 0 64 3");
        launcher.line("tp 0.5 64 0.5 0 0");
        launcher.line("break 0 64 3");
        launcher.line("tick 200");
        assertTrue(Host.player.m_21223_() < 20.0F, "hurt by the pig it set loose");
    }
}
