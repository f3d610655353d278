/*
 * Runs a check of registrations and live behaviour for the test command, and builds dev setpieces
 * around a player. run checks registry entries, the level's structure registry, the sound count,
 * SoundGate spacing and whether a ghost pig can be created. It prints one green or red line per
 * check and tallies failures in bad. scene places blocks or entities relative to the player
 * through ahead and ground, and hands any name it has no case for to GhostPigEvents.run. phase
 * moves the clock of every level on the server to the evening of a night chosen from the config.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** {@code /ghostpig test}: checks that everything got registered, and runs setpieces. */
public final class GhostPigSelfTest {

  private GhostPigSelfTest() {}

  private static void line(final CommandSourceStack source, final boolean ok, final String text) {
    // A passing line is green with an [ok] prefix and a failing one is red with [!!].
    Component line =
        Component.m_237113_((ok ? "[ok] " : "[!!] ") + text).m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED);
    source.m_288197_(() -> line, false);
  }

  public static int run(final CommandSourceStack source) {
    ServerLevel level = source.m_81372_();
    // Counts failed checks. Only this tally decides the closing summary and the 1 or 0 return.
    int bad = 0;

    source.m_288197_(() -> Component.m_237113_("Ghostpig self-test").m_130940_(ChatFormatting.GOLD), false);

    // the stuff we are made of
    for (String id : new String[] {"ghost_pig", "cultist", "shapeshifter", "weird_animal", "corpse"}) {
      // Ids are resolved through GhostPigMod.id, so a missing registration shows as a red line and
      // adds one failure.
      boolean ok = ForgeRegistries.ENTITY_TYPES.containsKey(GhostPigMod.id(id));
      bad += ok ? 0 : 1;
      line(source, ok, "entity " + id);
    }
    for (String id : new String[] {"ghost_camera", "ghost_photo", "binoculars", "old_note"}) {
      boolean ok = ForgeRegistries.ITEMS.containsKey(GhostPigMod.id(id));
      bad += ok ? 0 : 1;
      line(source, ok, "item " + id);
    }
    boolean cross = ForgeRegistries.BLOCKS.containsKey(GhostPigMod.id("pig_cross"));
    bad += cross ? 0 : 1;
    line(source, cross, "block pig_cross");

    // structures, looked up in the level's structure registry
    for (String id : new String[] {"pig_cross", "watchtower"}) {
      boolean ok = level.m_9598_().m_175515_(Registries.f_256944_)
          .m_142003_(ResourceKey.m_135785_(Registries.f_256944_, GhostPigMod.id(id)));
      bad += ok ? 0 : 1;
      line(source, ok, "structure " + id);
    }

    // all our sounds made it in
    int sounds = 0;
    // Counts every sound key whose namespace is ghostpig.
    for (ResourceLocation key : ForgeRegistries.SOUND_EVENTS.getKeys()) {
      if ("ghostpig".equals(key.m_135827_())) {
        sounds++;
      }
    }
    int count = sounds;
    // The 60 threshold only colours this line. A low count is never added to bad, so it cannot
    // change the summary or the return value.
    line(source, count >= 60, "sounds registered: " + count);

    // and one sound waits for the one before it, not on top of it
    UUID tester = UUID.randomUUID();
    // A fresh random UUID means SoundGate holds nothing for this tester yet. The check passes only
    // if a GROWL at tick 0 is allowed and a second GROWL at tick 10 is refused.
    boolean gate = SoundGate.allow(tester, 0L, ModSounds.GROWL.get())
        && !SoundGate.allow(tester, 10L, ModSounds.GROWL.get());
    bad += gate ? 0 : 1;
    line(source, gate, "sounds wait for themselves to finish");

    long day = level.m_46468_() / 24000L + 1L;
    int phase = GhostPigEntity.phase(level);
    // Informational only: printed in grey and never counted as a failure.
    Component mood = Component.m_237113_("night " + day + ", phase " + phase + (GhostPigEntity.isNight(level) ? " (dark)" : " (daylight)"))
        .m_130940_(ChatFormatting.GRAY);
    source.m_288197_(() -> mood, false);

    // A throwaway pig is built only to prove the type can be created. It is passed to m_146870_ at
    // once and never added to the level.
    Entity pig = ModEntities.GHOST_PIG.get().m_20615_(level);
    boolean spawns = pig != null;
    if (pig != null) {
      pig.m_146870_();
    }
    bad += spawns ? 0 : 1;
    line(source, spawns, "ghostpig can be made");

    // cue the client side too
    if (source.m_81373_() instanceof ServerPlayer player) {
      // Sent only when the source is a ServerPlayer, so the test still runs without the cue when
      // another kind of source invokes it.
      ModNetworking.sendCue(player, 9, -1, 0, 0);
    }

    int failed = bad;
    source.m_288197_(() -> Component.m_237113_(failed == 0 ? "server side: all good"
        : "server side: " + failed + " problem(s)").m_130940_(failed == 0 ? ChatFormatting.GREEN : ChatFormatting.RED), false);
    // Returns 1 only when no counted check failed.
    return failed == 0 ? 1 : 0;
  }

  // ----------------------------------------------------------------- scenes

  private static Vec3 ahead(final ServerPlayer player, final double distance) {
    Vec3 look = player.m_20154_();
    look = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
    // looking straight up or down leaves no horizontal direction; fall back to facing south
    look = look.m_82556_() < 1.0E-4D ? new Vec3(0.0D, 0.0D, 1.0D) : look.m_82541_();
    // Only the horizontal part of the look decides the direction, so the point lies distance
    // blocks out at the player's own height, whatever the pitch.
    return player.m_20182_().m_82549_(look.m_82490_(distance));
  }

  private static BlockPos ground(final ServerLevel level, final Vec3 at) {
    // Snaps the point to the MOTION_BLOCKING_NO_LEAVES heightmap, so a setpiece lands on the
    // ground under leaves rather than in a canopy.
    return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(at));
  }

  /** Sets up a scene for dev loops. {@code corpse} drops a body AND a pig already feeding, {@code photo}
   *  a pig watching you from nine blocks off, {@code grab} a pig that charges you. Anything else behaves like an event. */
  public static boolean scene(final ServerPlayer player, final String scene) {
    ServerLevel level = player.m_284548_();
    // A known scene returns from its own case. Any other name leaves the switch and is tried as an
    // event.
    switch (scene) {
      case "cross" -> {
        // a cross by the player, facing them, so you can see it straight on
        BlockPos at = ground(level, ahead(player, 4.0D));
        level.m_7731_(at, ModBlocks.PIG_CROSS.get().m_49966_()
            .m_61124_(PigCrossBlock.f_54117_, player.m_6350_().m_122424_()), 3);
        return true;
      }
      case "corpse" -> {
        BlockPos at = ground(level, ahead(player, 14.0D));
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE.get(), level);
        // The body is centred on the block and given a random yaw scaled by 360.
        corpse.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        level.m_7967_(corpse);

        // the pig stands a block off the body
        GhostPigEntity pig = ModEntities.GHOST_PIG.get().m_20615_(level);
        if (pig == null) {
          return false;
        }
        // +1.5 on x against the corpse's +0.5 puts the pig exactly one block east of the body.
        pig.m_7678_(at.m_123341_() + 1.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
        level.m_7967_(pig);
        // feedOn runs only after both entities are in the level, and it is given this corpse.
        pig.feedOn(corpse);
        return true;
      }
      case "photo" -> {
        BlockPos at = ground(level, ahead(player, 9.0D));
        GhostPigEntity pig = ModEntities.GHOST_PIG.get().m_20615_(level);
        if (pig == null) {
          return false;
        }
        // Adding 180 to the player's yaw turns the pig to face back along the player's line of
        // sight, toward them.
        pig.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        // Binding and WATCH mode are set before the pig is added to the level, so it enters
        // already watching this player.
        pig.bind(player);
        pig.setMode(GhostPigEntity.Mode.WATCH);
        level.m_7967_(pig);
        return true;
      }
      case "grab" -> {
        BlockPos at = ground(level, ahead(player, 6.0D));
        GhostPigEntity pig = ModEntities.GHOST_PIG.get().m_20615_(level);
        if (pig == null) {
          return false;
        }
        pig.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        level.m_7967_(pig);
        // enrage runs after the pig is in the level, aimed at the same player.
        pig.enrage(player);
        return true;
      }
      default -> {}
    }
    // Names with no case here, including the listed scenes such as window or ritual, become events
    // and use its success as theirs.
    return GhostPigEvents.run(scene, level, player);
  }

  /** Sets every level's clock to the evening of the first night of the given phase. */
  public static void phase(final ServerLevel level, final int phase) {
    // Index 0 is always night 1. The others are the first nights of the follow, hunt and rage
    // phases, read from the config on each call.
    int[] nights = {1, GhostPigConfig.PHASE_FOLLOW.get(), GhostPigConfig.PHASE_HUNT.get(),
        GhostPigConfig.PHASE_RAGE.get()};
    // Clamps the index to 0..3 so callers outside the command's 1 to 4 range still hit an entry:
    // phase 0 gives night 1 and phase 9 the rage night.
    long day = nights[Math.max(0, Math.min(3, phase - 1))];
    for (ServerLevel each : level.m_7654_().m_129785_()) {
      // Every level goes to 13200 ticks into the chosen day. With a hunt night of 5, phase 3 sets
      // 4 * 24000 + 13200 = 109200.
      each.m_8615_((day - 1L) * 24000L + 13_200L);
    }
  }
}
