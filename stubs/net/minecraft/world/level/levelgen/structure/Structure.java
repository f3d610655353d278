// Stand-in for Minecraft's Structure: a data-driven structure, found when data/<namespace>/worldgen/structure/<path>.json exists (nothing is generated).
package net.minecraft.world.level.levelgen.structure;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Structure
{
    /** The structure of that key from the data on the classpath, or null when there is none. */
    @Nullable
    public static Structure load(ResourceKey<Structure> key)
    {
        ResourceLocation id = key.m_135782_();
        String path = "data/" + id.m_135827_() + "/worldgen/structure/" + id.m_135815_() + ".json";
        try (InputStream in = Structure.class.getClassLoader().getResourceAsStream(path))
        {
            return in == null ? null : new Structure();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
