// Stand-in for Minecraft's Advancement: an advancement's id, shown title and criteria names (read from its data JSON by the server).
package net.minecraft.advancements;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement
{
    private final ResourceLocation id;
    @Nullable
    private final Component title;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, @Nullable Component title, Set<String> criteria)
    {
        this.id = id;
        this.title = title;
        this.criteria = criteria;
    }

    /** The display title, or null for an advancement without display. */
    @Nullable
    public Component title()
    {
        return title;
    }

    /** The names of its criteria; every one must be met to complete it. */
    public Set<String> criteria()
    {
        return criteria;
    }

    @Override
    public String toString()
    {
        return "Advancement{" + id + "}";
    }
}
