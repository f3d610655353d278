// Stand-in for Minecraft's BlockPos: an immutable block position, plus its mutable cursor variant.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i
{
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z)
    {
        super(x, y, z);
    }

    /** containing(x, y, z): the block holding that point */
    public static BlockPos m_274561_(double x, double y, double z)
    {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    /** containing(Position) */
    public static BlockPos m_274446_(Position position)
    {
        return m_274561_(position.m_7096_(), position.m_7098_(), position.m_7094_());
    }

    /** asLong: x in 26 bits, z in 26 bits, y in 12 bits, as Minecraft packs them */
    public long m_121878_()
    {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    /** of(long): unpacks asLong */
    public static BlockPos m_122022_(long packed)
    {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** offset(dx, dy, dz) */
    public BlockPos m_7918_(int dx, int dy, int dz)
    {
        return dx == 0 && dy == 0 && dz == 0 ? m_7949_() : new BlockPos(x + dx, y + dy, z + dz);
    }

    /** offset(Vec3i) */
    public BlockPos m_121955_(Vec3i offset)
    {
        return m_7918_(offset.x, offset.y, offset.z);
    }

    /** relative(Direction, distance) */
    public BlockPos m_5484_(Direction direction, int distance)
    {
        return m_7918_(direction.m_122429_() * distance, direction.m_122430_() * distance, direction.m_122431_() * distance);
    }

    /** relative(Direction) */
    public BlockPos m_121945_(Direction direction)
    {
        return m_5484_(direction, 1);
    }

    /** above */
    public BlockPos m_7494_()
    {
        return m_5484_(Direction.UP, 1);
    }

    /** above(n) */
    public BlockPos m_6630_(int distance)
    {
        return m_5484_(Direction.UP, distance);
    }

    /** below */
    public BlockPos m_7495_()
    {
        return m_5484_(Direction.DOWN, 1);
    }

    /** north(n) */
    public BlockPos m_122013_(int distance)
    {
        return m_5484_(Direction.NORTH, distance);
    }

    /** south(n) */
    public BlockPos m_122020_(int distance)
    {
        return m_5484_(Direction.SOUTH, distance);
    }

    /** west */
    public BlockPos m_122024_()
    {
        return m_5484_(Direction.WEST, 1);
    }

    /** west(n) */
    public BlockPos m_122025_(int distance)
    {
        return m_5484_(Direction.WEST, distance);
    }

    /** east */
    public BlockPos m_122029_()
    {
        return m_5484_(Direction.EAST, 1);
    }

    /** east(n) */
    public BlockPos m_122030_(int distance)
    {
        return m_5484_(Direction.EAST, distance);
    }

    /** immutable */
    public BlockPos m_7949_()
    {
        return this;
    }

    /**
     * betweenClosed: every position of the box between the two corners, x fastest, then y, then z.
     * As in Minecraft, the iterator hands out one reused mutable position: call immutable() to keep one.
     */
    public static Iterable<BlockPos> m_121940_(BlockPos first, BlockPos second)
    {
        int minX = Math.min(first.x, second.x);
        int minY = Math.min(first.y, second.y);
        int minZ = Math.min(first.z, second.z);
        int sizeX = Math.abs(first.x - second.x) + 1;
        int sizeY = Math.abs(first.y - second.y) + 1;
        int total = sizeX * sizeY * (Math.abs(first.z - second.z) + 1);
        return () -> new Iterator<>()
        {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private int index;

            @Override
            public boolean hasNext()
            {
                return index < total;
            }

            @Override
            public BlockPos next()
            {
                if (index >= total)
                {
                    throw new NoSuchElementException();
                }
                int i = index++;
                return cursor.m_122178_(minX + i % sizeX, minY + i / sizeX % sizeY, minZ + i / sizeX / sizeY);
            }
        };
    }

    /**
     * Moves only through set here; Minecraft's MutableBlockPos also has move and setWithOffset.
     */
    public static class MutableBlockPos extends BlockPos
    {
        public MutableBlockPos()
        {
            super(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z)
        {
            super(x, y, z);
        }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z)
        {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz)
        {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos m_7949_()
        {
            return new BlockPos(x, y, z);
        }
    }

    /** below(n) */
    public BlockPos m_6625_(int distance)
    {
        return this.m_7918_(0, -distance, 0);
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, Doorstep)
    public BlockPos above() { return m_7494_(); }
    public BlockPos above(int distance) { return m_6630_(distance); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos below(int distance) { return m_6625_(distance); }
    public BlockPos relative(Direction direction) { return m_121945_(direction); }
    public BlockPos offset(int dx, int dy, int dz) { return m_7918_(dx, dy, dz); }
    public BlockPos immutable() { return m_7949_(); }
    public static Iterable<BlockPos> betweenClosed(BlockPos first, BlockPos second) { return m_121940_(first, second); }
    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }
    public static BlockPos containing(Position position) { return m_274446_(position); }
}
