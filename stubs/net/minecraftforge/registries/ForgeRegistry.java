// Stand-in for Forge's ForgeRegistry: an insertion-ordered id <-> object map.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V>
{
    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation name)
    {
        this.key = key;
        this.name = name;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey()
    {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName()
    {
        return name;
    }

    @Override
    public void register(ResourceLocation id, V value)
    {
        if (byId.containsKey(id))
        {
            throw new IllegalStateException("Duplicate registration " + id + " in registry " + name);
        }
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override
    public boolean containsKey(ResourceLocation id)
    {
        return byId.containsKey(id);
    }

    @Override
    public V getValue(ResourceLocation id)
    {
        // An unknown id gives null in this stub. Forge gives the registry's default value where it
        // has one, such as air for blocks and items.
        return byId.get(id);
    }

    @Override
    public ResourceLocation getKey(V value)
    {
        return ids.get(value);
    }

    @Override
    public Set<ResourceLocation> getKeys()
    {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Collection<V> getValues()
    {
        return Collections.unmodifiableCollection(byId.values());
    }
}
