/*
 * Registers the ghostpig and ghostpig_events command trees with Brigadier and sends each literal
 * to a small handler that acts on the calling player in that player's level. The spawn, flicker,
 * jumpscare and ending handlers first ask GhostPigGlobalEventLock whether an event is already
 * running there. If one is, they refuse with a status message. Otherwise they run the event and
 * return 1 on success or 0 on failure. Each root is built over several register calls on the same
 * literal, and Brigadier merges them into one tree. showTimer asks the event groups in turn for a
 * timer description, and allTimerNames collects their names for suggestions.
 */
package com.evtenia.ghostpig.common.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Every member is static and the constructor is private, so no instance is ever made. The class
 * keeps no state of its own, so each command reads and changes only the player and level it is
 * given.
 */
public final class GhostPigCommands
{
    private GhostPigCommands()
    {
    }

    /**
     * Adds every node to the event's dispatcher. Brigadier keeps the node for a literal that
     * reaches the dispatcher first, with its requires predicate and command. Later blocks for the
     * same literal only add children, or set a command where they give one.
     */
    public static void register(RegisterCommandsEvent event)
    {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Bare /ghostpig spawns a stalker. Under timer, a literal child that matches is used ahead
        // of the event_name argument, so the listed names go through timerChoice. Any other single
        // word still reaches showTimer through event_name, with suggestions from allTimerNames.
        // Bare timer asks for all.
        dispatcher.register(Commands.m_82127_("ghostpig")
            .requires(source -> source.m_6761_(2))
            .executes(context -> spawnNearPlayer(context.getSource()))
            .then(Commands.m_82127_("dayflick")
                .executes(context -> dayFlick(context.getSource())))
            .then(Commands.m_82127_("timer")
                .executes(context -> showTimer(context.getSource(), "all"))
                .then(timerChoice("all"))
                .then(timerChoice("stalking"))
                .then(timerChoice("timer_spawn"))
                .then(timerChoice("ceiling_event"))
                .then(timerChoice("window_event"))
                .then(timerChoice("screen_flicker"))
                .then(timerChoice("daynight_flick"))
                .then(timerChoice("abnormal_pig"))
                .then(timerChoice("chase"))
                .then(timerChoice("jumpscare"))
                .then(timerChoice("campfire_ritual"))
                .then(timerChoice("pig_cross"))
                .then(Commands.m_82129_("event_name", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(allTimerNames(), builder))
                    .executes(context -> showTimer(context.getSource(), StringArgumentType.getString(context, "event_name"))))));

        // Most names come in alias pairs that share one routine, such as stalk and stalking or
        // cave and cave_spawn, and differ only in the name echoed back. flicker and screen_flicker
        // use 0.85 for 70 ticks with no sky flip. dayflick uses 1.0 for 90 ticks with a flip, and
        // daynight_flick uses 0.55 for 50 ticks with a flip.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .executes(context -> listEvents(context.getSource()))
            .then(Commands.m_82127_("stalk")
                .executes(context -> runEvent(context.getSource(), "stalk",
                    player -> GhostPigSpawnEvents.spawnStalkerNear(player.m_284548_(), player, true))))
            .then(Commands.m_82127_("stalking")
                .executes(context -> runEvent(context.getSource(), "stalking",
                    player -> GhostPigSpawnEvents.spawnStalkerNear(player.m_284548_(), player, true))))
            .then(Commands.m_82127_("chase")
                .executes(context -> runEvent(context.getSource(), "chase",
                    player -> GhostPigSpawnEvents.spawnChaseNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("cave")
                .executes(context -> runEvent(context.getSource(), "cave",
                    player -> GhostPigSpawnEvents.spawnCaveNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("cave_spawn")
                .executes(context -> runEvent(context.getSource(), "cave_spawn",
                    player -> GhostPigSpawnEvents.spawnCaveNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("surface")
                .executes(context -> runEvent(context.getSource(), "surface",
                    player -> GhostPigSpawnEvents.spawnSurfaceNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("surface_spawn")
                .executes(context -> runEvent(context.getSource(), "surface_spawn",
                    player -> GhostPigSpawnEvents.spawnSurfaceNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("timer_spawn")
                .executes(context -> runEvent(context.getSource(), "timer_spawn",
                    player -> GhostPigSpawnEvents.spawnTimerNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("ceiling")
                .executes(context -> runEvent(context.getSource(), "ceiling",
                    player -> GhostPigSpawnEvents.spawnCeilingNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("ceiling_event")
                .executes(context -> runEvent(context.getSource(), "ceiling_event",
                    player -> GhostPigSpawnEvents.spawnCeilingNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("window")
                .executes(context -> runEvent(context.getSource(), "window",
                    player -> GhostPigSpawnEvents.spawnWindowNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("window_event")
                .executes(context -> runEvent(context.getSource(), "window_event",
                    player -> GhostPigSpawnEvents.spawnWindowNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("flicker")
                .executes(context -> flicker(context.getSource(), "flicker", 0.85F, 70, false)))
            .then(Commands.m_82127_("screen_flicker")
                .executes(context -> flicker(context.getSource(), "screen_flicker", 0.85F, 70, false)))
            .then(Commands.m_82127_("dayflick")
                .executes(context -> flicker(context.getSource(), "dayflick", 1.0F, 90, true)))
            .then(Commands.m_82127_("daynight_flick")
                .executes(context -> flicker(context.getSource(), "daynight_flick", 0.55F, 50, true)))
            .then(Commands.m_82127_("jumpscare")
                .executes(context -> jumpscare(context.getSource())))
            .then(Commands.m_82127_("abnormal")
                .executes(context -> runEvent(context.getSource(), "abnormal",
                    player -> GhostPigSpawnEvents.spawnAbnormalPigGroupNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("abnormal_pig")
                .executes(context -> runEvent(context.getSource(), "abnormal_pig",
                    player -> GhostPigSpawnEvents.spawnAbnormalPigGroupNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("campfire_ritual")
                .executes(context -> runEvent(context.getSource(), "campfire_ritual",
                    player -> GhostPigRitualEvents.spawnCampfireRitualNear(player.m_284548_(), player, false))))
            .then(Commands.m_82127_("pig_cross")
                .executes(context -> runEvent(context.getSource(), "pig_cross",
                    player -> GhostPigRitualEvents.spawnPigCrossNear(player.m_284548_(), player))))
        );

        // Later registrations under the same root literal are merged into the existing command tree.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("campfire_force")
                .executes(context -> runEvent(context.getSource(), "campfire_force",
                    player -> GhostPigRitualEvents.forceCampfireRitualNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("campfire_ritual_force")
                .executes(context -> runEvent(context.getSource(), "campfire_ritual_force",
                    player -> GhostPigRitualEvents.forceCampfireRitualNear(player.m_284548_(), player))))
        );

        // Adds pig_square under the existing ghostpig_events node. The requires call repeats the
        // same check as the first block, so the merged tree keeps one rule whichever block is seen
        // first.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("pig_square")
                .executes(context -> runEvent(context.getSource(), "pig_square",
                    player -> GhostPigRitualEvents.spawnPigSquareNear(player.m_284548_(), player))))
        );

        // This timer node has no executes, so merging it leaves the bare timer command from the
        // first block in place and only adds the pig_square child.
        dispatcher.register(Commands.m_82127_("ghostpig")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("timer")
                .then(timerChoice("pig_square")))
        );

        // These two names call two different GhostPigExtraEvents routines, unlike the alias pairs
        // elsewhere in this method.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("prayer_circle")
                .executes(context -> runEvent(context.getSource(), "prayer_circle",
                    player -> GhostPigExtraEvents.spawnPrayerCircleNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("moss_cross")
                .executes(context -> runEvent(context.getSource(), "moss_cross",
                    player -> GhostPigExtraEvents.spawnMossCrossNear(player.m_284548_(), player))))
        );

        // abnormal_player and player_pig both reach the same spawn and differ only in the reported
        // name.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("abnormal_player")
                .executes(context -> runEvent(context.getSource(), "abnormal_player",
                    player -> GhostPigExtraEvents.spawnAbnormalPlayerNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("player_pig")
                .executes(context -> runEvent(context.getSource(), "player_pig",
                    player -> GhostPigExtraEvents.spawnAbnormalPlayerNear(player.m_284548_(), player))))
        );

        // unknown_pig and unknown_swarm call two separate GhostPigSpawnEvents routines, each
        // reported under its own name.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("unknown_pig")
                .executes(context -> runEvent(context.getSource(), "unknown_pig",
                    player -> GhostPigSpawnEvents.spawnUnknownPigNear(player.m_284548_(), player))))
            .then(Commands.m_82127_("unknown_swarm")
                .executes(context -> runEvent(context.getSource(), "unknown_swarm",
                    player -> GhostPigSpawnEvents.spawnUnknownSwarmNear(player.m_284548_(), player))))
        );

        // Bare malformed picks a random malformed event and reports it as malformed_random. With a
        // word, that word goes unchanged to spawnNamedNear and is echoed with the malformed_
        // prefix, so sky_triangle is reported as malformed_sky_triangle. Suggestions come from
        // MalformedPigEvents.eventNames, but any single word is accepted, and spawnNamedNear
        // decides whether it runs.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("malformed")
                .executes(context -> runEvent(context.getSource(), "malformed_random",
                    player -> MalformedPigEvents.spawnRandomNear(player.m_284548_(), player)))
                .then(Commands.m_82129_("event_name", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(MalformedPigEvents.eventNames(), builder))
                    .executes(context -> runEvent(context.getSource(), "malformed_" + StringArgumentType.getString(context, "event_name"),
                        player -> MalformedPigEvents.spawnNamedNear(player.m_284548_(), player,
                            StringArgumentType.getString(context, "event_name")))))));

        // Each literal here only forwards its own name to showTimer, exactly as the same word
        // typed into event_name would.
        dispatcher.register(Commands.m_82127_("ghostpig")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("timer")
                .then(timerChoice("prayer_circle"))
                .then(timerChoice("moss_cross"))
                .then(timerChoice("abnormal_player"))
                .then(timerChoice("player_pig"))
                .then(timerChoice("unknown_pig"))
                .then(timerChoice("unknown_swarm")))
        );

        // then on a LiteralArgumentBuilder adds to that same builder and returns it, so the
        // separate statements below all extend one node. That node is built only at the register
        // call, and children added after it would not reach the dispatcher.
        LiteralArgumentBuilder<CommandSourceStack> vanillaPigEvents = Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2));
        // vanilla_pig_circle and pig_circle are aliases for one spawn, as are the two twisted
        // names below.
        vanillaPigEvents.then(Commands.m_82127_("vanilla_pig_circle")
            .executes(context -> runEvent(context.getSource(), "vanilla_pig_circle",
                player -> VanillaPigHorrorEvents.spawnVanillaCircleNear(player.m_284548_(), player))));
        vanillaPigEvents.then(Commands.m_82127_("pig_circle")
            .executes(context -> runEvent(context.getSource(), "pig_circle",
                player -> VanillaPigHorrorEvents.spawnVanillaCircleNear(player.m_284548_(), player))));
        vanillaPigEvents.then(Commands.m_82127_("twisted_vanilla_pig")
            .executes(context -> runEvent(context.getSource(), "twisted_vanilla_pig",
                player -> VanillaPigHorrorEvents.spawnTwistedVanillaPigNear(player.m_284548_(), player))));
        vanillaPigEvents.then(Commands.m_82127_("twisted_pig")
            .executes(context -> runEvent(context.getSource(), "twisted_pig",
                player -> VanillaPigHorrorEvents.spawnTwistedVanillaPigNear(player.m_284548_(), player))));
        dispatcher.register(vanillaPigEvents);

        // Five timer literals, each passing its own name to showTimer; they merge into the timer
        // node made in the first block.
        LiteralArgumentBuilder<CommandSourceStack> vanillaPigTimers = Commands.m_82127_("ghostpig")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("timer")
                .then(timerChoice("vanilla_pig_circle"))
                .then(timerChoice("pig_circle"))
                .then(timerChoice("twisted_vanilla_pig"))
                .then(timerChoice("twisted_pig"))
                .then(timerChoice("first_pig_attack"))
            );
        dispatcher.register(vanillaPigTimers);

        // Three names for the same runDayTenAll call, all reported as day10_all.
        LiteralArgumentBuilder<CommandSourceStack> dayTenEvents = Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2));
        dayTenEvents.then(Commands.m_82127_("day10_all")
            .executes(context -> runDayTenAll(context.getSource())));
        dayTenEvents.then(Commands.m_82127_("day_ten_all")
            .executes(context -> runDayTenAll(context.getSource())));
        dayTenEvents.then(Commands.m_82127_("all_events_day10")
            .executes(context -> runDayTenAll(context.getSource())));
        dispatcher.register(dayTenEvents);

        // Timer entries under the same three day-ten names, merged into the existing timer node.
        LiteralArgumentBuilder<CommandSourceStack> dayTenTimers = Commands.m_82127_("ghostpig")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("timer")
                .then(timerChoice("day10_all"))
                .then(timerChoice("day_ten_all"))
                .then(timerChoice("all_events_day10"))
            );
        dispatcher.register(dayTenTimers);

        // ending checks the photo album before it starts, and ending force skips that check. Both
        // are still refused while a lock is active.
        dispatcher.register(Commands.m_82127_("ghostpig")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("ending")
                .executes(context -> runEnding(context.getSource(), false))
                .then(Commands.m_82127_("force")
                    .executes(context -> runEnding(context.getSource(), true))))
        );

        // The same two ending routines under ghostpig_events, with ending_force as the forced
        // form.
        dispatcher.register(Commands.m_82127_("ghostpig_events")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("ending")
                .executes(context -> runEnding(context.getSource(), false)))
            .then(Commands.m_82127_("ending_force")
                .executes(context -> runEnding(context.getSource(), true)))
        );

        // The self-test, its dev scenes (any event name too) and the night phases 1 to 4.
        dispatcher.register(Commands.m_82127_("ghostpig")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("test")
                .executes(context -> selfTest(context.getSource()))
                .then(Commands.m_82127_("phase")
                    .then(Commands.m_82129_("phase", IntegerArgumentType.integer(1, 4))
                        .executes(context -> testPhase(context.getSource(), IntegerArgumentType.getInteger(context, "phase")))))
                .then(Commands.m_82129_("scene", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82970_(GhostPigEvents.EVENT_NAMES, builder))
                    .executes(context -> testScene(context.getSource(), StringArgumentType.getString(context, "scene")))))
        );
    }

    /**
     * Handler for bare /ghostpig test. Its result is whatever GhostPigSelfTest.run returns.
     */
    private static int selfTest(CommandSourceStack source) throws CommandSyntaxException
    {
        // The result is discarded. Any CommandSyntaxException thrown here stops the command before
        // the self-test starts.
        source.m_81375_();
        return GhostPigSelfTest.run(source);
    }

    /**
     * scene may be any single word. The EVENT_NAMES suggestions only guide typing, and
     * GhostPigSelfTest.scene decides whether something ran.
     */
    private static int testScene(CommandSourceStack source, String scene) throws CommandSyntaxException
    {
        boolean ran = GhostPigSelfTest.scene(source.m_81375_(), scene);
        source.m_288197_(() -> Component.m_237113_(ran ? "Ghostpig scene: " + scene : "Nothing ran: " + scene), false);
        // 0 reports that nothing ran, matching the Nothing ran reply.
        return ran ? 1 : 0;
    }

    /**
     * phase arrives already limited to 1 through 4 by the argument type.
     */
    private static int testPhase(CommandSourceStack source, int phase) throws CommandSyntaxException
    {
        ServerLevel level = source.m_81375_().m_284548_();
        GhostPigSelfTest.phase(level, phase);
        // The night counts from 1 using the same value flipDayNight reads as dayTime: 30500 /
        // 24000 = 1, plus 1, gives night 2. The phase shown is read back from the level after
        // GhostPigSelfTest.phase runs, not taken from the typed number.
        source.m_288197_(() -> Component.m_237113_("Ghostpig night " + (level.m_46468_() / 24000L + 1L) + ", phase "
            + GhostPigEntity.phase(level)), false);
        return 1;
    }

    /**
     * Handler for bare /ghostpig. It spawns the same stalker as the stalk event, but its reply
     * uses fixed keys instead of the event name.
     */
    private static int spawnNearPlayer(CommandSourceStack source) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        // While GhostPigGlobalEventLock reports an event in this level, the command refuses and
        // quotes that event's name and seconds left. This block is copied into each lock-aware
        // handler, so a change to the message must be made in every copy.
        if (GhostPigGlobalEventLock.isActive(player.m_284548_()))
        {
            source.m_288197_(() -> Component.m_237113_("A Ghostpig event is already active: "
                + GhostPigGlobalEventLock.activeName(player.m_284548_()) + " ("
                + GhostPigGlobalEventLock.secondsRemaining(player.m_284548_()) + "s left)"), false);
            return 0;
        }

        // true as the third argument matches the stalk and stalking events.
        boolean spawned = GhostPigSpawnEvents.spawnStalkerNear(player.m_284548_(), player, true);
        // The reply uses the keys command.ghostpig.spawned or commands.summon.failed instead of
        // plain text.
        source.m_288197_(() -> Component.m_237115_(spawned ? "command.ghostpig.spawned" : "commands.summon.failed"), false);
        return spawned ? 1 : 0;
    }

    /**
     * Handler for /ghostpig dayflick. It uses the same flip, 1.0 intensity, 90 ticks and 0.85 and
     * 0.62 sound values as ghostpig_events dayflick. It holds the lock for a fixed 100, where
     * flicker would compute max(80, 90 + 20) = 110.
     */
    private static int dayFlick(CommandSourceStack source) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        if (GhostPigGlobalEventLock.isActive(player.m_284548_()))
        {
            source.m_288197_(() -> Component.m_237113_("A Ghostpig event is already active: "
                + GhostPigGlobalEventLock.activeName(player.m_284548_()) + " ("
                + GhostPigGlobalEventLock.secondsRemaining(player.m_284548_()) + "s left)"), false);
            return 0;
        }

        // The sky is flipped before the flicker packet is sent and the sound is played.
        flipDayNight(player.m_284548_());
        ModNetworking.sendFlicker(player, 1.0F, 90);
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.randomCave(player.m_217043_()), SoundSource.HOSTILE, 0.85F, 0.62F);
        // The lock starts only after the effects above. If one of them throws, no lock is left
        // behind.
        GhostPigGlobalEventLock.start(player.m_284548_(), "dayflick", 100L);
        source.m_288197_(() -> Component.m_237113_("Ghostpig day/night flicker triggered."), false);
        return 1;
    }

    /**
     * The text is fixed and not built from the registered tree. A name added in register shows up
     * here only if it is also added to this string.
     */
    private static int listEvents(CommandSourceStack source)
    {
        source.m_288197_(() -> Component.m_237113_("Ghostpig events: stalking, cave_spawn, surface_spawn, timer_spawn, ceiling_event, window_event, screen_flicker, daynight_flick, dayflick, chase, jumpscare, abnormal_pig, unknown_pig, unknown_swarm, vanilla_pig_circle, pig_circle, twisted_vanilla_pig, twisted_pig, abnormal_player, player_pig, campfire_ritual, campfire_force, campfire_ritual_force, pig_cross, pig_square, prayer_circle, moss_cross, day10_all, malformed <event_name>, ending, ending_force. Timers: /ghostpig timer <event_name>. Malformed events: twisted_feeding, sky_triangle, malformed_circle, moss_meat_cross."), false);
        return 1;
    }

    /**
     * Checks run in order: first the lock, then the photo album unless force is set. force skips
     * only the album check and is also passed on to startEnding.
     */
    private static int runEnding(CommandSourceStack source, boolean force) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        if (GhostPigGlobalEventLock.isActive(player.m_284548_()))
        {
            source.m_288197_(() -> Component.m_237113_("A Ghostpig event is already active: "
                + GhostPigGlobalEventLock.activeName(player.m_284548_()) + " ("
                + GhostPigGlobalEventLock.secondsRemaining(player.m_284548_()) + "s left)"), false);
            return 0;
        }
        if (!force && !GhostCameraPhotoStore.hasCompleteEndingAlbum(player))
        {
            // The missing names are joined with a comma and a space, so two missing photos a and b
            // read a, b.
            String missing = String.join(", ", GhostCameraPhotoStore.missingEndingPhotos(player));
            source.m_288197_(() -> Component.m_237113_("Secret ending locked. Missing photos: " + missing), false);
            return 0;
        }

        // startEnding returning false is reported as could not start here, and the command returns
        // 0.
        boolean started = GhostPigEndingEvents.startEnding(player.m_284548_(), player, force);
        source.m_288197_(() -> Component.m_237113_(started ? "Ghostpig secret ending started." : "Could not start Ghostpig secret ending here."), false);
        return started ? 1 : 0;
    }

    /**
     * Shared path for most ghostpig_events literals: lock check, then the runner, then a reply.
     * eventName is only echoed back; the runner decides what happens.
     */
    private static int runEvent(CommandSourceStack source, String eventName, EventRunner runner) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        if (GhostPigGlobalEventLock.isActive(player.m_284548_()))
        {
            source.m_288197_(() -> Component.m_237113_("A Ghostpig event is already active: "
                + GhostPigGlobalEventLock.activeName(player.m_284548_()) + " ("
                + GhostPigGlobalEventLock.secondsRemaining(player.m_284548_()) + "s left)"), false);
            return 0;
        }

        // Any false result is reported as no valid position found, whatever the runner's reason.
        boolean triggered = runner.run(player);
        source.m_288197_(() -> Component.m_237113_(triggered ? "Ghostpig event triggered: " + eventName : "No valid Ghostpig event position found: " + eventName), false);
        return triggered ? 1 : 0;
    }

    /**
     * Unlike runEvent, this path does not consult GhostPigGlobalEventLock before calling
     * triggerAllAtOnce.
     */
    private static int runDayTenAll(CommandSourceStack source) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        boolean triggered = GhostPigDayTenEvents.triggerAllAtOnce(player.m_284548_(), player);
        source.m_288197_(() -> Component.m_237113_(triggered ? "Ghostpig event triggered: day10_all" : "No valid Ghostpig day10_all event positions found."), false);
        return triggered ? 1 : 0;
    }

