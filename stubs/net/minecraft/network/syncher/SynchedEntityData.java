// Stand-in for Minecraft's SynchedEntityData: ids per entity class, define/get/set of an entity's synched values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData
{
    private static final Map<Class<?>, Integer> ENTITY_ID_POOL = new HashMap<>();
    private final Map<Integer, Object> values = new TreeMap<>();
    private final Entity entity;

    public SynchedEntityData(Entity entity)
    {
        this.entity = entity;
    }

    /** defineId: the next id after the nearest superclass that defined any. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer)
    {
        int id;
        if (ENTITY_ID_POOL.containsKey(clazz))
        {
            id = ENTITY_ID_POOL.get(clazz) + 1;
        }
        else
        {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass())
            {
                if (ENTITY_ID_POOL.containsKey(c))
                {
                    id = ENTITY_ID_POOL.get(c) + 1;
                    break;
                }
            }
        }
        if (id > 254)
        {
            throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        }
        ENTITY_ID_POOL.put(clazz, id);
        return serializer.createAccessor(id);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value)
    {
        if (this.values.containsKey(key.getId()))
        {
            throw new IllegalArgumentException("Duplicate id value for " + key.getId() + "!");
        }
        this.values.put(key.getId(), value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key)
    {
        if (!this.values.containsKey(key.getId()))
        {
            throw new IllegalArgumentException("Unknown data id " + key.getId() + " (not defined)");
        }
        return (T) this.values.get(key.getId());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value)
    {
        Object old = this.m_135370_(key);
        if (!Objects.equals(old, value))
        {
            // Only stores the value and tells the entity; unlike Minecraft, no entry is marked
            // dirty, so nothing is queued to be sent to clients.
            this.values.put(key.getId(), key.getSerializer().copy(value));
            this.entity.m_7350_(key);
        }
    }
}
