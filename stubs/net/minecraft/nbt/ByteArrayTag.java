// Stand-in for Minecraft's ByteArrayTag: an array of byte in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Holds an NBT byte array, written as its length then its bytes; unlike Minecraft's, which extends
 * CollectionTag, this stub is no list.
 */
public final class ByteArrayTag implements Tag
{
    private final byte[] data;

    public ByteArrayTag(byte[] data)
    {
        this.data = data;
    }

    /** getAsArray */
    public byte[] getAsArray()
    {
        return data;
    }

    @Override
    public byte m_7060_()
    {
        return TAG_BYTE_ARRAY;
    }

    @Override
    public Tag m_6426_()
    {
        return new ByteArrayTag(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeInt(data.length);
        for (byte value : data)
        {
            out.writeByte(value);
        }
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ByteArrayTag tag && Arrays.equals(tag.data, data);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++)
        {
            text.append(i == 0 ? "" : ",").append(data[i]).append("B");
        }
        return text.append(']').toString();
    }
}
