/*
 * Feeds NoiseTracker from Forge events, each handler adding a fixed amount for one kind of player
 * action, from 5 for a jump to 45 for a nearby explosion. The player tick handler calls
 * NoiseTracker.tick and pushes the current value from NoiseTracker.get to the client. Only server
 * players are ticked and synced, and onLogout has the tracker forget the player's UUID.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.world.NoiseTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Turns player actions into noise for the NoiseTracker: jumping, falling, building, fighting,
 * using loud blocks, chatting and nearby explosions.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NoiseEvents {

    private NoiseEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side player ticks are skipped, so ticking and syncing happen only for server
        // players.
        if (!(event.player instanceof ServerPlayer player)) return;

        NoiseTracker.tick(player);
        // Sync the noise level to the client every 5 ticks.
        if (player.f_19797_ % 5 == 0) {
            ModNetworking.sendNoise(player, NoiseTracker.get(player));
        }
    }

    @SubscribeEvent
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        // Jumping is the quietest action, adding 5.
        if (event.getEntity() instanceof Player player) NoiseTracker.add(player, 5f);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Falls of 3 or less add nothing; anything longer adds a flat 14 whatever the height.
        if (event.getEntity() instanceof Player player && event.getDistance() > 3f) {
            NoiseTracker.add(player, 14f);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Breaking adds 12 for the event's player directly, with no instanceof filter as in the
        // other handlers.
        NoiseTracker.add(event.getPlayer(), 12f);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placing counts only when the placing entity is a Player; other placers add nothing.
        if (event.getEntity() instanceof Player player) NoiseTracker.add(player, 6f);
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        // Melee attacks add 10, the same as loosing an arrow.
        NoiseTracker.add(event.getEntity(), 10f);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Taking damage adds 12 per hurt event, whatever the source.
        if (event.getEntity() instanceof Player player) NoiseTracker.add(player, 12f);
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        // Doors, chests, barrels, bells, note blocks — the loud ones; bells and note blocks the loudest.
        Block block =
            event.getLevel().m_8055_(event.getPos()).m_60734_();
        if (block instanceof DoorBlock
                || block instanceof TrapDoorBlock
                || block instanceof FenceGateBlock
                || block instanceof ChestBlock
                || block instanceof BarrelBlock
                || block instanceof BellBlock
                || block instanceof NoteBlock) {
            // Right-clicking any block not in the list above adds nothing.
            NoiseTracker.add(event.getEntity(),
                block instanceof BellBlock
                    || block instanceof NoteBlock ? 40f : 14f);
        }
    }

    @SubscribeEvent
    public static void onFinishItem(LivingEntityUseItemEvent.Finish event) {
        // Only finishing an item use adds 6; the other use events are not handled here.
        if (event.getEntity() instanceof Player player) NoiseTracker.add(player, 6f);
    }

    @SubscribeEvent
    public static void onArrow(ArrowLooseEvent event) {
        NoiseTracker.add(event.getEntity(), 10f);
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // Every chat message adds 30, louder than any physical action except bells, note blocks
        // and explosions.
        NoiseTracker.add(player, 30f);
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Every player within 24 blocks of the blast.
        for (Player player : event.getLevel().m_6907_()) {
            // The comparison is against 24 * 24 = 576, a squared distance; e.g. a player at 20
            // blocks (400) gets 45, one at 25 blocks (625) gets nothing.
            if (player.m_20238_(event.getExplosion().getPosition()) < 24 * 24) {
                NoiseTracker.add(player, 45f);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        NoiseTracker.forget(event.getEntity().m_20148_());
    }
}
