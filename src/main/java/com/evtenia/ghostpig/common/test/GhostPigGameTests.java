/*
 * Game tests for the mod, all run in the same "arena" structure. Each test sets the world clock or
 * places blocks and entities at positions relative to the arena, then checks the mod's own
 * classes. Mob tests first set the clock to midnight. Delayed checks run in callbacks that must
 * end by marking the test a success.
 */
package com.evtenia.ghostpig.common.test;

import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlockEntity;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.CultistEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;
import com.evtenia.ghostpig.common.item.GhostPhotoItem;
import com.evtenia.ghostpig.common.item.OldNoteItem;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.Nights;
import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Without the class-name prefix, ARENA names the structure directly inside the ghostpig namespace.
 */
@GameTestHolder("ghostpig")
@PrefixGameTestTemplate(false)
public final class GhostPigGameTests {

	private static final String ARENA = "arena";

	private GhostPigGameTests() {
	}

	/**
	 * Tick 18000 of a 24000-tick day is midnight, the same time the photo clock reads as "AM
	 * 12:00".
	 */
	private static void night(GameTestHelper helper) {
		helper.m_177100_().m_8615_(18_000L);
	}

	@GameTest(m_177046_ = ARENA)
	public static void everythingSpawnsAndStays(GameTestHelper helper) {
		night(helper);

		// Spawn positions are relative to the arena and spaced four blocks apart so the mobs start
		// apart.
		GhostPigEntity pig = helper.m_177176_(ModEntities.GHOST_PIG.get(), new BlockPos(2, 1, 2));
		CultistEntity cultist = helper.m_177176_(ModEntities.CULTIST.get(), new BlockPos(6, 1, 2));
		ShapeshifterEntity thing = helper.m_177176_(ModEntities.SHAPESHIFTER.get(), new BlockPos(2, 1, 6));
		CorpseEntity corpse = helper.m_177176_(ModEntities.CORPSE.get(), new BlockPos(6, 1, 6));

		// After 40 ticks, every mob must still be alive.
		helper.m_177306_(40, () -> {
			helper.m_246336_(pig.m_6084_(), "ghostpig vanished on its own");
			helper.m_246336_(cultist.m_6084_(), "cultist vanished on its own");
			helper.m_246336_(thing.m_6084_(), "shapeshifter vanished on its own");
			helper.m_246336_(corpse.m_6084_(), "corpse vanished on its own");

			helper.m_177412_();
		});
	}

	/**
	 * The 600-tick allowance gives the pig time to eat.
	 */
	@GameTest(m_177046_ = ARENA, m_177042_ = 600)
	public static void itEatsTheBody(GameTestHelper helper) {
		night(helper);

		CorpseEntity corpse = helper.m_177176_(ModEntities.CORPSE.get(), new BlockPos(4, 1, 4));
		GhostPigEntity pig = helper.m_177176_(ModEntities.GHOST_PIG.get(), new BlockPos(2, 1, 4));

		// Starts feeding directly instead of waiting for the pig's AI to find the body.
		pig.feedOn(corpse);

		// Rechecked every tick until both conditions hold or the time runs out.
		helper.m_177361_(() -> {
			helper.m_246336_(pig.getMode() == GhostPigEntity.Mode.FEED, "it stopped eating");
			helper.m_246336_(corpse.eatenCount() >= 2, "only " + corpse.eatenCount() + " pieces gone");
		});
	}

	@GameTest(m_177046_ = ARENA)
	public static void theCrossGivesUpItsPageOnce(GameTestHelper helper) {
		BlockPos at = new BlockPos(4, 1, 4);

		helper.m_177252_(at, ModBlocks.PIG_CROSS.get().m_49966_()
				.m_61124_(PigCrossBlock.f_54117_, Direction.SOUTH));

		// World lookups need the absolute position, not the arena-relative one.
		BlockPos abs = helper.m_177449_(at);

		helper.m_246336_(helper.m_177100_().m_7702_(abs) instanceof PigCrossBlockEntity,
				"no block entity on the cross");

		// Two right-clicks on one cross must not be able to produce two pages.
		Player player = helper.m_177368_();
		BlockState state = helper.m_177100_().m_8055_(abs);
		// A click at the block's centre on its north face, reused for both attempts.
		BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(abs), Direction.NORTH, abs, false);

