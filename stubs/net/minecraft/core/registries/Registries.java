// Stand-in for Minecraft's Registries: the keys of the registries the ghostpig mod and the stand-in look up.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

/**
 * Only four keys, where Minecraft's class has one for every registry.
 */
public final class Registries
{
    /** DIMENSION */
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /** DAMAGE_TYPE */
    public static final ResourceKey<Registry<DamageType>> f_268580_ = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    /** STRUCTURE */
    public static final ResourceKey<Registry<Structure>> f_256944_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/structure"));
    /** WORLD_PRESET */
    public static final ResourceKey<Registry<WorldPreset>> f_256729_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/world_preset"));

    private Registries()
    {
    }
}
