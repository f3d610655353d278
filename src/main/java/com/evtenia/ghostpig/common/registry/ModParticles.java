/*
 * Declares two plain particle types, gib and blood_drip, through a Forge deferred register. Both
 * resolve only after PARTICLES is attached to the mod event bus.
 */
package com.evtenia.ghostpig.common.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {

	public static final DeferredRegister<ParticleType<?>> PARTICLES =
			DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "ghostpig");

	/**
	 * The false argument means these particles do not bypass the client's particle limit.
	 */
	public static final RegistryObject<SimpleParticleType> GIB =
			PARTICLES.register("gib", () -> new SimpleParticleType(false));

	public static final RegistryObject<SimpleParticleType> BLOOD_DRIP =
			PARTICLES.register("blood_drip", () -> new SimpleParticleType(false));

	private ModParticles() {
	}
}
