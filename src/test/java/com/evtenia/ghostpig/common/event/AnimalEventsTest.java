package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.evtenia.ghostpig.RunFolderFixture;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.RemainsBlock;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/**
 * Stage 5 job 12: ShapeshiftEvents takes an animal over on its schedule (Gore's burst where it stood), CameraReactions
 * (animals watch a raised camera, the flash startles and scatters them) and Gore's remains of a ghost pig's prey.
 */
class AnimalEventsTest extends RunFolderFixture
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
    void anAnimalIsTakenOverAndAnimalsReactToTheCameraAndItsFlash() throws IOException
    {
        launch("[shapeshift]\n\tinterval = 200\n[rules]\n\tnightOnly = false\n");
        launcher.line("play animals");
        ServerLevel level = Host.player.m_284548_();
        Pig pig = pig(0.5, 8.5);
        launcher.line("tick 201");
        // Swapped for its weird twin with a burst of gore where it stood, the shapeshift sound and a raven above.
        List<WeirdAnimalEntity> weird = level.m_45976_(WeirdAnimalEntity.class, Host.player.m_20191_().m_82400_(40));
        assertEquals(1, weird.size());
        assertEquals(WeirdAnimalEntity.PIG, weird.get(0).getVariant());
        assertTrue(pig.m_213877_());
        assertEquals(1, count("[sound] ghostpig:shapeshift at"));
        assertEquals(1, count("[sound] ghostpig:raven at"));
        assertTrue(blocksNear(level, weird.get(0).m_20183_(), 3).stream().anyMatch(b -> b instanceof BloodBlock));

        // The camera raised: an animal in frame (beyond its own look range) turns to watch the player.
        Pig watcher = pig(2.5, 12.5);
        launcher.line("use");
        boolean watched = false;
        for (int i = 0; i < 20 && !watched; i++)
        {
            launcher.line("tick 4");
            double toPlayer = Math.toDegrees(Math.atan2(Host.player.m_20189_() - watcher.m_20189_(), Host.player.m_20185_() - watcher.m_20185_())) - 90.0;
            watched = Math.abs(((watcher.f_20885_ - toPlayer) % 360 + 540) % 360 - 180) < 15;
        }
        assertTrue(watched, "the pig never looked at the raised camera");

        // The flash, aimed at the weird animal: it is startled (animation; its whisper is held back on the client, the shapeshift's voice
        // still holding the floor); the pig in frame bolts at a run.
        WeirdAnimalEntity twin = weird.get(0);
        launcher.line(String.format(java.util.Locale.ROOT, "tp 0.5 64 0.5 %.2f 0", Math.toDegrees(Math.atan2(-(twin.m_20185_() - 0.5), twin.m_20189_() - 0.5))));
        Out.clear();
        launcher.line("attack " + twin.m_19879_());
        assertTrue(Out.lines().contains("[packet] ServerboundShutterPacket to server"));
        assertTrue(Out.lines().contains("[packet] ClientboundAnimPacket to client") && count("[sound] ghostpig:whisper at") == 0, Out.lines().toString());
        double near = Math.sqrt(watcher.m_20280_(Host.player));
        launcher.line("tick 10");
        assertTrue(Math.sqrt(watcher.m_20280_(Host.player)) > near + 2.0, "the pig did not bolt");
        launcher.line("release");
        watcher.m_146870_();

        // A beast the ghost pig kills leaves remains: the block, bones and rotten flesh.
        Pig prey = pig(-30.5, 0.5);
        launcher.line("/ghostpig test feed");
        assertTrue(blocksNear(level, prey.m_20183_(), 1).stream().anyMatch(b -> b instanceof RemainsBlock));
        assertEquals(2, level.m_45976_(ItemEntity.class, prey.m_20191_().m_82400_(2)).size());
    }

    private static List<Object> blocksNear(ServerLevel level, BlockPos at, int radius)
    {
        List<Object> blocks = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-radius, -1, -radius), at.m_7918_(radius, 1, radius)))
        {
            blocks.add(level.m_8055_(pos).m_60734_());
        }
        return blocks;
    }
}
