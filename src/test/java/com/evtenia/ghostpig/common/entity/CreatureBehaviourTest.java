package com.evtenia.ghostpig.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import com.evtenia.ghostpig.RunFolderFixture;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.RemainsBlock;
import com.evtenia.ghostpig.common.event.NightJournal;
import com.evtenia.ghostpig.common.registry.ModEffects;
import com.evtenia.ghostpig.common.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/** Stage 5 job 14: the other version's creatures on their own, with the sounds, animation packets and journal pages they send; bleeding. */
class CreatureBehaviourTest extends RunFolderFixture
{
    @BeforeEach
    void start() throws IOException
    {
        // By day, with the night-only rule off (cultists keep to the night otherwise).
        launch("[rules]\n\tnightOnly = false\n");
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double x, double z)
    {
        T entity = type.m_20615_(Host.player.m_284548_());
        entity.m_7678_(x, 64.0, z, 0.0F, 0.0F);
        Host.player.m_284548_().m_7967_(entity);
        return entity;
    }

    private static long count(String prefix)
    {
        return Out.lines().stream().filter(line -> line.startsWith(prefix)).count();
    }

    /** Whether the night journal has this topic among the pages of what the player went through. */
    private static boolean noted(int topic)
    {
        int seen = Host.player.getPersistentData().m_128469_("PlayerPersisted").m_128469_("GhostpigJournal").m_128451_("Seen");
        return (seen & 1 << topic) != 0;
    }

    @Test
    void theShapeshifterGrabsALegBitesAndIsKickedLoose()
    {
        launcher.line("play leg");
        ServerPlayer player = Host.player;
        ShapeshifterEntity shifter = spawn(ModEntities.SHAPESHIFTER.get(), 2.5, 0.5);
        for (int i = 0; i < 100 && !shifter.isHolding(); i++)
        {
            launcher.line("tick");
        }
        assertEquals(player.m_19879_(), shifter.holdingId());
        assertTrue(Out.lines().contains("[packet] ClientboundCuePacket to client"));
        assertTrue(noted(NightJournal.LEG));

        // Held, it chews: a bite ten ticks in, bleeding for the configured 200 ticks and a heavy slowness.
        Out.clear();
        launcher.line("tick 10");
        assertEquals(1, count("[sound] ghostpig:shapeshifter_bite at"));
        assertEquals(1, count("[packet] ClientboundCuePacket"));
        MobEffectInstance bleeding = player.getEffect(ModEffects.BLEEDING.get());
        assertNotNull(bleeding);
        assertTrue(bleeding.m_19557_() > 190);
        assertEquals(2, player.getEffect(MobEffects.f_19597_).m_19564_());

        // Two hits from the held player kick it loose: flung off, a longer wait before it grabs again.
        launcher.line("attack " + shifter.m_19879_());
        launcher.line("tick 10");
        launcher.line("attack " + shifter.m_19879_());
        assertFalse(shifter.isHolding());
        assertTrue(shifter.m_20184_().m_165924_() > 0.5);
    }

