// Stand-in for Minecraft's TagKey: a named set of registry entries (vanilla tags fill theirs in code).
package net.minecraft.tags;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T>
{
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<ResourceLocation> members = new HashSet<>();

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location)
    {
        this.registry = registry;
        this.location = location;
    }

    /** create (interned) */
    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location)
    {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.m_135782_() + " / " + location, k -> new TagKey<>(registry, location));
    }

    /** Adds entries, by registry id, to the tag. */
    public TagKey<T> add(ResourceLocation... ids)
    {
        members.addAll(Set.of(ids));
        return this;
    }

    /** Whether the entry with that registry id is in the tag. */
    public boolean contains(ResourceLocation id)
    {
        return members.contains(id);
    }

    @Override
    public String toString()
    {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
