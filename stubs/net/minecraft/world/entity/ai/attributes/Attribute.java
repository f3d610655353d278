// Stand-in for Minecraft's Attribute (as RangedAttribute): a named value with a default and a range.
package net.minecraft.world.entity.ai.attributes;

/**
 * Every attribute clamps here, with NaN giving the minimum; in Minecraft only RangedAttribute
 * clamps, while the base Attribute returns values unchanged.
 */
public class Attribute
{
    private final String descriptionId;
    private final double defaultValue;
    private final double minValue;
    private final double maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue)
    {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double getDefaultValue()
    {
        return this.defaultValue;
    }

    public double sanitizeValue(double value)
    {
        return Double.isNaN(value) ? this.minValue : Math.max(this.minValue, Math.min(this.maxValue, value));
    }

    @Override
    public String toString()
    {
        return this.descriptionId;
    }
}
