// Stand-in for Minecraft's NumericTag: a number tag readable as any number type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag
{
    public abstract Number getAsNumber();

    public long getAsLong()
    {
        return getAsNumber().longValue();
    }

    public int getAsInt()
    {
        return getAsNumber().intValue();
    }

    public byte getAsByte()
    {
        return getAsNumber().byteValue();
    }

    public double getAsDouble()
    {
        return getAsNumber().doubleValue();
    }

    public float getAsFloat()
    {
        return getAsNumber().floatValue();
    }

    @Override
    public Tag m_6426_()
    {
        return this;
    }

    @Override
    public String m_7916_()
    {
        return getAsNumber().toString();
    }

    @Override
    public boolean equals(Object other)
    {
        // Boxed equals: NaN equals NaN, 0.0 differs from -0.0; Minecraft's float and double tags
        // compare with ==.
        return other != null && other.getClass() == getClass() && ((NumericTag) other).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode()
    {
        return getAsNumber().hashCode();
    }
}
