// Stand-in for Minecraft's StateDefinition: the properties of a block and its states, one object per combination of values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Unlike Minecraft, this builder keeps no property-by-name lookup and only rejects a duplicate
 * name.
 */
public class StateDefinition<O, S>
{
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory)
    {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    // any: every property at its first value
    public S m_61090_()
    {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties)
        {
            values.put(property, property.m_6908_().iterator().next());
        }
        return this.state(values);
    }

    /** The owner's one state with exactly these values, made the first time it is asked for. */
    public S state(Map<Property<?>, Comparable<?>> values)
    {
        // States are made lazily on first request; Minecraft instead builds every combination of
        // values when the definition is created.
        return states.computeIfAbsent(Map.copyOf(values), v -> factory.apply(owner, v));
    }

    public static class Builder<O, S>
    {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner)
        {
            this.owner = owner;
        }

        // add
        public StateDefinition.Builder<O, S> m_61104_(Property<?>... added)
        {
            for (Property<?> property : added)
            {
                // Only duplicate names are refused; Minecraft also refuses invalid names and
                // properties with fewer than two values.
                if (properties.stream().anyMatch(p -> p.m_61708_().equals(property.m_61708_())))
                {
                    throw new IllegalArgumentException(owner + " has property: " + property.m_61708_());
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory)
        {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
