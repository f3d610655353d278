// Stand-in for Minecraft's NbtIo: reads and writes GZip-compressed NBT files in the real binary format.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo
{
    private NbtIo()
    {
    }

    /** readCompressed(File) */
    public static CompoundTag m_128937_(File file) throws IOException
    {
        try (InputStream in = new FileInputStream(file))
        {
            return m_128939_(in);
        }
    }

    /** readCompressed(InputStream) */
    public static CompoundTag m_128939_(InputStream stream) throws IOException
    {
        // The wrappers are never closed, so the caller's stream stays open; Minecraft's reader
        // closes it.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND)
        {
            throw new IOException("Root tag must be a named compound tag");
        }
        in.readUTF();
        return CompoundTag.read(in, 0);
    }

    /** writeCompressed(CompoundTag, File) */
    public static void m_128944_(CompoundTag tag, File file) throws IOException
    {
        try (OutputStream out = new FileOutputStream(file))
        {
            m_128947_(tag, out);
        }
    }

    /** writeCompressed(CompoundTag, OutputStream) */
    public static void m_128947_(CompoundTag tag, OutputStream stream) throws IOException
    {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)));
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
        out.close();
    }
}
