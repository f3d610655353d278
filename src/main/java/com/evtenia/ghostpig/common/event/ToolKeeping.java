/*
 * Keeps the ghost camera and binoculars with every player while the keep-tools config is on.
 * ensure hands out any missing tool on login, on respawn and every 100 ticks. The toss, drops and
 * container-close handlers stop the tools leaving the player by throwing, by death or by being
 * left in another container. The config is read on each call, so turning it off stops all of this
 * at once.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.world.GhostPigSecretWorld;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ToolKeeping {

    private ToolKeeping() {}

    private static boolean on() {
        return GhostPigConfig.KEEP_TOOLS.get();
    }

    /**
     * Used both to find tools to protect and to pick which slot give may overwrite.
     */
    public static boolean isTool(ItemStack stack) {
        return stack.m_150930_(ModItems.GHOST_CAMERA.get()) || stack.m_150930_(ModItems.BINOCULARS.get());
    }

    private static void ensure(Player player) {
        // Spectators are skipped, so they never receive the tools; so is the secret world, where
        // GhostCameraInventoryEvents takes everything away.
        if (!on() || player.m_5833_() || player.m_9236_() instanceof ServerLevel level
                && GhostPigSecretWorld.isSecretServerLevel(level)) return;
        give(player, ModItems.GHOST_CAMERA.get());
        give(player, ModItems.BINOCULARS.get());
    }

    private static boolean has(Player player, Item item) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(item)) return true;
        }
        // Besides every inventory slot, the stack reported by each of the two player menus also
        // counts, so a tool held there is not handed out a second time.
        return player.f_36095_.m_142621_().m_150930_(item)
                || player.f_36096_.m_142621_().m_150930_(item);
    }

    private static void give(Player player, Item item) {
        Inventory inv = player.m_150109_();
        if (has(player, item)) return;
        ItemStack stack = new ItemStack(item);
        // The add call reports whether the stack went in; only when it could not is a slot
        // forcibly freed.
        if (inv.m_36054_(stack)) return; // free slot
        // Full: take the last slot not holding a tool, push its item out.
        for (int i = inv.f_35974_.size() - 1; i >= 0; i--) {
            ItemStack current = inv.f_35974_.get(i);
            if (!isTool(current)) {
                inv.f_35974_.set(i, stack);
                player.m_19983_(current);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        ensure(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        ensure(event.getEntity());
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Every 100 ticks of the player's own tick count, about five seconds, any missing tool is
        // given back.
        if (player.f_19797_ % 100 == 0) ensure(player);
    }

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().m_32055_();
        if (!on() || !isTool(stack)) return;
        // The toss is cancelled and a copy is added back to the inventory, so a thrown tool
        // returns to the player.
        event.setCanceled(true);
        event.getPlayer().m_150109_().m_36054_(stack.m_41777_());
    }

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!on() || !(event.getEntity() instanceof Player)) return;
        // Tools are removed from a player's death drops, and the respawn handler then makes sure
        // both are present again.
        event.getDrops().removeIf(drop -> isTool(drop.m_32055_()));
    }

    @SubscribeEvent
    public static void onClose(PlayerContainerEvent.Close event) {
        if (!on()) return;
        Player player = event.getEntity();
        AbstractContainerMenu menu = event.getContainer();
        for (Slot slot : menu.f_38839_) {
            // Slots backed by the player's own inventory are skipped, so only tools placed in the
            // other container are moved back.
            if (slot.f_40218_ == player.m_150109_()) continue;
            ItemStack stack = slot.m_7993_();
            if (!isTool(stack)) continue;
            slot.m_5852_(ItemStack.f_41583_);
            // If the inventory has no room, the tool is passed to the player's drop call rather
            // than discarded.
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }
}
