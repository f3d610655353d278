// Stand-in for Minecraft's RegistryAccess: the data-driven registries of a game, looked up by their key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.structure.Structure;

public class RegistryAccess
{
    /** The registries every world shares; vanilla entries (e.g. world presets) register themselves here. */
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess()
    {
        registries.put(Registries.f_268580_, new Registry<>(Registries.f_268580_, DamageType::load));
        registries.put(Registries.f_256944_, new Registry<>(Registries.f_256944_, Structure::load));
    }

    /** The registry with that key, created empty the first time (to fill it). */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> registry(ResourceKey<? extends Registry<E>> key)
    {
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<>(key));
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key)
    {
        Registry<?> registry = registries.get(key);
        if (registry == null)
        {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return (Registry<E>) registry;
    }
}
