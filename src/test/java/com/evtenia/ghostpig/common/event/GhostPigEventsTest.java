package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.evtenia.ghostpig.RunFolderFixture;
import com.evtenia.ghostpig.client.DeathScene;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity.Mode;
import com.evtenia.ghostpig.common.registry.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Stage 5, jobs 4 and 5: GhostPigEvents' night schedule and deaths, and the ghost pig's modes as those events use them. */
class GhostPigEventsTest extends RunFolderFixture
{
    /** Opens a world at the given time; the other version's events are held off by their own lock, as while one of them runs. */
    private ServerLevel play(String world, long time)
    {
        run("play " + world, "time " + time);
        ServerLevel level = Host.player.m_284548_();
        GhostPigGlobalEventLock.start(level, "test", 1_000_000L);
        return level;
    }

    static <T extends Entity> List<T> all(Class<T> type)
    {
        List<T> found = new ArrayList<>();
        Host.player.m_284548_().m_8583_().forEach(e -> { if (type.isInstance(e)) found.add(type.cast(e)); });
        return found;
    }

    private static List<GhostPigEntity> pigs()
    {
        return all(GhostPigEntity.class).stream().filter(pig -> !pig.m_213877_()).toList();
    }

    private static GhostPigEntity pig()
    {
        return pigs().get(0);
    }

    /** A shut stone room around the spawn (inside x -6..6, z -4..12, y 64..67) with a glass pane in the north and south walls. */
    static void room(ServerLevel level)
    {
        for (int x = -7; x <= 7; x++)
        {
            for (int z = -5; z <= 13; z++)
            {
                level.m_7731_(new BlockPos(x, 68, z), Blocks.f_50069_.m_49966_(), 3);
                for (int y = 64; y < 68 && (x == -7 || x == 7 || z == -5 || z == 13); y++)
                {
                    level.m_7731_(new BlockPos(x, y, z), (y == 65 && x == 0 ? Blocks.f_50058_ : Blocks.f_50069_).m_49966_(), 3);
                }
            }
        }
    }

    private static int seenTopics(Player player)
    {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("GhostpigJournal").m_128451_("Seen");
    }

    @Test
    void theNightScheduleStalksAfterQuietGapsAndPlaysDistantSounds() throws IOException
    {
        // Stalks only (every other night event's interval at its longest), short waits, no random tier: as the config file says.
        launch("[sounds]\n\tnightSoundMinTicks = 400\n\tnightSoundMaxTicks = 400\n\tdaySoundMinTicks = 400\n\tdaySoundMaxTicks = 400\n"
            + "[events]\n\tfirstEventDelay = 0\n\teventCooldown = 200\n\tstalkInterval = 400\n\tdisguiseInterval = 240000\n"
            + "\twindowInterval = 240000\n\tceilingInterval = 240000\n\tfeedInterval = 240000\n\tphantomInterval = 240000\n"
            + "\tknockInterval = 240000\n\tofferingInterval = 240000\n\ttotemInterval = 240000\n"
            + "[despawn]\n\twatchLifetime = 100\n[randomEvents]\n\trandomEvents = false\n");
        play("schedule", 13000);
        List<long[]> stalkers = new ArrayList<>();
        List<Long> sounds = new ArrayList<>();
        // The ritual of the night (a minute in) would hold the schedule; the first minute is watched.
        for (long t = 1; t < 1150; t++)
        {
            for (String line : run("tick"))
            {
                if (line.startsWith("[sound] ghostpig:ambient_night at "))
                {
                    sounds.add(t);
                }
                else if (line.startsWith("[entity+]") && line.contains(" ghostpig:ghost_pig at "))
                {
                    assertEquals(Mode.WATCH, pig().getMode());
                    stalkers.add(new long[] {t, Long.MAX_VALUE});
                }
                else if (line.startsWith("[entity-]") && line.endsWith(" ghostpig:ghost_pig"))
                {
                    stalkers.get(stalkers.size() - 1)[1] = t;
                }
            }
        }
        assertTrue(stalkers.size() >= 2, "stalkers: " + stalkers.size());
        // The first comes a third of a jittered interval in; each next one only a quiet gap (200) after the last check, once a
        // second, that still found the one before.
        assertTrue(stalkers.get(0)[0] <= 180, "first stalker at " + stalkers.get(0)[0]);
        for (int i = 1; i < stalkers.size(); i++)
        {
            assertTrue(stalkers.get(i)[0] >= stalkers.get(i - 1)[1] + 180, "stalker " + i + " at " + stalkers.get(i)[0]
                + ", the last one left at " + stalkers.get(i - 1)[1]);
        }
        // A distant night sound every 400 ticks, as the config says.
        assertEquals(List.of(401L, 801L), sounds);
    }

