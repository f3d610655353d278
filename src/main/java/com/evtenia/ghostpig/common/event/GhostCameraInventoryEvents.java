/*
 * Keeps each player holding one camera tagged as theirs. Logging in and the clone event both call
 * ensureCamera, which removes extra cameras and tags the one kept, or creates a camera when none
 * is found. In the secret level it clears the whole inventory instead. Cameras are stripped from
 * death drops, and a toss is cancelled and the stack is put back. When the inventory is full,
 * placeInFirstSlot forces the camera into slot 0 and drops the stack it displaced.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.world.GhostPigSecretWorld;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostCameraInventoryEvents {
    private static final String CAMERA_OWNER = "GhostpigCameraOwner";
    private static final String PROTECTED_CAMERA = "GhostpigProtectedCamera";

    private GhostCameraInventoryEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ensureCamera(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ensureCamera(player);
        }
    }

    /**
     * Prevent the camera from dropping on death.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Only players are filtered; other entities keep any camera among their drops.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        // Because the camera is removed from the drops, the clone handler is what gives the
        // respawned player a camera again.
        event.getDrops().removeIf(drop -> drop.m_32055_().m_150930_(ModItems.GHOST_CAMERA.get()));
    }

    /**
     * Cancel tossing the camera and put a protected copy back into the player's inventory.
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemEntity item = event.getEntity();
        if (!item.m_32055_().m_150930_(ModItems.GHOST_CAMERA.get())) {
            return;
        }

        // The toss is cancelled for any player, but only a server player receives a copy; the
        // dropped entity is removed in every case.
        event.setCanceled(true);

        if (event.getPlayer() instanceof ServerPlayer player) {
            ItemStack tossed = item.m_32055_();
            // The tossed stack is tagged and a copy is offered to the inventory, then ensureCamera
            // removes any duplicate this creates.
            protectCamera(tossed, player.m_20148_());
            if (!player.m_150109_().m_36054_(tossed.m_41777_())) {
                placeInFirstSlot(player, tossed.m_41777_());
            }
            ensureCamera(player);
        }

        item.m_146870_();
    }

    /**
     * The first camera slot found is kept and tagged for this player, and every later camera slot
     * is emptied. A new tagged camera is added only when the scan finds none.
     */
    public static void ensureCamera(ServerPlayer player) {
        if (GhostPigSecretWorld.isSecretServerLevel(player.m_284548_())) {
            player.m_150109_().m_6211_();
            return;
        }

        Inventory inventory = player.m_150109_();
        boolean found = false;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_150930_(ModItems.GHOST_CAMERA.get())) {
                continue;
            }

            if (!found) {
                found = true;
                stack.m_41764_(1);
                protectCamera(stack, player.m_20148_());
            } else {
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }

        if (!found) {
            ItemStack camera = new ItemStack(ModItems.GHOST_CAMERA.get());
            protectCamera(camera, player.m_20148_());
            if (!inventory.m_36054_(camera)) {
                placeInFirstSlot(player, camera);
            }
        }
    }

    /**
     * Overwrites slot 0 and passes a non-empty previous stack to m_36176_ rather than discarding
     * it.
     */
    private static void placeInFirstSlot(ServerPlayer player, ItemStack camera) {
        Inventory inventory = player.m_150109_();
        ItemStack displaced = inventory.m_8020_(0);
        inventory.m_6836_(0, camera);
        if (!displaced.m_41619_()) {
            player.m_36176_(displaced, false);
        }
    }

    /**
     * Sets the protection flag and owner UUID, and writes a zoom of 1 only when the zoom is
     * missing or not positive; an existing zoom of 3 is kept.
     */
    private static void protectCamera(ItemStack stack, UUID owner) {
        stack.m_41784_().m_128379_(PROTECTED_CAMERA, true);
        stack.m_41784_().m_128362_(CAMERA_OWNER, owner);
        if (stack.m_41784_().m_128451_("GhostpigZoom") <= 0) {
            stack.m_41784_().m_128405_("GhostpigZoom", 1);
        }
    }
}
