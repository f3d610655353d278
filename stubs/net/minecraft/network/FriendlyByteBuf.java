// Stand-in for Minecraft's FriendlyByteBuf: Minecraft's packet encodings over a netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds the netty ByteBuf instead of extending ByteBuf as Minecraft's class does, so only the
 * methods written here exist on it.
 */
public class FriendlyByteBuf
{
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source)
    {
        this.source = source;
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value)
    {
        while ((value & -128) != 0)
        {
            source.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_()
    {
        int value = 0;
        int shift = 0;
        byte next;
        do
        {
            next = source.readByte();
            value |= (next & 127) << shift;
            shift += 7;
            if (shift > 35)
            {
                throw new RuntimeException("VarInt too big");
            }
        }
        while ((next & 128) == 128);
        return value;
    }

    /** writeUtf(text, maxLength) */
    public FriendlyByteBuf m_130072_(String text, int maxLength)
    {
        if (text.length() > maxLength)
        {
            // A string that is too long throws IllegalArgumentException here, at either check,
            // where Minecraft throws netty's EncoderException.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3)
        {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength)
    {
        int length = m_130242_();
        if (length > maxLength * 4)
        {
            // These three checks throw IllegalStateException here, where Minecraft throws netty's
            // DecoderException.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 4 + ")");
        }
        if (length < 0)
        {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        String text = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (text.length() > maxLength)
        {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation location)
    {
        return m_130072_(location.toString(), 32767);
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_()
    {
        return new ResourceLocation(m_130136_(32767));
    }

    public FriendlyByteBuf writeFloat(float value)
    {
        source.writeFloat(value);
        return this;
    }

    public float readFloat()
    {
        return source.readFloat();
    }

    public FriendlyByteBuf writeBoolean(boolean value)
    {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean()
    {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeByte(int value)
    {
        source.writeByte(value);
        return this;
    }

    public byte readByte()
    {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int value)
    {
        source.writeInt(value);
        return this;
    }

    public int readInt()
    {
        return source.readInt();
    }

    /** writeBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos pos)
    {
        return writeLong(pos.m_121878_());
    }

    /** readBlockPos */
    public BlockPos m_130135_()
    {
        return BlockPos.m_122022_(readLong());
    }

    /** writeByteArray: length then bytes */
    public FriendlyByteBuf m_130087_(byte[] bytes)
    {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readByteArray(maxLength) */
    public byte[] m_130101_(int maxLength)
    {
        int length = m_130242_();
        if (length > maxLength)
        {
            // A size over the limit throws a plain RuntimeException here, where Minecraft throws
            // DecoderException; the VarInt array reader below does the same.
            throw new RuntimeException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    /** writeVarIntArray: length then each as a VarInt */
    public FriendlyByteBuf m_130089_(int[] values)
    {
        m_130130_(values.length);
        for (int value : values)
        {
            m_130130_(value);
        }
        return this;
    }

    /** readVarIntArray(maxLength) */
    public int[] m_130116_(int maxLength)
    {
        int length = m_130242_();
        if (length > maxLength)
        {
            throw new RuntimeException("VarIntArray with size " + length + " is bigger than allowed " + maxLength);
        }
        int[] values = new int[length];
        for (int i = 0; i < length; i++)
        {
            values[i] = m_130242_();
        }
        return values;
    }

    public FriendlyByteBuf writeLong(long value)
    {
        source.writeLong(value);
        return this;
    }

    public long readLong()
    {
        return source.readLong();
    }
}
