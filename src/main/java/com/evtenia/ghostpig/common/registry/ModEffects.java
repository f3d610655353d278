/*
 * Declares the bleeding mob effect through a Forge deferred register under the "ghostpig"
 * namespace. BLEEDING resolves only after EFFECTS is attached to the mod event bus.
 */
package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.common.effect.BleedingEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {

	public static final DeferredRegister<MobEffect> EFFECTS =
			DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "ghostpig");

	public static final RegistryObject<MobEffect> BLEEDING = EFFECTS.register("bleeding", BleedingEffect::new);

	private ModEffects() {
	}
}
