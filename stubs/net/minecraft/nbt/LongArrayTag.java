// Stand-in for Minecraft's LongArrayTag: an array of long in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Holds an NBT long array, written as its length then its longs; unlike Minecraft's, which extends
 * CollectionTag, this stub is no list.
 */
public final class LongArrayTag implements Tag
{
    private final long[] data;

    public LongArrayTag(long[] data)
    {
        this.data = data;
    }

    /** getAsArray */
    public long[] getAsArray()
    {
        return data;
    }

    @Override
    public byte m_7060_()
    {
        return TAG_LONG_ARRAY;
    }

    @Override
    public Tag m_6426_()
    {
        return new LongArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeInt(data.length);
        for (long value : data)
        {
            out.writeLong(value);
        }
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof LongArrayTag tag && Arrays.equals(tag.data, data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++)
        {
            text.append(i == 0 ? "" : ",").append(data[i]).append("L");
        }
        return text.append(']').toString();
    }
}
