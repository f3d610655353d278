// Stand-in for Minecraft's DoubleTag: one double value in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag
{
    private final double data;

    private DoubleTag(double data)
    {
        this.data = data;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double data)
    {
        // New per call; Minecraft returns a shared ZERO tag for 0.0.
        return new DoubleTag(data);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber()
    {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeDouble(data);
    }

    @Override
    public String toString()
    {
        return data + "d";
    }
}
