// Stand-in for Minecraft's IntegerProperty: a block-state property over a range of whole numbers.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public class IntegerProperty extends Property<Integer>
{
    protected IntegerProperty(String name, int min, int max)
    {
        super(name, Integer.class, range(min, max));
    }

    private static List<Integer> range(int min, int max)
    {
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++)
        {
            values.add(i);
        }
        return values;
    }

    // create
    public static IntegerProperty m_61631_(String name, int min, int max)
    {
        // Unlike Minecraft, this accepts a negative min, or a max not above min.
        return new IntegerProperty(name, min, max);
    }
}
