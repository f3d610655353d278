package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.Printed;

import static com.evtenia.ghostpig.Printed.count;
import static com.evtenia.ghostpig.Printed.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9 (stage 5): DayEvents by day, each on its config interval: stare, knock, remains, tracks, missing, glimpse, sign. */
class DayEventsTest
{
    private static final String[] EVERY_400 = {"rules.dayEvents = true", "day.firstDelay = 0", "day.cooldown = 0",
        "day.stareInterval = 400", "day.knockInterval = 400", "day.remainsInterval = 400", "day.tracksInterval = 400",
        "day.missingInterval = 400", "day.glimpseInterval = 400", "day.signInterval = 400"};

    @Test
    void theDayBringsEachOfItsEvents(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run, EVERY_400))
        {
            world.play("day test");
            ServerLevel level = world.level();
            StoryEventsTest.house(world);
            world.run("time 1000");
            // A pig in sight, and one far off behind a wall; rain, for the glimpse.
            Pig near = pig(level, 5.5, 5.5);
            Pig hidden = pig(level, 0.5, -20.5);
            for (int x = -3; x <= 3; x++)
            {
                world.run("place minecraft:stone " + x + " 64 -12", "place minecraft:stone " + x + " 65 -12");
            }
            level.m_8606_(0, 24000, true, false);
            List<String> day = world.run("tick 420");

            // stare: the pig near turns its head to the player
            float toPlayer = (float) (Mth.m_14136_(0.5 - near.m_20189_(), 0.5 - near.m_20185_()) * 57.2957763671875) - 90;
            assertTrue(Math.abs(Mth.m_14177_(near.f_20885_ - toPlayer)) < 10, "head at " + near.f_20885_ + ", player at " + toPlayer);
            // knock: three soft knocks at the door, a pig outside it afterwards
            assertTrue(count(day, "[sound] minecraft:block.wooden_door.close at 0.5 64.5 3.5") >= 3);
            assertTrue(has(day, "minecraft:pig at 0.5 64.5 4.5"), String.join("\n", day));
            // missing: the hidden pig is gone, its remains where it stood
            assertTrue(hidden.m_213877_());
            assertTrue(level.m_8055_(new BlockPos(0, 64, -21)).m_60713_(ModBlocks.REMAINS.get()));
            // remains and tracks: two more remains in the open, blood with them
            assertTrue(blocks(level, ModBlocks.REMAINS.get()) >= 3 && blocks(level, ModBlocks.BLOOD.get()) > 10);
            // glimpse: the ghost far off in the rain
            List<GhostPigEntity> ghosts = level.m_45976_(GhostPigEntity.class, world.player().m_20191_().m_82400_(64));
            assertEquals(1, ghosts.size());
            assertEquals(GhostPigEntity.Mode.PHANTOM, ghosts.get(0).getMode());
            assertTrue(ghosts.get(0).m_20280_(world.player()) > 29 * 29);
            // sign: red text near the player
            SignBlockEntity sign = null;
            for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-13, 63, -13), new BlockPos(13, 65, 13)))
            {
                if (level.m_7702_(pos) instanceof SignBlockEntity found)
                {
                    sign = found;
                }
            }
            assertTrue(sign != null && sign.getText(true).getColor() == DyeColor.RED);
            assertEquals("THE BODY", sign.getText(true).getMessage(1, false).getString());
        }
    }

    @Test
    void theDayOpensQuietlyAndEachEventQuietsTheLevelAndNoOther(@TempDir Path run) throws IOException
    {
        String[] config = EVERY_400.clone();
        config[1] = "day.firstDelay = 300";
        config[2] = "day.cooldown = 600";
        try (QuietWorld world = new QuietWorld(run, config))
        {
            world.play("day quiet test");
            ServerLevel level = world.level();
            // At night nothing comes, however overdue.
            world.run("time 13000", "tick 400", "time 1000");
            assertEquals(0, blocks(level, ModBlocks.BLOOD.get()));
            // The first 300 ticks of the day stay quiet; then one event (no pig, no door, no rain: remains, tracks or
            // the sign, each leaving blood).
            world.run("tick 290");
            assertEquals(0, blocks(level, ModBlocks.BLOOD.get()));
            world.run("tick 30");
            int first = blocks(level, ModBlocks.BLOOD.get());
            assertTrue(first > 0);
            // Its cooldown holds the rest back; after it, the next.
            world.run("tick 570");
            assertEquals(first, blocks(level, ModBlocks.BLOOD.get()));
            world.run("tick 40");
            assertTrue(blocks(level, ModBlocks.BLOOD.get()) > first);
            // Another world, opened after this one, has its own days: its first event comes as soon.
            world.run("leave");
            world.play("day quiet test 2");
            world.run("time 1000", "tick 320");
            assertTrue(blocks(world.level(), ModBlocks.BLOOD.get()) > 0);
        }
    }

    private static Pig pig(ServerLevel level, double x, double z)
    {
        Pig pig = EntityType.f_20510_.m_20615_(level);
        pig.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(pig);
        return pig;
    }

    private static int blocks(ServerLevel level, Block block)
    {
        int count = 0;
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-48, 63, -48), new BlockPos(48, 65, 48)))
        {
            count += level.m_8055_(pos).m_60713_(block) ? 1 : 0;
        }
        return count;
    }
}
