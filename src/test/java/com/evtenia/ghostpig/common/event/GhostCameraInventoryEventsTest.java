/*
 * Checks that each player ends up with exactly one protected ghost camera, by driving a launcher
 * with text commands and then counting matching stacks in the inventory and matching item entities
 * in the world. The first test follows one camera through a drop, a death and a respawn. The
 * second calls ensureCamera directly, first on a surplus and then on a full inventory, and then
 * opens a world where no camera is given and a given photo does not stay.
 */
package com.evtenia.ghostpig.common.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ghostpig.LauncherFixture;
import com.evtenia.ghostpig.common.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Out;

/** Every player carries one ghost camera: given at login, put back when tossed, kept through death; none in the secret world. */
class GhostCameraInventoryEventsTest extends LauncherFixture
{
    /**
     * Sums the amounts of matching stacks rather than counting slots, so three cameras in one slot
     * count as 3; the second test relies on this to see a stack of three cut back to one.
     */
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

    /**
     * Counts one per matching item entity in the player's level, whatever the size of its stack.
     */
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
    void theCameraStaysWithThePlayer()
    {
        Item camera = ModItems.GHOST_CAMERA.get();
        launcher.line("play camera");
        ServerPlayer player = Host.player;
        // The camera in the main hand already carries the GhostpigProtectedCamera flag in its tag
        // data right after login.
        assertTrue(player.m_21205_().m_41783_().m_128471_("GhostpigProtectedCamera"));
        assertEquals(1, count(player, camera));

        launcher.line("drop");
        // One tick after the drop gives the camera time to come back; it must be in the inventory
        // again with no copy left on the ground.
        launcher.line("tick");
        assertEquals(1, count(player, camera));
        assertEquals(0, dropped(camera));

        player.m_150109_().f_35977_ = 1; // the second hotbar slot, as its number key selects it
        // The selected slot is no longer the camera's, so the death below drops the photo while
        // the camera stays.
        launcher.line("give ghostpig:ghost_photo");
        launcher.line("tick");
        player.m_6074_();
        assertTrue(Out.lines().contains("[chat] Dev died"));
        assertEquals(1, dropped(ModItems.GHOST_PHOTO.get()));
        assertEquals(0, dropped(camera));

        // Respawning makes a new player object, so the checks below read Host.player instead of
        // the old reference.
        launcher.line("respawn");
        assertNotSame(player, Host.player);
        assertEquals(1, count(Host.player, camera));
        assertEquals(0, count(Host.player, ModItems.GHOST_PHOTO.get()));
    }

    @Test
    void aSecondCameraGoesAndTheSecretWorldTakesEverything()
    {
        Item camera = ModItems.GHOST_CAMERA.get();
        launcher.line("play cameras");
        ServerPlayer player = Host.player;
        // Three cameras are put in slot 5 beside the one given at login; ensureCamera must leave
        // one in total and empty slot 5.
        player.m_150109_().m_6836_(5, new ItemStack(camera, 3));
        GhostCameraInventoryEvents.ensureCamera(player);
        assertEquals(1, count(player, camera));
        assertTrue(player.m_150109_().m_8020_(5).m_41619_());

        // With every slot full, the camera given back takes the first slot and what stood there is dropped, not lost.
        ItemStack bone = new ItemStack(Items.f_42500_);
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++)
        {
            // Each slot gets its own copy of the bone stack, which leaves no room in the
            // inventory.
            player.m_150109_().m_6836_(slot, bone.m_41777_());
        }
        GhostCameraInventoryEvents.ensureCamera(player);
        assertEquals(1, count(player, camera));
        assertEquals(1, dropped(Items.f_42500_));

        launcher.line("leave");
        // A different world opens after leaving; there the player has no camera, and a photo given
        // there is gone after one tick.
        launcher.line("play 010206");
        assertEquals(0, count(Host.player, camera));
        launcher.line("give ghostpig:ghost_photo");
        launcher.line("tick");
        assertEquals(0, count(Host.player, ModItems.GHOST_PHOTO.get()));
    }
}
