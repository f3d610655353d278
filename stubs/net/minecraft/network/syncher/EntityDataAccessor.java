// Stand-in for Minecraft's EntityDataAccessor: the id and serializer of one synched entity value.
package net.minecraft.network.syncher;

public final class EntityDataAccessor<T>
{
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer)
    {
        this.id = id;
        this.serializer = serializer;
    }

    public int getId()
    {
        return this.id;
    }

    public EntityDataSerializer<T> getSerializer()
    {
        return this.serializer;
    }

    @Override
    public String toString()
    {
        return "<entity data: " + this.id + ">";
    }
}
