/*
 * Registers the operator commands that drive the Cartoon Cat encounter by hand. Every subcommand
 * reaches start, despawn or showTimer, which resolve the command's player and call
 * CartoonCatSpawnEvents. A mode of -1 picks a random mode, and 0 to 2 force one. /ghostpig_events
 * holds the cartoon_cat tree plus flat aliases for the same actions, and /ghostpig timer
 * cartoon_cat reports the countdown.
 */
package com.evtenia.ghostpig.v14.event;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig")
public final class V14Commands {
    private V14Commands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The bare node and random both pass -1, while distance, front_back and front map to modes
        // 0, 1 and 2, the same numbers the aliases below use.
        LiteralArgumentBuilder<CommandSourceStack> cartoonCat = Commands.m_82127_("cartoon_cat")
                .executes(context -> start(context.getSource(), -1))
                .then(Commands.m_82127_("random").executes(context -> start(context.getSource(), -1)))
                .then(Commands.m_82127_("distance").executes(context -> start(context.getSource(), 0)))
                .then(Commands.m_82127_("front_back").executes(context -> start(context.getSource(), 1)))
                .then(Commands.m_82127_("front").executes(context -> start(context.getSource(), 2)))
                .then(Commands.m_82127_("despawn").executes(context -> despawn(context.getSource())));

        event.getDispatcher().register(Commands.m_82127_("ghostpig_events")
                .requires(source -> source.m_6761_(2))
                .then(cartoonCat)
                .then(alias("cartoon_cat_chase", 0))
                .then(alias("cartoon_cat_front_back", 1))
                .then(alias("cartoon_cat_front", 2))
                .then(Commands.m_82127_("cartoon_cat_despawn").executes(context -> despawn(context.getSource()))));

        event.getDispatcher().register(Commands.m_82127_("ghostpig")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("timer")
                        .then(Commands.m_82127_("cartoon_cat")
                                .executes(context -> showTimer(context.getSource())))));
    }

    /**
     * Builds a flat literal that starts the event in a fixed mode.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> alias(String name, int mode) {
        return Commands.m_82127_(name).executes(context -> start(context.getSource(), mode));
    }

    private static int start(CommandSourceStack source, int mode) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // A negative mode uses the overload that picks a random mode; other values are clamped to
        // 0..2 by spawnEncounter.
        boolean spawned = mode < 0
                ? CartoonCatSpawnEvents.spawnEncounter(player.m_284548_(), player)
                : CartoonCatSpawnEvents.spawnEncounter(player.m_284548_(), player, mode);
        // Failure returns 0 as the command result; success returns 1.
        if (!spawned) {
            source.m_81352_(Component.m_237113_("Unable to find a safe location for the Cartoon Cat event."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Cartoon Cat event started."), false);
        return 1;
    }

    private static int despawn(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        int removed = CartoonCatSpawnEvents.despawnEncounters(player.m_284548_(), player);
        source.m_288197_(() -> Component.m_237113_("Removed " + removed + " Cartoon Cat encounter(s)."), false);
        // Returns the number removed as the command result, so zero means no matching cat was
        // found within range.
        return removed;
    }

    private static int showTimer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        // This read can also create the schedule for a player who had none, so the first query
        // then shows a full 700 seconds.
        long seconds = CartoonCatSpawnEvents.secondsUntilNext(player);
        source.m_288197_(() -> Component.m_237113_("Cartoon Cat event check in " + seconds + " seconds."), false);
        return 1;
    }
}
