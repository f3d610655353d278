// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, read from and written to its data folder.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage
{
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder)
    {
        this.dataFolder = dataFolder;
    }

    // computeIfAbsent: the cached data, else the one saved as <name>.dat, else a new one
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name)
    {
        T data = (T) cache.get(name);
        if (data == null)
        {
            File file = new File(dataFolder, name + ".dat");
            if (file.exists())
            {
                try
                {
                    data = load.apply(NbtIo.m_128937_(file).m_128469_("data"));
                }
                catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                }
            }
            else
            {
                data = create.get();
            }
            cache.put(name, data);
        }
        return data;
    }

    // save: writes every dirty data to its file
    public void m_78151_()
    {
        cache.forEach((name, data) ->
        {
            if (data.m_77764_())
            {
                data.m_77757_(new File(dataFolder, name + ".dat"));
            }
        });
    }
}
