/*
 * Deals bleed damage and spills blood from an entity, at a rate that rises with the amplifier.
 * m_6584_ passes or fails each remaining duration tick, and m_6742_ does its work only on a
 * ServerLevel.
 */
package com.evtenia.ghostpig.common.effect;

import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.registry.ModDamage;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * Blood loss: one point of damage every 40 ticks, twice as often for every
 * amplifier level down to every 10 ticks, with a splatter of blood under the
 * entity and drops around it each time.
 */
public class BleedingEffect extends MobEffect {
    private static final DustParticleOptions DROPS =
            new DustParticleOptions(new Vector3f(0.36F, 0.0F, 0.02F), 1.0F);

    public BleedingEffect() {
        super(MobEffectCategory.HARMFUL, 0x7A0A0A);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // On any other level type the method returns before anything happens.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        entity.m_6469_(ModDamage.source(level, ModDamage.BLEED, null), 1.0F);
        BloodBlock.splatter(level, entity.m_20183_(), 1, 0);
        // Six drops are sent at 60% of the entity's height, spread 0.2, 0.3 and 0.2 around it,
        // with speed 0.
        level.m_8767_(DROPS, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.6,
                entity.m_20189_(), 6, 0.2, 0.3, 0.2, 0.0);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The period halves per level and is clamped at 10. Amplifier 0 gives 40, 1 gives 20 and 2
        // gives 10. Amplifier 3 would give 5, so the clamp keeps it at 10.
        int every = Math.max(10, 40 >> amplifier);
        return duration % every == 0;
    }
}
