// Stand-in for Minecraft's BlockGetter: reads block states, and casts rays through them (clip).
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter
{
    // getBlockState
    BlockState m_8055_(BlockPos pos);

    // getFluidState
    default FluidState m_6425_(BlockPos pos)
    {
        return this.m_8055_(pos).m_60819_();
    }

    /** clip: walks the blocks the segment from..to passes through (in order) and returns the first shape it hits. */
    default BlockHitResult m_45547_(ClipContext context)
    {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        if (dx == 0 && dy == 0 && dz == 0)
        {
            return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
        }
        int x = Mth.m_14107_(from.f_82479_);
        int y = Mth.m_14107_(from.f_82480_);
        int z = Mth.m_14107_(from.f_82481_);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        // Ray parameter t (0 at from, 1 at to) where the next cell boundary on each axis is crossed, and per cell.
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double tY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        while (true)
        {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = this.m_8055_(pos);
            // Only the block's own shape is tested at each cell. Minecraft's clip also clips the
            // fluid shape that the ClipContext asks for, and returns whichever of the two hits
            // lies nearer the start.
            BlockHitResult hit = clipShape(context.m_45694_(state, this, pos).m_83299_(), pos, from, to);
            if (hit != null)
            {
                return hit;
            }
            if (tX > 1 && tY > 1 && tZ > 1)
            {
                break;
            }
            if (tX <= tY && tX <= tZ)
            {
                x += stepX;
                tX += deltaX;
            }
            else if (tY <= tZ)
            {
                y += stepY;
                tY += deltaY;
            }
            else
            {
                z += stepZ;
                tZ += deltaZ;
            }
        }
        Direction facing = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
            : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.m_82426_(to, facing, BlockPos.m_274446_(to));
    }

    /** The nearest entry of the segment into one of the boxes (block-local, moved to pos); null when it misses them all. */
    private static BlockHitResult clipShape(List<AABB> boxes, BlockPos pos, Vec3 from, Vec3 to)
    {
        double[] a = {from.f_82479_ - pos.m_123341_(), from.f_82480_ - pos.m_123342_(), from.f_82481_ - pos.m_123343_()};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double best = Double.MAX_VALUE;
        Direction bestFace = null;
        boolean inside = false;
        for (AABB box : boxes)
        {
            double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
            double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
            double enter = 0;
            double exit = 1;
            int enterAxis = -1;
            boolean miss = false;
            for (int axis = 0; axis < 3 && !miss; axis++)
            {
                if (d[axis] == 0)
                {
                    miss = a[axis] < min[axis] || a[axis] > max[axis];
                    continue;
                }
                double t1 = (min[axis] - a[axis]) / d[axis];
                double t2 = (max[axis] - a[axis]) / d[axis];
                if (t1 > t2)
                {
                    double t = t1;
                    t1 = t2;
                    t2 = t;
                }
                if (t1 > enter)
                {
                    enter = t1;
                    enterAxis = axis;
                }
                exit = Math.min(exit, t2);
                miss = enter > exit;
            }
            if (miss || enter >= best)
            {
                continue;
            }
            best = enter;
            inside = enterAxis < 0;
            bestFace = inside ? null : switch (enterAxis)
            {
                case 0 -> d[0] > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> d[1] > 0 ? Direction.DOWN : Direction.UP;
                default -> d[2] > 0 ? Direction.NORTH : Direction.SOUTH;
            };
        }
        if (best == Double.MAX_VALUE)
        {
            return null;
        }
        Vec3 at = new Vec3(from.f_82479_ + d[0] * best, from.f_82480_ + d[1] * best, from.f_82481_ + d[2] * best);
        if (inside)
        {
            // Started inside the shape: Minecraft reports the face opposite to the ray's main direction.
            bestFace = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? (d[0] > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(d[1]) >= Math.abs(d[2]) ? (d[1] > 0 ? Direction.DOWN : Direction.UP) : (d[2] > 0 ? Direction.NORTH : Direction.SOUTH);
        }
        return new BlockHitResult(at, bestFace, pos, inside);
    }
}
