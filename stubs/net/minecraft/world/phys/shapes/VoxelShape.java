// Stand-in for Minecraft's VoxelShape: a block's shape, kept as its boxes (none when empty).
package net.minecraft.world.phys.shapes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.phys.AABB;

public class VoxelShape
{
    private final List<AABB> boxes;

    VoxelShape(@Nullable AABB box)
    {
        this.boxes = box == null ? List.of() : List.of(box);
    }

    VoxelShape(List<AABB> boxes)
    {
        this.boxes = List.copyOf(boxes);
    }

    /** isEmpty */
    public boolean m_83281_()
    {
        return boxes.isEmpty();
    }

    /** toAabbs: the boxes in block-local coordinates (0..1); none for an empty shape */
    public List<AABB> m_83299_()
    {
        return boxes;
    }

    public boolean isEmpty() { return m_83281_(); }
}