		// Both uses happen in the same tick, so the second sees whatever state the first left.
		InteractionResult first = state.m_60664_(helper.m_177100_(), player, InteractionHand.MAIN_HAND, hit);
		InteractionResult second = state.m_60664_(helper.m_177100_(), player, InteractionHand.MAIN_HAND, hit);
		boolean found = false;
		// Scans the main inventory for an old note whose number is 32.
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_150930_(ModItems.OLD_NOTE.get()) && OldNoteItem.noteOf(stack) == 32) {
				found = true;
			}
		}

		helper.m_246336_(first.m_19077_(), "taking the page did nothing");
		helper.m_246336_(!second.m_19077_(), "the page could be taken twice");
		helper.m_246336_(found, "the page never reached the player");

		helper.m_177412_();
	}

	/** Stripping the cross takes the pig off it and leaves it bare. */
	@GameTest(m_177046_ = ARENA)
	public static void theCrossCanBeLeftBare(GameTestHelper helper) {
		BlockPos at = new BlockPos(4, 1, 4);

		helper.m_177252_(at, ModBlocks.PIG_CROSS.get().m_49966_()
				.m_61124_(PigCrossBlock.f_54117_, Direction.SOUTH));

		// The return is needed because the compiler cannot tell that failing throws, and cross is
		// only in scope after the if when its body cannot complete.
		if (!(helper.m_177100_().m_7702_(helper.m_177449_(at)) instanceof PigCrossBlockEntity cross)) {
			helper.m_177284_("no block entity on the cross");
			return;
		}

		// A newly placed cross must start with the pig on it.
		helper.m_246336_(!cross.isBare(), "the cross came up empty");

		cross.strip();

		helper.m_246336_(cross.isBare(), "the pig is still on the cross");

		helper.m_177412_();
	}

	@GameTest(m_177046_ = ARENA)
	public static void theSeventhNightHasNoMoon(GameTestHelper helper) {
		// Six full days plus 18000 ticks is 162000, midnight of the seventh day counted from one.
		helper.m_177100_().m_8615_(6L * 24_000L + 18_000L);

		helper.m_246336_(Nights.night(helper.m_177100_()) == 7, "the count of nights is off");
		helper.m_246336_(Nights.moonless(helper.m_177100_()), "the seventh night still has a moon");

		// 5 × 24000 + 18000 = 138000, the sixth night, which must keep its moon.
		helper.m_177100_().m_8615_(5L * 24_000L + 18_000L);

		helper.m_246336_(!Nights.moonless(helper.m_177100_()), "the sixth night lost its moon");

		helper.m_177412_();
	}

	/** One voice at a time, and a pause before the same sound plays again. */
	@GameTest(m_177046_ = ARENA)
	public static void soundsWaitTheirTurn(GameTestHelper helper) {
		// The gate is called statically, so a fresh random key keeps this speaker apart from any
		// other.
		UUID who = UUID.randomUUID();

		// Ticks 0, 20 and 30 fall inside the first growl's window. By tick 400 the same sound must
		// be allowed again.
		helper.m_246336_(SoundGate.allow(who, 0, ModSounds.GROWL.get()), "first growl was held back");
		helper.m_246336_(!SoundGate.allow(who, 20, ModSounds.GROWL.get()), "a growl started over another growl");
		helper.m_246336_(!SoundGate.allow(who, 30, ModSounds.OINK.get()), "two voices at once");
		helper.m_246336_(SoundGate.allow(who, 400, ModSounds.GROWL.get()), "growl never came back");

		helper.m_177412_();
	}

	/** Four nights, four phases. */
	@GameTest(m_177046_ = ARENA)
	public static void theNightsGetWorse(GameTestHelper helper) {
		// Each time is 13000 plus a whole number of days, for day indices 0, 1, 2 and 4. The last
		// sample is therefore the fifth night, which must give phase 4.
		long[] nights = { 13_000L, 37_000L, 61_000L, 109_000L };
		int[] expected = { 1, 2, 3, 4 };

		for (int i = 0; i < nights.length; i++) {
			helper.m_177100_().m_8615_(nights[i]);

			int phase = GhostPigEntity.phase(helper.m_177100_());

			helper.m_246336_(phase == expected[i], "night " + (i + 1) + " gave phase " + phase);
		}

		// Puts the clock back at midnight after the loop leaves it at 109000.
		night(helper);

		helper.m_177412_();
	}

	@GameTest(m_177046_ = ARENA)
	public static void aPrintKnowsItsPicture(GameTestHelper helper) {
		String id = UUID.randomUUID().toString();
		ItemStack print = GhostPhotoItem.create(id, 3, 18_000, "tester");

		helper.m_246336_(id.equals(GhostPhotoItem.idOf(print)), "the print lost its picture");
		// Tick 0 reads as 6 AM, and 18000 ticks later, at 1000 ticks an hour, it is midnight.
		helper.m_246336_("AM 12:00".equals(GhostPhotoItem.clock(18_000)), "midnight reads " + GhostPhotoItem.clock(18_000));
		helper.m_246336_("AM 6:00".equals(GhostPhotoItem.clock(0)), "dawn reads " + GhostPhotoItem.clock(0));

		helper.m_177412_();
	}

	@GameTest(m_177046_ = ARENA)
	public static void theTallOneIsTall(GameTestHelper helper) {
		night(helper);

		CultistEntity cultist = helper.m_177176_(ModEntities.CULTIST.get(), new BlockPos(4, 1, 4));

		// Bounding-box height before the change, used as the baseline.
		float before = cultist.m_20206_();

		cultist.setBig(true);
		cultist.setDriven(true);

		// Waits two ticks so the size change can take effect before its height is measured.
		helper.m_177306_(2, () -> {
			helper.m_246336_(cultist.m_20206_() > before * 1.5F, "it did not grow");
			helper.m_246336_(cultist.isDriven(), "it is still walking on its own");

			helper.m_177412_();
		});
	}
}
