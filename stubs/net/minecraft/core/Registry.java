// Stand-in for Minecraft's Registry: keyed entries of one kind (data-driven registries such as world presets).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceKey;

public class Registry<T>
{
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();
    /** For a data-driven registry: reads an entry missing so far from the data on the classpath (null: none there). */
    private final Function<ResourceKey<T>, T> data;

    public Registry(ResourceKey<? extends Registry<T>> key)
    {
        this(key, k -> null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Function<ResourceKey<T>, T> data)
    {
        this.key = key;
        this.data = data;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value)
    {
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        entries.put(entryKey, holder);
        return holder;
    }

    /** getHolderOrThrow */
    public Holder.Reference<T> m_246971_(ResourceKey<T> entryKey)
    {
        Holder.Reference<T> holder = entries.get(entryKey);
        T loaded = holder == null ? data.apply(entryKey) : null;
        if (loaded != null)
        {
            holder = register(entryKey, loaded);
        }
        if (holder == null)
        {
            throw new IllegalStateException("Missing key in " + key + ": " + entryKey);
        }
        return holder;
    }

    /** containsKey: registered, or found in the data of a data-driven registry */
    public boolean m_142003_(ResourceKey<T> entryKey)
    {
        if (!entries.containsKey(entryKey))
        {
            T loaded = data.apply(entryKey);
            if (loaded == null)
            {
                return false;
            }
            register(entryKey, loaded);
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "Registry[" + key.m_135782_() + "]";
    }
}
