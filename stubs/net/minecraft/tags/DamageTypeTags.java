// Stand-in for Minecraft's DamageTypeTags: the damage-type tags the mod asks about, filled with vanilla's members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags
{
    /** BYPASSES_INVULNERABILITY */
    public static final TagKey<DamageType> f_268738_ = TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("bypasses_invulnerability"))
            .add(new ResourceLocation("out_of_world"), new ResourceLocation("generic_kill"));

    private DamageTypeTags()
    {
    }
}