    @Test
    void theSharedTierTakesItsTurnAndALoudPlayerIsHunted() throws IOException
    {
        // With the player's own schedule held back, the shared tier's roll comes 402 to 798 ticks in; the quiet it leaves
        // behind stays with its world.
        launch("[events]\n\tfirstEventDelay = 10000\n[randomEvents]\n\tinterval = 600\n");
        for (String world : List.of("shared", "shared again"))
        {
            ServerLevel level = play(world, 13000);
            List<String> out = run("tick 400");
            assertTrue(out.stream().noneMatch(l -> l.startsWith("[entity+]")) && !GhostPigEvents.busy(level, Host.player), world + out);
            // Something came (a ghost pig, watchers...), or a quiet gap follows what happened (a skull, an offering).
            out = run("tick 400");
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[entity+]")) || GhostPigEvents.busy(level, Host.player), world + out);
            run("leave");
        }
        launcher.line("quit");

        // Breaking blocks is loud: the hunt comes before any other event, from the configured distance.
        launch("[events]\n\tfirstEventDelay = 0\n[distances]\n\thuntMin = 20\n\thuntMax = 24\n");
        play("loud", 13000);
        run("break 1 63 1", "break 2 63 1", "break 1 63 2", "break 2 63 2", "break 3 63 1", "tick 20");
        GhostPigEntity hunter = pig();
        assertEquals(Mode.ALERT, hunter.getMode());
        double distance = Math.sqrt(hunter.m_20275_(Host.player.m_20185_(), hunter.m_20186_(), Host.player.m_20189_()));
        assertTrue(distance >= 19 && distance <= 26, "at " + distance);
    }

