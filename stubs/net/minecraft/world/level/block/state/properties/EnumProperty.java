// Stand-in for Minecraft's EnumProperty: a block-state property over (some of) an enum's constants.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T>
{
    protected EnumProperty(String name, Class<T> clazz, Collection<T> values)
    {
        super(name, clazz, List.copyOf(values));
    }

    // create
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> clazz)
    {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }
}
