// Stand-in for Minecraft's Shapes: makes block shapes.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes
{
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
    private static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes()
    {
    }

    /** block: the full cube */
    public static VoxelShape m_83144_()
    {
        return BLOCK;
    }

    /** empty */
    public static VoxelShape m_83040_()
    {
        return EMPTY;
    }

    /** or: both shapes together */
    public static VoxelShape m_83110_(VoxelShape first, VoxelShape second)
    {
        List<AABB> boxes = new ArrayList<>(first.m_83299_());
        boxes.addAll(second.m_83299_());
        return new VoxelShape(boxes);
    }

    /** box: a shape from block-local coordinates (0..1) */
    public static VoxelShape m_83048_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        return new VoxelShape(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
    }
}
