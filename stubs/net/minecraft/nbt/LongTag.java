// Stand-in for Minecraft's LongTag: one long value in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag
{
    private final long data;

    private LongTag(long data)
    {
        this.data = data;
    }

    /** valueOf */
    public static LongTag m_128882_(long data)
    {
        // New per call; Minecraft caches tags for values -128 to 1024.
        return new LongTag(data);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_LONG;
    }

    @Override
    public Number getAsNumber()
    {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeLong(data);
    }

    @Override
    public String toString()
    {
        return data + "L";
    }
}
