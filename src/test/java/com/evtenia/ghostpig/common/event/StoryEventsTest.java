package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.Printed;

import static com.evtenia.ghostpig.Printed.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import com.evtenia.ghostpig.common.block.PigCrossBlockEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.world.StoryData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6 (stage 5): StoryEvents' five beats as the nights pass, its night scares and the pig by the bed. */
class StoryEventsTest
{
    @Test
    void theFiveBeatsFollowTheNights(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run))
        {
            world.play("story test");
            ServerLevel level = world.level();
            // 1. Night two, late: a cross rises 60 to 80 blocks ahead, with candles, remains and blood round it.
            world.run("time 39400", "tick 20");
            PigCrossBlockEntity cross = cross(level);
            assertNotNull(cross);
            BlockPos at = cross.m_58899_();
            double away = Math.hypot(at.m_123341_(), at.m_123343_());
            assertTrue(away >= 59 && away <= 81, "cross at " + at);
            assertTrue(near(level, at, Blocks.f_152482_) && near(level, at, ModBlocks.REMAINS.get())
                && near(level, at, ModBlocks.BLOOD.get()));
            assertTrue(story(world).m_128471_("CrossFound"));
            // The scan notes it once the player has it in view within 40 blocks.
            world.run(lookAt(at, 15, 0), "tick 40");
            assertEquals(at.m_121878_(), story(world).m_128454_("SeenCross"));
            assertEquals(2, story(world).m_128454_("SeenCrossDay"));

            // 2. By day from night four: the cross is stripped, the skin turns bloody, blood runs to where the player is.
            world.run("time 73000", "tick 20");
            assertTrue(cross.isBare());
            assertTrue(StoryData.get(level.m_7654_()).bloodySkin());
            assertEquals(4, story(world).m_128454_("BloodyNight"));
            assertTrue(near(level, world.player().m_20183_(), ModBlocks.BLOOD.get()), "the trail ends by the player");

            // 3. That night from hour 14200: the angry pig comes after the blood.
            world.run("time 86180", "tick 40");
            List<GhostPigEntity> pigs = level.m_45976_(GhostPigEntity.class, world.player().m_20191_().m_82400_(96));
            assertEquals(1, pigs.size());
            assertFalse(story(world).m_128441_("BloodyNight"));

            // 4. It kills the player; on the next night the eaten body lies at home (the player's spot: no bed).
            GhostPigEntity pig = pigs.get(0);
            world.player().m_6469_(world.player().m_269291_().m_269333_(pig), 1000.0F);
            pig.m_146870_();
            world.run("respawn");
            assertTrue(story(world).m_128441_("EatenNight"));
            List<String> night5 = world.run("time 109600", "tick 20");
            assertTrue(has(night5, "ghostpig:corpse at"), String.join("\n", night5));
            assertTrue(story(world).m_128471_("BodyBack"));

            // 5. Night seven has no moon: a torch the player does not look at goes out and drops as its item.
            world.run("tp 0.5 64 0.5 0 0", "place minecraft:torch 0 64 -3");
            List<String> night7 = world.run("time 157000", "tick 20");
            assertTrue(level.m_8055_(new BlockPos(0, 64, -3)).m_60795_());
            assertTrue(has(night7, "[sound] minecraft:block.fire.extinguish") && has(night7, "minecraft:item at"),
                String.join("\n", night7));
        }
    }

    @Test
    void nightScaresIndoorsAndThePigByTheBed(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run))
        {
            world.play("scares test");
            house(world);
            world.run("time 61000");
            // Steps on the roof: the roof's own step sound, above the player.
            List<String> steps = world.run("/ghostpig test roof_steps", "tick 80");
            assertTrue(has(steps, "[chat] Ghostpig scene: roof_steps"));
            assertTrue(Printed.count(steps, "[sound] minecraft:block.stone.step at") >= 4, String.join("\n", steps));
            assertTrue(steps.stream().filter(line -> line.contains("stone.step")).allMatch(line -> line.contains(" 68.0 ")));
            // The flicker: a scare and static, and 200 ticks later a knock with something watching outside the door.
            List<String> flicker = world.run("/ghostpig test flicker_knock");
            assertTrue(has(flicker, "[packet] ClientboundScarePacket to client") && has(flicker, "[sound] ghostpig:void_static"));
            List<String> knock = world.run("tick 230");
            assertEquals(3, Printed.count(knock, "[sound] minecraft:block.wooden_door.close at 0.5 64.5 3.5"));
            assertTrue(has(knock, "ghostpig:ghost_pig at 0.5 64.5 4.5"), String.join("\n", knock));
            world.level().m_45976_(GhostPigEntity.class, world.player().m_20191_().m_82400_(16)).forEach(pig -> pig.m_146870_());
            // Someone with the player's face stands out there.
            world.run("tp 0.5 64 10 0 0");
            List<String> other = world.run("/ghostpig test other_player");
            assertTrue(has(other, "ghostpig:mimic at"), String.join("\n", other));

            // Waking after night three: one time in four an ordinary pig stands by the bed, stares, and is gone.
            world.run("tp 0.5 64 0.5 0 0");
            List<String> woken = List.of();
            for (int tries = 0; tries < 20 && !has(woken, "minecraft:pig at"); tries++)
            {
                woken = world.run("time 62000", "sleep", "tick 5");
            }
            assertTrue(has(woken, "minecraft:pig at 0.5 64.0 -0.5") || has(woken, "minecraft:pig at 1.5 64.0 0.5")
                || has(woken, "minecraft:pig at -0.5 64.0 0.5") || has(woken, "minecraft:pig at 0.5 64.0 1.5"),
                String.join("\n", woken));
            List<String> gone = world.run("tick 220");
            assertTrue(has(gone, "[sound] ghostpig:shapeshift at") && has(gone, "[entity-]"), String.join("\n", gone));
        }
    }

    @Test
    void aCrossIsNotedOnlyInViewWithin40Blocks(@TempDir Path run) throws IOException
    {
        try (QuietWorld world = new QuietWorld(run))
        {
            world.play("cross scan test");
            // Before hour 15400, so the story raises no cross of its own.
            world.run("time 37000", "/ghostpig test cross_finds");
            BlockPos at = cross(world.level()).m_58899_();
            // Turned away, too far, or behind a wall: not seen.
            world.run(lookAt(at, 15, 180), "tick 40");
            world.run(lookAt(at, 45, 0), "tick 40");
            assertFalse(story(world).m_128441_("SeenCross"));
            double dx = at.m_123341_() / Math.hypot(at.m_123341_(), at.m_123343_());
            double dz = at.m_123343_() / Math.hypot(at.m_123341_(), at.m_123343_());
            BlockPos wall = BlockPos.m_274561_(at.m_123341_() + 0.5 - dx * 7, 65, at.m_123343_() + 0.5 - dz * 7);
            for (BlockPos pos : BlockPos.m_121940_(wall.m_7918_(-1, 0, -1), wall.m_7918_(1, 1, 1)))
            {
                world.run("place minecraft:stone " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
            }
            world.run(lookAt(at, 15, 0), "tick 40");
            assertFalse(story(world).m_128441_("SeenCross"));
            // In view from closer than the wall: noted.
            world.run(lookAt(at, 5, 0), "tick 40");
            assertEquals(at.m_121878_(), story(world).m_128454_("SeenCross"));
        }
    }

    /** A stone roof over the spawn with a door three blocks south of it. */
    static void house(QuietWorld world)
    {
        for (int x = -3; x <= 3; x++)
        {
            for (int z = -3; z <= 3; z++)
            {
                world.run("place minecraft:stone " + x + " 67 " + z);
            }
        }
        world.run("tp 0.5 64 0.5 0 0", "place minecraft:oak_door 0 64 3");
    }

    private static CompoundTag story(QuietWorld world)
    {
        return world.persisted().m_128469_("GhostpigStory");
    }

    @Nullable
    private static PigCrossBlockEntity cross(ServerLevel level)
    {
        for (int x = -6; x <= 6; x++)
        {
            for (int z = -6; z <= 6; z++)
            {
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                for (BlockEntity entity : chunk.m_62954_().values())
                {
                    if (entity instanceof PigCrossBlockEntity cross)
                    {
                        return cross;
                    }
                }
            }
        }
        return null;
    }

    /** Whether the block is within 6 blocks of the spot (on its layer, a block under or over it). */
    private static boolean near(ServerLevel level, BlockPos at, Block block)
    {
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-6, -1, -6), at.m_7918_(6, 1, 6)))
        {
            if (level.m_8055_(pos).m_60713_(block))
            {
                return true;
            }
        }
        return false;
    }

    /** A tp line: the player `distance` blocks short of the block, on the line from the spawn, facing it (turned by `turn`). */
    static String lookAt(BlockPos at, double distance, float turn)
    {
        double dx = at.m_123341_();
        double dz = at.m_123343_();
        double length = Math.hypot(dx, dz);
        double x = at.m_123341_() + 0.5 - dx / length * distance;
        double z = at.m_123343_() + 0.5 - dz / length * distance;
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz)) + turn;
        return String.format(Locale.ROOT, "tp %.2f 64 %.2f %.1f -5", x, z, yaw);
    }
}