    @Test
    void aSlainWeirdAnimalOpensAndTheSewnWakesUnderAStare()
    {
        launcher.line("play opening");
        ServerLevel level = Host.player.m_284548_();
        WeirdAnimalEntity weird = spawn(ModEntities.WEIRD_ANIMAL.get(), 0.5, 3.5);
        launcher.line("tick");
        weird.m_21153_(1.0F);
        launcher.line("attack " + weird.m_19879_());
        launcher.line("tick 20");
        // At the fourteenth tick of dying it bursts and a shapeshifter comes out of it, after the one who killed it.
        List<ShapeshifterEntity> shifters = level.m_45976_(ShapeshifterEntity.class, Host.player.m_20191_().m_82400_(10));
        assertEquals(1, shifters.size());
        assertTrue(weird.m_213877_());
        assertEquals(Host.player, shifters.get(0).m_5448_());
        assertEquals(1, count("[sound] ghostpig:shapeshifter_emerge at"));
        assertTrue(noted(NightJournal.SHAPESHIFTER));
        shifters.get(0).m_146870_();

        // A pig that is not one: kept in sight from six blocks for seven scans, it rises, screams and hunts; its hits bleed.
        SewnPigEntity sewn = spawn(ModEntities.SEWN_PIG.get(), 0.5, -5.5);
        long woke = level.m_46467_();
        for (int i = 0; i < 80 && !sewn.isRevealed(); i++)
        {
            // The player keeps it in sight as it wanders.
            double dx = sewn.m_20185_() - 0.5;
            double dy = sewn.m_20186_() + 0.6 - Host.player.m_20188_();
            double dz = sewn.m_20189_() - 0.5;
            launcher.line(String.format(java.util.Locale.ROOT, "tp 0.5 64 0.5 %.2f %.2f", Math.toDegrees(Math.atan2(-dx, dz)),
                -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)))));
            launcher.line("tick");
        }
        assertTrue(sewn.isRevealed());
        assertTrue(level.m_46467_() - woke >= 60);
        assertEquals(1, count("[sound] ghostpig:sewn_scream at"));
        assertEquals(1, count("[packet] ClientboundScarePacket"));
        assertTrue(noted(NightJournal.SEWN));
        for (int i = 0; i < 120 && !Host.player.hasEffect(ModEffects.BLEEDING.get()); i++)
        {
            launcher.line("tick");
        }
        assertTrue(Host.player.hasEffect(ModEffects.BLEEDING.get()));
    }

    @Test
    void theCultistMimicCorpseAndBleedingPigKeepTheirOwnWays()
    {
        launcher.line("play others");
        ServerLevel level = Host.player.m_284548_();
        // The cultist hunts the player: its slash slows.
        CultistEntity cultist = spawn(ModEntities.CULTIST.get(), 0.5, 4.5);
        for (int i = 0; i < 80 && !Host.player.hasEffect(MobEffects.f_19597_); i++)
        {
            launcher.line("tick");
        }
        assertEquals(1, count("[sound] ghostpig:slash at"));
        assertTrue(cultist.isAngry());
        cultist.m_146870_();

        // A mimic wearing the player's face, far off: looked at for long enough, it is gone.
        MimicEntity mimic = MimicEntity.of(level, Host.player, Host.player);
        mimic.m_7678_(0.5, 64.0, 30.5, 0.0F, 0.0F);
        level.m_7967_(mimic);
        launcher.line("tp 0.5 64 0.5 0 0");
        launcher.line("tick 50");
        assertFalse(mimic.m_213877_());
        launcher.line("tick 2");
        assertTrue(mimic.m_213877_());

        // A corpse eaten to its last part leaves remains.
        CorpseEntity corpse = CorpseEntity.of(Host.player);
        corpse.m_6034_(-6.5, 64.0, 0.5);
        level.m_7967_(corpse);
        for (int part = 0; part < CorpseEntity.PARTS; part++)
        {
            corpse.tear();
        }
        assertTrue(corpse.finished());
        assertTrue(level.m_8055_(corpse.m_20183_()).m_60734_() instanceof RemainsBlock
            || level.m_8055_(corpse.m_20183_().m_7494_()).m_60734_() instanceof RemainsBlock);

        // The bleeding pig whimpers when hurt and pants; held in a scene, nothing hurts it.
        BleedingPigEntity pig = spawn(ModEntities.BLEEDING_PIG.get(), 1.5, 2.5);
        launcher.line("tick");
        launcher.line("attack " + pig.m_19879_());
        assertEquals(1, count("[sound] ghostpig:pig_whimper at"));
        launcher.line("tick 40");
        assertTrue(count("[sound] ghostpig:pig_breath at") >= 1);
        pig.script(Host.player.m_20182_());
        assertFalse(pig.m_6469_(level.m_269111_().m_269075_(Host.player), 2.0F));
    }

    @Test
    void bleedingHurtsFasterByItsAmplifierAndSpillsBlood()
    {
        launcher.line("play bleeding");
        ServerLevel level = Host.player.m_284548_();
        Pig slow = spawn(EntityType.f_20510_, 8.5, 8.5);
        Pig fast = spawn(EntityType.f_20510_, -8.5, 8.5);
        slow.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), 81, 0));
        fast.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), 81, 1));
        launcher.line("tick 80");
        // Every 40 ticks at the first level, every 20 at the second: a point of damage each time.
        assertEquals(8.0F, slow.m_21223_());
        assertEquals(6.0F, fast.m_21223_());
        boolean blood = false;
        for (BlockPos at : BlockPos.m_121940_(new BlockPos(-2, 62, -2), new BlockPos(20, 66, 20)))
        {
            blood |= level.m_8055_(at).m_60734_() instanceof BloodBlock;
        }
        assertTrue(blood);
    }
}
