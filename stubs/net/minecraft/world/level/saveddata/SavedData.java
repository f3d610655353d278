// Stand-in for Minecraft's SavedData: world data a mod keeps in data/<name>.dat, written when marked dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData
{
    private boolean dirty;

    // save: writes this data's fields into the tag
    public abstract CompoundTag m_7176_(CompoundTag tag);

    // setDirty
    public void m_77762_()
    {
        this.m_77760_(true);
    }

    // setDirty(boolean)
    public void m_77760_(boolean dirty)
    {
        this.dirty = dirty;
    }

    // isDirty
    public boolean m_77764_()
    {
        return dirty;
    }

    // save(File): {data: <fields>, DataVersion: 3465}, compressed, as Minecraft 1.20.1 writes it
    public void m_77757_(File file)
    {
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", this.m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try
        {
            file.getParentFile().mkdirs();
            NbtIo.m_128944_(root, file);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        this.m_77760_(false);
    }
}
