// Stand-in for Minecraft's FloatTag: one float value in NBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag
{
    private final float data;

    private FloatTag(float data)
    {
        this.data = data;
    }

    /** valueOf */
    public static FloatTag m_128566_(float data)
    {
        // New per call; Minecraft returns a shared ZERO tag for 0.0F.
        return new FloatTag(data);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_FLOAT;
    }

    @Override
    public Number getAsNumber()
    {
        return data;
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeFloat(data);
    }

    @Override
    public String toString()
    {
        return data + "f";
    }
}