    @Test
    void bleedingOutNearAGhostPigInSightCountsAsItsKill() throws IOException
    {
        launch("");
        for (String scene : List.of("photo", "phantom"))
        {
            play("bleeding near " + scene, 14000);
            run("tp 0.5 64 0.5 0 0", "/ghostpig test " + scene);
            Host.player.m_21153_(1.0F);
            Host.player.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), 200, 0));
            run("tick 45");
            assertTrue(Host.player.m_21224_());
            // Only the pig the player could see takes the body; a phantom does not.
            assertEquals(scene.equals("photo"), !all(CorpseEntity.class).isEmpty(), scene);
            run("respawn", "leave");
        }
    }

    @Test
    void aPlayerKilledByAGhostPigIsEatenAndOneHeldCannotGetOff() throws IOException
    {
        // The first night's chase (the other version's chaser) runs the player down; the chaser stays for its meal.
        launch("");
        run("play eaten", "time 13000");
        ServerPlayer player = Host.player;
        List<String> out = run("tick 400");
        assertTrue(player.m_21224_() && out.contains("[packet] ClientboundDeathPacket to client"), out.toString());
        assertTrue(DeathScene.active());
        CompoundTag story = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128469_("GhostpigStory");
        assertEquals(1L, story.m_128454_("EatenNight"));
        CorpseEntity corpse = all(CorpseEntity.class).get(0);
        GhostPigEntity chaser = pig();
        assertEquals(Mode.FEED, chaser.getMode());
        out.addAll(run("tick 150"));
        // Part by part, each bite heard.
        assertTrue(corpse.eatenCount() >= 2 && out.stream().anyMatch(l -> l.startsWith("[sound] ghostpig:corpse_tear")), "eaten " + corpse.eatenCount());
        run("respawn", "leave");

        // Held up by a ghost pig: getting off is refused; logging out lets go.
        play("held", 14000);
        run("/ghostpig test grab", "tick 40");
        GhostPigEntity pig = pig();
        player = Host.player;
        assertEquals(Mode.HOLD, pig.getMode());
        player.m_6038_();
        assertSame(pig, player.m_20202_());
        run("leave");
        assertNull(player.m_20202_());
        assertEquals(Mode.ALERT, pig.getMode());
    }

    @Test
    void theGhostPigsModesAsTheEventsUseThem() throws IOException
    {
        // It holds on through twenty bites: only the struggle frees the player.
        launch("[grab]\n\tchewBites = 20\n");
        ServerLevel level = play("modes", 1000);
        run("/ghostpig test phase 3");
        room(level);

        // At a window, on the third nights: a knock, cracks sent to the client, then through the glass.
        assertTrue(run("tp 0.5 64 0.5 0 0", "/ghostpig test window").contains("[chat] Ghostpig scene: window"));
        GhostPigEntity pig = pig();
        BlockPos pane = new BlockPos(0, 65, pig.m_20189_() < 0 ? -5 : 13);
        List<String> out = run("tp 0.5 64 " + (pane.m_123343_() < 0 ? "3.5 180" : "-2.5 0") + " 0", "tick 60");
        assertTrue(out.contains("[packet] ClientboundCrackPacket to client"), out.toString());
        out = run("tick 120");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[sound] ghostpig:glass_shatter")), out.toString());
        assertTrue(level.m_8055_(pane).m_60795_());
        assertEquals(Mode.ALERT, pig.getMode());
        pig.m_146870_();

        // On the ceiling, it hangs; walked under, it drops and hunts.
        run("tp 0.5 64 0.5 0 0", "/ghostpig test ceiling");
        pig = pig();
        assertEquals(Mode.CEILING, pig.getMode());
        assertTrue(pig.isNoGravity());
        out = run("tp " + pig.m_20185_() + " 64 " + pig.m_20189_() + " 0 0", "tick");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[sound] ghostpig:crawl_drop")) && pig.getMode() == Mode.ALERT, out.toString());
        pig.m_146870_();
        run("leave");

        // Disguised, it is a pig to look at, until the player comes too close.
        level = play("outdoors", 14000);
        run("tp 0.5 64 0.5 0 0", "/ghostpig test disguise");
        pig = pigs().stream().filter(GhostPigEntity::isDisguised).findFirst().orElseThrow();
        assertEquals(EntityType.f_20510_.m_20676_().getString(), pig.m_7755_().getString());
        assertEquals(EntityType.f_20510_.m_20680_().f_20378_, pig.m_20206_(), 1.0E-6);
        out = run("tp " + pig.m_20185_() + " 64 " + (pig.m_20189_() + 2) + " 180 0", "tick");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[sound] ghostpig:shapeshift")), out.toString());
        assertEquals(Mode.WATCH, pig.getMode());
        pig.m_146870_();

        // A phantom is not seen; walked into, it is a cold spot and vanishes.
        run("/ghostpig test phantom");
        pig = pig();
        assertTrue(pig.isInvisible());
        run("tp " + pig.m_20185_() + " 64 " + pig.m_20189_(), "tick");
        assertEquals(Mode.VANISH, pig.getMode());
        assertTrue((seenTopics(Host.player) & 1 << NightJournal.COLD) != 0);
        out = run("tick 20");
        assertTrue(pig.m_213877_() && out.contains("[entity-] #" + pig.m_19879_() + " ghostpig:ghost_pig"), out.toString());

        // Held and chewed: bites, until two hits on it free the player.
        run("tp 0.5 64 0.5 0 0", "/ghostpig test grab", "tick 40");
        pig = pig();
        assertEquals(Mode.HOLD, pig.getMode());
        out = run("tick 30");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[sound] ghostpig:bite")) && Host.player.m_21223_() < 20.0F, out.toString());
        out = run("attack " + pig.m_19879_(), "tick 10", "attack " + pig.m_19879_());
        assertEquals(2, out.stream().filter("[packet] ServerboundStrugglePacket to server"::equals).count(), out.toString());
        assertFalse(pig.holds(Host.player));
        assertNull(Host.player.m_20202_());
        assertTrue((seenTopics(Host.player) & 1 << NightJournal.GRABBED) != 0);
        launcher.line("quit");

        // Where the config keeps windows whole, the watcher at the glass only stares, and goes.
        launch("[ghostpig]\n\twindowBreaking = false\n");
        level = play("whole windows", 1000);
        run("/ghostpig test phase 3");
        room(level);
        run("tp 0.5 64 0.5 0 0", "/ghostpig test window");
        pig = pig();
        BlockPos glass = new BlockPos(0, 65, pig.m_20189_() < 0 ? -5 : 13);
        out = run("tp 0.5 64 " + (glass.m_123343_() < 0 ? "3.5 180" : "-2.5 0") + " 0", "tick 180");
        assertTrue(out.stream().noneMatch(l -> l.contains("ClientboundCrackPacket") || l.contains("glass_shatter")), out.toString());
        assertFalse(level.m_8055_(glass).m_60795_());
        assertTrue(pig.m_213877_());
    }
}
