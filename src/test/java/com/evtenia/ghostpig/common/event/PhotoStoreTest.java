package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.client.PhotoCache;
import com.evtenia.ghostpig.common.item.GhostPhotoItem;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.network.ServerboundPhotoPartPacket;
import com.evtenia.ghostpig.common.registry.ModItems;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Stage 5, job 15: the photos of the shutter kept by the server under the world, and handed back on request. */
class PhotoStoreTest extends LauncherFixture
{
    @Test
    void aShotIsKeptUnderTheWorldAndHandedBackOnRequest() throws IOException
    {
        List<String> out = run("play photos", "tick", "give ghostpig:ghost_camera", "use", "tick 10", "attack 0", "tick 20", "release");
        assertTrue(out.contains("[packet] ClientboundShutterPacket to client") && out.contains("[packet] ServerboundPhotoPartPacket to server"),
            out.toString());
        Path folder = Host.runDir.resolve("saves/photos/ghostpig_photos");
        List<Path> stored;
        try (Stream<Path> files = Files.list(folder))
        {
            stored = files.toList();
        }
        assertEquals(1, stored.size());
        byte[] png = Files.readAllBytes(stored.get(0));
        assertEquals((byte) 0x89, png[0]);
        assertEquals("PNG", new String(png, 1, 3));
        String id = stored.get(0).getFileName().toString().replace(".png", "");
        ItemStack print = Host.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModItems.GHOST_PHOTO.get())).findFirst()
            .orElseThrow();
        assertEquals(id, GhostPhotoItem.idOf(print));

        // Back in the world with the client's own copy gone: looking at the print asks the server, which sends the bytes.
        run("leave");
        try (Stream<Path> copies = Files.list(Host.runDir.resolve("ghostpig/photos")))
        {
            for (Path copy : copies.toList())
            {
                Files.delete(copy);
            }
        }
        run("play photos");
        Host.player.setItemInHand(InteractionHand.MAIN_HAND, print);
        out = run("use", "tick 2");
        assertTrue(out.contains("[packet] ServerboundPhotoRequestPacket to server") && out.contains("[packet] ClientboundPhotoPacket to client"),
            out.toString());
        assertArrayEquals(png, Files.readAllBytes(Host.runDir.resolve("ghostpig/photos/" + id + ".png")));

        // A print the server never received comes back empty.
        String unknown = UUID.randomUUID().toString();
        Host.player.setItemInHand(InteractionHand.MAIN_HAND, GhostPhotoItem.create(unknown, 1, 6000, "Dev"));
        run("esc", "use", "tick 2");
        assertTrue(PhotoCache.blank(unknown));
    }

    @Test
    void onlyAnAnnouncedPngIsKept() throws IOException
    {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        run("play uploads", "tick", "give ghostpig:ghost_camera", "use", "tick 10");
        // Parts of a photo no shutter announced are dropped.
        ModNetworking.toServer(new ServerboundPhotoPartPacket(UUID.randomUUID().toString(), 0, 1, png));
        // A shot announces its id; what arrives under it that is no PNG ends the upload, and the real parts then find no place.
        run("attack 0");
        String id = GhostPhotoItem.idOf(Host.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModItems.GHOST_PHOTO.get()))
            .findFirst().orElseThrow());
        ModNetworking.toServer(new ServerboundPhotoPartPacket(id, 0, 1, "no picture".getBytes()));
        assertTrue(run("tick 20", "release").contains("[packet] ServerboundPhotoPartPacket to server"));
        assertFalse(Files.exists(Host.runDir.resolve("saves/uploads/ghostpig_photos")));
    }
}
