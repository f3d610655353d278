// Stand-in for Minecraft's ClipContext: a ray from one point to another and which block shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext
{
    private final Vec3 from;
    private final Vec3 to;

    /** The stand-in has no fluids, and its shapes do not depend on the entity, so only the two points are kept. */
    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, Entity entity)
    {
        this.from = from;
        this.to = to;
    }

    // getFrom
    public Vec3 m_45702_()
    {
        return from;
    }

    // getTo
    public Vec3 m_45693_()
    {
        return to;
    }

    // getBlockShape: both kinds the mod asks for (COLLIDER, VISUAL) are the block's collision shape, as in Minecraft
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos)
    {
        return state.m_60812_(level, pos);
    }

    public enum Block
    {
        COLLIDER,
        VISUAL
    }

    public enum Fluid
    {
        NONE
    }
}
