// Stand-in for Minecraft's ByteTag: one byte value in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag
{
    private final byte data;

    private ByteTag(byte data)
    {
        this.data = data;
    }

    /** valueOf */
    public static ByteTag m_128266_(byte data)
    {
        // New tag per call; Minecraft returns one of 256 cached instances.
        return new ByteTag(data);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber()
    {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeByte(data);
    }

    @Override
    public String toString()
    {
        return data + "b";
    }
}
