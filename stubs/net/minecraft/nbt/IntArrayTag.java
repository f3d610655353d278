// Stand-in for Minecraft's IntArrayTag: an array of int in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Holds an NBT int array, written as its length then its ints; unlike Minecraft's, which extends
 * CollectionTag, this stub is no list.
 */
public final class IntArrayTag implements Tag
{
    private final int[] data;

    public IntArrayTag(int[] data)
    {
        this.data = data;
    }

    /** getAsArray */
    public int[] getAsArray()
    {
        return data;
    }

    @Override
    public byte m_7060_()
    {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag m_6426_()
    {
        return new IntArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeInt(data.length);
        for (int value : data)
        {
            out.writeInt(value);
        }
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof IntArrayTag tag && Arrays.equals(tag.data, data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++)
        {
            text.append(i == 0 ? "" : ",").append(data[i]).append("");
        }
        return text.append(']').toString();
    }
}
