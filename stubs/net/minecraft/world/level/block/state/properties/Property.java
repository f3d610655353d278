// Stand-in for Minecraft's Property: a named block-state property and the values it can take.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

public abstract class Property<T extends Comparable<T>>
{
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values)
    {
        this.name = name;
        this.clazz = clazz;
        this.values = List.copyOf(values);
    }

    // getName
    public String m_61708_()
    {
        return name;
    }

    // getValueClass
    public Class<T> m_61709_()
    {
        return clazz;
    }

    // getPossibleValues
    public Collection<T> m_6908_()
    {
        return values;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
