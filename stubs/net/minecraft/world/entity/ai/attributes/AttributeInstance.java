// Stand-in for Minecraft's AttributeInstance: one attribute's base value on one entity (no modifiers are used).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance
{
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue)
    {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double getBaseValue()
    {
        return this.baseValue;
    }

    /** setBaseValue */
    public void m_22100_(double value)
    {
        this.baseValue = value;
    }

    public double getValue()
    {
        return this.attribute.sanitizeValue(this.baseValue);
    }
}
