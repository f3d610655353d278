/*
 * Spawns blood effects, gore blocks and dropped items at kills, and does nothing when
 * GhostPigConfig.GORE is off. burst is the shared effect: particles, a sound and a BloodBlock
 * splatter, with counts and splatter size scaling by power. remains calls burst with power 3 at
 * the victim's mid-height, then places a RemainsBlock and throws two item stacks out through drop.
 */
package com.evtenia.ghostpig.common.event;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.RemainsBlock;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModParticles;
import com.evtenia.ghostpig.common.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Blood, gibs and remains left behind by kills, all behind the gore setting. */
public final class Gore {

  /**
   * A dark red colour at size 1.5, built once and reused by every burst.
   */
  private static final DustParticleOptions MIST =
      new DustParticleOptions(new Vector3f(0.42F, 0.02F, 0.03F), 1.5F);

  private Gore() {}

  /** Sprays blood, gibs and a splatter on the ground at a spot, scaled by power. */
  public static void burst(final ServerLevel level, final Vec3 at, final int power) {
    if (!GhostPigConfig.GORE.get()) {
      return;
    }
    // Particle counts grow linearly with power. Power 3 gives 42 mist, 30 block and 12 item
    // particles.
    level.m_8767_(MIST, at.f_82479_, at.f_82480_, at.f_82481_, 14 * power, 0.35, 0.4, 0.35, 0.02);
    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()),
        at.f_82479_, at.f_82480_, at.f_82481_, 10 * power, 0.3, 0.3, 0.3, 0.12);
    level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42579_)),
        at.f_82479_, at.f_82480_, at.f_82481_, 4 * power, 0.25, 0.25, 0.25, 0.1);
    level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.SQUISH.get(), SoundSource.HOSTILE,
        0.9F, 0.8F + level.f_46441_.m_188501_() * 0.3F);
    // the ground takes it too, so the crime scene is still there in daylight
    BloodBlock.splatter(level, BlockPos.m_274446_(at), 2 + power * 2, power);
    // Emits 4 + power * 3 gibs, so 13 at power 3.
    for (int i = 0; i < 4 + power * 3; i++) {
      double vx = level.f_46441_.m_188583_() * 0.12D;
      double vy = 0.22D + level.f_46441_.m_188500_() * 0.22D; // chunks erupt upward, away from the floor
      double vz = level.f_46441_.m_188583_() * 0.12D;
      // Count 0 with speed 1.0 sends a single particle whose three offsets act as its motion, so
      // each gib flies along its own vx, vy and vz.
      level.m_8767_(ModParticles.GIB.get(), at.f_82479_ + vx, at.f_82480_, at.f_82481_ + vz, 0, vx, vy, vz, 1.0D);
    }
  }

  public static void remains(final ServerLevel level, final LivingEntity victim) {
    // Half the victim's height above its position, so the burst centres on the body.
    Vec3 at = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D);

    burst(level, at, 3);

    // Checked again because burst returning early does not stop this method. Without this check,
    // remains and drops would appear with gore off.
    if (!GhostPigConfig.GORE.get()) {
      return;
    }
    RemainsBlock.place(level, victim.m_20183_(), ModBlocks.REMAINS.get().m_49966_());

    // At least one of each item, plus a random extra capped by the bound passed in.
    drop(level, at, new ItemStack(Items.f_42500_, 1 + level.f_46441_.m_188503_(2)));
    drop(level, at, new ItemStack(Items.f_42583_, 1 + level.f_46441_.m_188503_(3)));
  }

  private static void drop(final ServerLevel level, final Vec3 at, final ItemStack stack) {
    ItemEntity item = new ItemEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, stack);
    // The centred random x and z send items off in every direction, each with a fixed upward kick
    // of 0.25.
    item.m_20334_((level.f_46441_.m_188500_() - 0.5D) * 0.3D, 0.25D,
        (level.f_46441_.m_188500_() - 0.5D) * 0.3D);
    level.m_7967_(item);
  }
}
