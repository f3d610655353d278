// Stand-in for Minecraft's ShortTag: one short value in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag
{
    private final short data;

    private ShortTag(short data)
    {
        this.data = data;
    }

    /** valueOf */
    public static ShortTag m_129258_(short data)
    {
        // New per call; Minecraft caches tags for values -128 to 1024.
        return new ShortTag(data);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_SHORT;
    }

    @Override
    public Number getAsNumber()
    {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeShort(data);
    }

    @Override
    public String toString()
    {
        return data + "s";
    }
}
