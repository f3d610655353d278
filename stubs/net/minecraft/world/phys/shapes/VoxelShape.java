// Stand-in for Minecraft's VoxelShape: a block's shape, kept as one box (or none).
package net.minecraft.world.phys.shapes;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.phys.AABB;

public class VoxelShape
{
    @Nullable
    private final AABB box;

    VoxelShape(@Nullable AABB box)
    {
        this.box = box;
    }

    /** isEmpty */
    public boolean m_83281_()
    {
        return box == null;
    }

    /** toAabbs: the boxes in block-local coordinates (0..1); none for an empty shape */
    public List<AABB> m_83299_()
    {
        return box == null ? List.of() : List.of(box);
    }
}
