// Stand-in for Minecraft's WorldPresets: keys of the world types, registered in the built-in registries.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class WorldPresets
{
    // FLAT
    public static final ResourceKey<WorldPreset> f_226438_ = register("flat");

    private WorldPresets()
    {
    }

    private static ResourceKey<WorldPreset> register(String id)
    {
        ResourceKey<WorldPreset> key = ResourceKey.m_135785_(Registries.f_256729_, new ResourceLocation(id));
        RegistryAccess.BUILTIN.registry(Registries.f_256729_).register(key, new WorldPreset());
        return key;
    }
}
