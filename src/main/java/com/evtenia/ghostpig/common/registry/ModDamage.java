/*
 * Names the mod's chew and bleed damage types by registry key and builds damage sources from them.
 * A source can only be made once the level's registries hold the damage type behind each key.
 */
package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.GhostPigMod;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Keys of the mod's damage types and a helper to build sources from them. */
public final class ModDamage {

	public static final ResourceKey<DamageType> CHEW = ResourceKey.m_135785_(Registries.f_268580_,
			GhostPigMod.id("chew"));

	public static final ResourceKey<DamageType> BLEED = ResourceKey.m_135785_(Registries.f_268580_,
			GhostPigMod.id("bleed"));

	/**
	 * Static members only; no instances.
	 */
	private ModDamage() {
	}

	/** A source of the given type, credited to the attacker if there is one. */
	public static DamageSource source(Level level, ResourceKey<DamageType> type, @Nullable Entity attacker) {
		// Looks the key up in the level's damage type registry and wraps the result with the
		// attacker, who may be null for uncredited damage.
		return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), attacker);
	}
}
