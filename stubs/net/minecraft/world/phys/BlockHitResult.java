// Stand-in for Minecraft's BlockHitResult: a ray cast that hit (or missed) a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult
{
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;
    /**
     * The inside flag is stored, but unlike Minecraft's BlockHitResult, which returns it from
     * isInside(), nothing in this stub reads it.
     */
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside)
    {
        this(false, location, direction, blockPos, inside);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside)
    {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    /** miss */
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos blockPos)
    {
        return new BlockHitResult(true, location, direction, blockPos, false);
    }

    /** getBlockPos */
    public BlockPos m_82425_()
    {
        return blockPos;
    }

    /** getDirection: the face that was hit */
    public Direction m_82434_()
    {
        return direction;
    }

    @Override
    public Type m_6662_()
    {
        return miss ? Type.MISS : Type.BLOCK;
    }

    public BlockPos getBlockPos() { return m_82425_(); }
}
