// Stand-in for Minecraft's ListTag: a real list of NBT tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag
{
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    static ListTag read(DataInput in, int depth) throws IOException
    {
        byte elementType = in.readByte();
        int size = in.readInt();
        ListTag tag = new ListTag();
        tag.type = elementType;
        // Minecraft rejects a list whose element type is END but whose size is above zero; this
        // stub reads such entries as END tags instead.
        for (int i = 0; i < size; i++)
        {
            tag.list.add(Tag.read(elementType, in, depth + 1));
        }
        return tag;
    }

    @Override
    public byte m_7060_()
    {
        return TAG_LIST;
    }

    /** getElementType */
    public int m_7264_()
    {
        return type;
    }

    @Override
    public Tag get(int index)
    {
        return list.get(index);
    }

    @Override
    public int size()
    {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag)
    {
        check(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag)
    {
        check(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index)
    {
        Tag removed = list.remove(index);
        if (list.isEmpty())
        {
            type = TAG_END;
        }
        return removed;
    }

    private void check(Tag tag)
    {
        if (tag.m_7060_() == TAG_END)
        {
            throw new UnsupportedOperationException("Can't add an end tag to a list");
        }
        if (type == TAG_END)
        {
            type = tag.m_7060_();
        }
        else if (type != tag.m_7060_())
        {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
    }

    /** getCompound */
    public CompoundTag m_128728_(int index)
    {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getInt */
    public int m_128763_(int index)
    {
        return index >= 0 && index < size() && get(index) instanceof IntTag tag ? tag.getAsInt() : 0;
    }

    @Override
    public ListTag m_6426_()
    {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag tag : list)
        {
            copy.list.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException
    {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag tag : list)
        {
            tag.write(out);
        }
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ListTag tag && tag.list.equals(list);
    }

    @Override
    public int hashCode()
    {
        return list.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++)
        {
            text.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return text.append(']').toString();
    }
}
