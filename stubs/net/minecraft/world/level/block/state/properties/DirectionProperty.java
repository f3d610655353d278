// Stand-in for Minecraft's DirectionProperty: a block-state property over directions.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction>
{
    protected DirectionProperty(String name, Direction... values)
    {
        super(name, Direction.class, Arrays.asList(values));
    }

    // create
    public static DirectionProperty m_61549_(String name, Direction... values)
    {
        return new DirectionProperty(name, values);
    }
}
