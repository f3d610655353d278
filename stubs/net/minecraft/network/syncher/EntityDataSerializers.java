// Stand-in for Minecraft's EntityDataSerializers: only the serializers the ghostpig mod uses.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

public final class EntityDataSerializers
{
    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = value -> value;
    /** FLOAT */
    public static final EntityDataSerializer<Float> f_135029_ = value -> value;
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = value -> value;
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = value -> value;
    /** OPTIONAL_UUID */
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = value -> value;

    private EntityDataSerializers()
    {
    }
}