    /**
     * intensity and ticks go straight into the flicker packet, and eventName becomes the lock's
     * name and the echoed name.
     */
    private static int flicker(CommandSourceStack source, String eventName, float intensity, int ticks, boolean skyFlip) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        if (GhostPigGlobalEventLock.isActive(player.m_284548_()))
        {
            source.m_288197_(() -> Component.m_237113_("A Ghostpig event is already active: "
                + GhostPigGlobalEventLock.activeName(player.m_284548_()) + " ("
                + GhostPigGlobalEventLock.secondsRemaining(player.m_284548_()) + "s left)"), false);
            return 0;
        }

        if (skyFlip)
        {
            flipDayNight(player.m_284548_());
        }
        ModNetworking.sendFlicker(player, intensity, ticks);
        // skyFlip also sets the sound: 0.85 and 0.62 with a flip, 0.55 and 0.78 without.
        player.m_284548_().m_5594_(null, player.m_20183_(), ModSounds.randomCave(player.m_217043_()), SoundSource.HOSTILE, skyFlip ? 0.85F : 0.55F, skyFlip ? 0.62F : 0.78F);
        // The lock length is ticks + 20 with a floor of 80. 70 ticks gives 90, 50 gives 80 because
        // 70 is under the floor, and 90 gives 110.
        GhostPigGlobalEventLock.start(player.m_284548_(), eventName, Math.max(80, ticks + 20));
        source.m_288197_(() -> Component.m_237113_("Ghostpig event triggered: " + eventName), false);
        return 1;
    }

    // At night jumps to the next morning, during the day jumps to this day's nightfall.
    private static void flipDayNight(ServerLevel level)
    {
        long dayTime = level.m_46468_();
        // The position inside the current 24000-long day; the next line subtracts it to get the
        // start of that day.
        long dayOffset = dayTime % 24000L;
        long dayBase = dayTime - dayOffset;
        // Offsets from 12000 up count as night and move to the next day. Lower offsets stay in the
        // same day.
        if (dayOffset >= 12000L)
        {
            // dayTime 40000 has offset 16000 and base 24000, so it becomes 24000 + 24000 + 1000 =
            // 49000.
            level.m_8615_(dayBase + 24000L + 1000L);
        }
        else
        {
            // dayTime 30500 has offset 6500 and base 24000, so it becomes 37000, which is 13000
            // into the same day.
            level.m_8615_(dayBase + 13000L);
        }
    }

    /**
     * Handler for ghostpig_events jumpscare. It runs only when no lock is active.
     */
    private static int jumpscare(CommandSourceStack source) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        if (GhostPigGlobalEventLock.isActive(player.m_284548_()))
        {
            source.m_288197_(() -> Component.m_237113_("A Ghostpig event is already active: "
                + GhostPigGlobalEventLock.activeName(player.m_284548_()) + " ("
                + GhostPigGlobalEventLock.secondsRemaining(player.m_284548_()) + "s left)"), false);
            return 0;
        }

        // The flicker is sent before the spawn, so the player sees it even when spawnJumpscareNear
        // returns false. This method starts no lock itself.
        ModNetworking.sendFlicker(player, 1.0F, 55);
        boolean triggered = GhostPigSpawnEvents.spawnJumpscareNear(player.m_284548_(), player);
        source.m_288197_(() -> Component.m_237113_(triggered ? "Ghostpig event triggered: jumpscare" : "Ghostpig jumpscare failed."), false);
        return triggered ? 1 : 0;
    }

    // Each event group returns null for names it does not know; the spawn events handle the rest.
    private static int showTimer(CommandSourceStack source, String eventName) throws CommandSyntaxException
    {
        ServerPlayer player = source.m_81375_();
        // The first non-null answer wins. Extra events are asked first, then ritual, malformed,
        // vanilla and day-ten, so order decides which group answers a name that two groups share.
        String message = GhostPigExtraEvents.describeTimer(player, eventName);
        if (message == null)
        {
            message = GhostPigRitualEvents.describeTimer(player, eventName);
        }
        if (message == null)
        {
            message = MalformedPigEvents.describeTimer(player, eventName);
        }
        if (message == null)
        {
            message = VanillaPigHorrorEvents.describeTimer(player, eventName);
        }
        if (message == null)
        {
            message = GhostPigDayTenEvents.describeTimer(player, eventName);
        }
        if (message == null)
        {
            message = GhostPigSpawnEvents.describeTimer(player, eventName);
        }
        // message is reassigned above, so it is copied into a final local the supplier lambda can
        // capture.
        String timerMessage = message;
        source.m_288197_(() -> Component.m_237113_(timerMessage), false);
        // Returns 1 whatever description came back, including for all.
        return 1;
    }

    /**
     * Built again on each suggestion request. Names are added in group order, and duplicates
     * between groups are kept.
     */
    private static Iterable<String> allTimerNames()
    {
        List<String> names = new ArrayList<>();
        GhostPigSpawnEvents.timerNames().forEach(names::add);
        GhostPigRitualEvents.timerNames().forEach(names::add);
        GhostPigExtraEvents.timerNames().forEach(names::add);
        MalformedPigEvents.timerNames().forEach(names::add);
        VanillaPigHorrorEvents.timerNames().forEach(names::add);
        GhostPigDayTenEvents.timerNames().forEach(names::add);
        return names;
    }

    /**
     * The lambda captures name, so each literal shows the timer for its own name with no argument
     * parsing.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> timerChoice(String name)
    {
        return Commands.m_82127_(name)
            .executes(context -> showTimer(context.getSource(), name));
    }

    /**
     * Gives each spawn call one shape, so runEvent can wrap it in the lock check and reply. true
     * means the event was triggered.
     */
    @FunctionalInterface
    private interface EventRunner
    {
        boolean run(ServerPlayer player);
    }
}
