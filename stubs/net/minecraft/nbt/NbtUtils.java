// Stand-in for Minecraft's NbtUtils: a UUID as an NBT int array of four, and back.
package net.minecraft.nbt;

import java.util.UUID;

public final class NbtUtils
{
    private NbtUtils()
    {
    }

    /** createUUID */
    public static IntArrayTag m_129226_(UUID id)
    {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new IntArrayTag(new int[]{(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID */
    public static UUID m_129233_(Tag tag)
    {
        if (!(tag instanceof IntArrayTag array) || array.getAsArray().length != 4)
        {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type 11 with 4 ints, got " + tag);
        }
        int[] ints = array.getAsArray();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }
}
