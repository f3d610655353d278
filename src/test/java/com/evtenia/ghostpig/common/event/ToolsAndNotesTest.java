package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import com.evtenia.ghostpig.RunFolderFixture;
import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.item.OldNoteItem;
import com.evtenia.ghostpig.common.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootPool;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/** Stage 5 job 13: ToolKeeping keeps the camera and binoculars as the config says; NoteRecords' old notes in chest loot, read and recorded. */
class ToolsAndNotesTest extends RunFolderFixture
{
    private static int count(ServerPlayer player, Item item)
    {
        int count = 0;
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++)
        {
            count += inventory.m_8020_(slot).m_150930_(item) ? inventory.m_8020_(slot).m_41613_() : 0;
        }
        return count;
    }

    private static long dropped(Item item)
    {
        long count = 0;
        for (Entity entity : Host.player.m_284548_().m_8583_())
        {
            count += entity instanceof ItemEntity drop && drop.m_32055_().m_150930_(item) ? 1 : 0;
        }
        return count;
    }

    @Test
    void theCameraAndTheBinocularsStayWithThePlayerAsTheConfigSays() throws IOException
    {
        launch("");
        Item binoculars = ModItems.BINOCULARS.get();
        launcher.line("play tools");
        assertEquals(1, count(Host.player, ModItems.GHOST_CAMERA.get()));
        assertEquals(1, count(Host.player, binoculars));

        // Thrown away, they stay; put away somewhere, they are back within 100 ticks.
        Host.player.m_150109_().f_35977_ = 1;
        launcher.line("drop");
        assertEquals(1, count(Host.player, binoculars));
        assertEquals(0, dropped(binoculars));
        Host.player.m_150109_().m_6836_(1, ItemStack.f_41583_);
        launcher.line("tick 100");
        assertEquals(1, count(Host.player, binoculars));

        // Death does not drop them; the respawned player has both.
        Host.player.m_6074_();
        launcher.line("tick");
        assertEquals(0, dropped(binoculars) + dropped(ModItems.GHOST_CAMERA.get()));
        launcher.line("respawn");
        assertEquals(1, count(Host.player, binoculars));
        assertEquals(1, count(Host.player, ModItems.GHOST_CAMERA.get()));
        launcher.line("leave");

        // The secret world takes everything away (GhostCameraInventoryEvents), and the tools are not handed back there.
        launcher.line("play 010206");
        launcher.line("tick 100");
        assertEquals(0, count(Host.player, binoculars) + count(Host.player, ModItems.GHOST_CAMERA.get()));
        launcher.line("leave");

        // Off: no binoculars are handed out (the other version's camera keeping is its own).
        launch("[tools]\n\tkeepTools = false\n");
        launcher.line("play no tools");
        launcher.line("tick 100");
        assertEquals(0, count(Host.player, binoculars));
    }

    @Test
    void oldNotesTurnUpInTheNamedChestsAndAReadNoteIsRecorded() throws IOException
    {
        launch("");
        launcher.line("play notes");
        LootDataManager loot = Host.server.m_278653_();
        LootPool pool = loot.m_278676_(new ResourceLocation("minecraft:chests/simple_dungeon")).getPool("ghostpig_note");
        assertNotNull(pool);
        assertNull(loot.m_278676_(new ResourceLocation("minecraft:chests/end_city_treasure")).getPool("ghostpig_note"));
        // The dungeon's chance is 0.45: a chest's roll of the pool holds one old note about that often.
        RandomSource random = RandomSource.m_216335_(42L);
        int notes = 0;
        for (int chest = 0; chest < 1000; chest++)
        {
            for (ItemStack stack : pool.roll(random))
            {
                notes += stack.m_150930_(ModItems.OLD_NOTE.get()) ? 1 : 0;
            }
        }
        assertTrue(notes > 400 && notes < 500, "notes: " + notes);

        // A note found gets a number not read yet (never the pig cross's own); reading it opens it and records it.
        ServerPlayer player = Host.player;
        launcher.line("give ghostpig:old_note");
        launcher.line("tick");
        int note = OldNoteItem.noteOf(player.m_21205_());
        assertTrue(note >= 0 && note < OldNoteItem.COUNT && note != PigCrossBlock.NOTE, "note " + note);
        launcher.line("use");
        assertTrue(Out.lines().contains("[screen] NoteScreen"));
        assertEquals(1L << note, player.getPersistentData().m_128469_("PlayerPersisted").m_128454_("GhostpigNotes"));
        for (int i = 0; i < 40; i++)
        {
            assertNotEquals(note, NoteRecords.nextFor(player));
        }
        // With all of them read, a repeat comes from the first 32.
        for (int n = 0; n < OldNoteItem.COUNT; n++)
        {
            NoteRecords.read(player, n);
        }
        for (int i = 0; i < 40; i++)
        {
            assertTrue(NoteRecords.nextFor(player) < 32);
        }
        launcher.line("leave");

        launch("[tools]\n\tnotes = false\n");
        launcher.line("play no notes");
        assertNull(Host.server.m_278653_().m_278676_(new ResourceLocation("minecraft:chests/simple_dungeon")).getPool("ghostpig_note"));
    }
}
