// Stand-in for Minecraft's AttributeSupplier: the attributes (with base values) an entity type starts with.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier
{
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values)
    {
        this.values = values;
    }

    /** A fresh instance of each attribute, for a new entity. */
    public Map<Attribute, AttributeInstance> createInstances()
    {
        Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();
        this.values.forEach((attribute, value) -> instances.put(attribute, new AttributeInstance(attribute, value)));
        return instances;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder add(Attribute attribute)
        {
            return this.m_22268_(attribute, attribute.getDefaultValue());
        }

        /** add */
        public Builder m_22268_(Attribute attribute, double value)
        {
            this.values.put(attribute, value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_()
        {
            // The builder map is copied, so the builder can still be used after build; Minecraft's
            // builder throws if attributes are added after build.
            return new AttributeSupplier(new LinkedHashMap<>(this.values));
        }
    }
}
