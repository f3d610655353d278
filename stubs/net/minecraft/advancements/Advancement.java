// Stand-in for Minecraft's Advancement: an advancement's id and shown title (read from its data JSON by the server).
package net.minecraft.advancements;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Advancement
{
    private final ResourceLocation id;
    @Nullable
    private final Component title;

    public Advancement(ResourceLocation id, @Nullable Component title)
    {
        this.id = id;
        this.title = title;
    }

    /** getId */
    public ResourceLocation m_138327_()
    {
        return id;
    }

    /** The display title, or null for an advancement without display. */
    @Nullable
    public Component title()
    {
        return title;
    }

    @Override
    public String toString()
    {
        return "Advancement{" + id + "}";
    }
}
