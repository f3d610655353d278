/*
 * Keeps two static lists that are drained at the end of every server tick. Tasks run once their
 * dimension's game time reaches the target. Stares keep pigs stopped and facing a player until a
 * deadline, and then each pig makes one ambient sound.
 */
package com.evtenia.ghostpig.common.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Small delayed actions keyed to a dimension's game time, and timed pig stares, both handled at the end of each
 * server tick.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Later {

    private Later() {}

    /**
     * Stores the dimension key rather than the level, and looks the level up again when the task
     * runs.
     */
    private record Task(ResourceKey<Level> dimension, long at, Consumer<ServerLevel> action) {}

    private static final List<Task> TASKS = new ArrayList<>();

    /** Pigs kept looking at a player until the given game time. */
    private record Stare(Player player, List<Pig> pigs, long until) {}

    private static final List<Stare> STARES = new ArrayList<>();

    /** Run the action after the given number of ticks, back on the main thread. */
    public static void run(ServerLevel level, int ticks, Consumer<ServerLevel> action) {
        // A delay of zero or less fires on the next end-of-tick pass.
        TASKS.add(new Task(level.dimension(), level.getGameTime() + ticks, action));
    }

    /**
     * Keep these pigs still and looking at the player for the given number of ticks, re-aimed every tick.
     */
    public static void stare(ServerLevel level, Player player, List<Pig> pigs, int ticks) {
        STARES.add(new Stare(player, pigs, level.getGameTime() + ticks));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (!TASKS.isEmpty()) {
            List<Task> due = new ArrayList<>();
            for (var it = TASKS.iterator(); it.hasNext(); ) {
                Task task = it.next();
                ServerLevel level = server.getLevel(task.dimension());
                // Tasks whose dimension no longer exists are dropped without running.
                if (level == null) { it.remove(); continue; }
                if (level.getGameTime() >= task.at()) { due.add(task); it.remove(); }
            }
            // act after collecting — an action may itself enqueue work for a later tick
            for (Task task : due) {
                ServerLevel level = server.getLevel(task.dimension());
                if (level != null) task.action().accept(level);
            }
        }
        if (!STARES.isEmpty()) {
            for (var it = STARES.iterator(); it.hasNext(); ) {
                Stare stare = it.next();
                Player player = stare.player();
                // The strict comparison keeps the stare going through the tick equal to until; a
                // removed player or one off a server level ends it at once.
                boolean over = player.isRemoved() || !(player.level() instanceof ServerLevel level)
                        || level.getGameTime() > stare.until();
                for (Pig pig : stare.pigs()) {
                    // Dead pigs and pigs in another level are skipped, both while staring and at
                    // the end.
                    if (!pig.isAlive() || pig.level() != player.level()) continue;
                    if (over) { pig.playAmbientSound(); continue; }
                    pig.getNavigation().stop();
                    // Vertical speed is kept so the pig still falls.
                    pig.setDeltaMovement(0, pig.getDeltaMovement().y, 0);
                    pig.getLookControl().setLookAt(player, 180.0F, 90.0F);
                }
                if (over) it.remove();
            }
        }
    }
}
