// Stand-in for Minecraft's EntityDataSerializer: the kind of a synched entity value (no network here, one shared entity object).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T>
{
    T copy(T value);

    default EntityDataAccessor<T> createAccessor(int id)
    {
        return new EntityDataAccessor<>(id, this);
    }
}
