// Stand-in for Minecraft's CompoundTag: a real string-keyed map of NBT tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag
{
    /**
     * Insertion order drives write and toString; Minecraft keeps a HashMap and sorts keys in its
     * SNBT text, so output order can differ.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    static CompoundTag read(DataInput in, int depth) throws IOException
    {
        CompoundTag tag = new CompoundTag();
        byte type;
        while ((type = in.readByte()) != TAG_END)
        {
            String key = in.readUTF();
            tag.tags.put(key, Tag.read(type, in, depth + 1));
        }
        return tag;
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        for (Map.Entry<String, Tag> entry : tags.entrySet())
        {
            out.writeByte(entry.getValue().m_7060_());
            if (entry.getValue().m_7060_() != TAG_END)
            {
                out.writeUTF(entry.getKey());
                entry.getValue().write(out);
            }
        }
        out.writeByte(TAG_END);
    }

    @Override
    public byte m_7060_()
    {
        return TAG_COMPOUND;
    }

    /** isEmpty */
    public boolean m_128456_()
    {
        return tags.isEmpty();
    }

    /** put */
    public Tag m_128365_(String key, Tag value)
    {
        return tags.put(key, value);
    }

    /** getTagType */
    public byte m_128435_(String key)
    {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.m_7060_();
    }

    /** contains */
    public boolean m_128441_(String key)
    {
        return tags.containsKey(key);
    }

    /** remove */
    public void m_128473_(String key)
    {
        tags.remove(key);
    }

    /** putInt */
    public void m_128405_(String key, int value)
    {
        tags.put(key, IntTag.m_128679_(value));
    }

    /** putLong */
    public void m_128356_(String key, long value)
    {
        tags.put(key, LongTag.m_128882_(value));
    }

    /** putFloat */
    public void m_128350_(String key, float value)
    {
        tags.put(key, FloatTag.m_128566_(value));
    }

    /** putDouble */
    public void m_128347_(String key, double value)
    {
        tags.put(key, DoubleTag.m_128500_(value));
    }

    /** putString */
    public void m_128359_(String key, String value)
    {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value)
    {
        tags.put(key, ByteTag.m_128266_((byte) (value ? 1 : 0)));
    }

    /** putUUID: stored as four ints, as Minecraft does */
    public void m_128362_(String key, UUID value)
    {
        tags.put(key, NbtUtils.m_129226_(value));
    }

    /** hasUUID */
    public boolean m_128403_(String key)
    {
        return tags.get(key) instanceof IntArrayTag array && array.getAsArray().length == 4;
    }

    /** getUUID */
    public UUID m_128342_(String key)
    {
        if (!m_128403_(key))
        {
            throw new IllegalArgumentException("Expected UUID-Tag to be of type 11 with 4 ints, got " + tags.get(key));
        }
        return NbtUtils.m_129233_(tags.get(key));
    }

    private NumericTag number(String key)
    {
        return tags.get(key) instanceof NumericTag number ? number : null;
    }

    /** getInt */
    public int m_128451_(String key)
    {
        NumericTag number = number(key);
        return number == null ? 0 : number.getAsInt();
    }

    /** getLong */
    public long m_128454_(String key)
    {
        NumericTag number = number(key);
        return number == null ? 0L : number.getAsLong();
    }

    /** getFloat */
    public float m_128457_(String key)
    {
        NumericTag number = number(key);
        return number == null ? 0.0F : number.getAsFloat();
    }

    /** getDouble */
    public double m_128459_(String key)
    {
        NumericTag number = number(key);
        return number == null ? 0.0D : number.getAsDouble();
    }

    /** getBoolean */
    public boolean m_128471_(String key)
    {
        NumericTag number = number(key);
        return number != null && number.getAsByte() != 0;
    }

    /** getString */
    public String m_128461_(String key)
    {
        return tags.get(key) instanceof StringTag string ? string.m_7916_() : "";
    }

    /** getCompound: the stored compound, or a new detached one */
    public CompoundTag m_128469_(String key)
    {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    /** getList: the stored list of that element type, or a new detached one */
    public ListTag m_128437_(String key, int elementType)
    {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == elementType))
        {
            return list;
        }
        return new ListTag();
    }

    /** merge: copies every entry of the other tag in, merging nested compounds */
    public CompoundTag m_128391_(CompoundTag other)
    {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet())
        {
            if (entry.getValue() instanceof CompoundTag source && tags.get(entry.getKey()) instanceof CompoundTag target)
            {
                target.m_128391_(source);
            }
            else
            {
                tags.put(entry.getKey(), entry.getValue().m_6426_());
            }
        }
        return this;
    }

    @Override
    public CompoundTag m_6426_()
    {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> entry : tags.entrySet())
        {
            copy.tags.put(entry.getKey(), entry.getValue().m_6426_());
        }
        return copy;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode()
    {
        return tags.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Tag> entry : tags.entrySet())
        {
            String key = entry.getKey();
            text.append(text.length() == 1 ? "" : ",")
                    .append(key.matches("[A-Za-z0-9._+-]+") ? key : StringTag.quote(key))
                    .append(':').append(entry.getValue());
        }
        return text.append('}').toString();
    }

    // ---- Mojang names, for the mod files written with them (DreamEvents)
    public CompoundTag getCompound(String key) { return m_128469_(key); }
    public int getInt(String key) { return m_128451_(key); }
    public Tag put(String key, Tag value) { return m_128365_(key, value); }
    public void putInt(String key, int value) { m_128405_(key, value); }
}
