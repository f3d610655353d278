// Stand-in for Minecraft's EntityTypeTest: picks entities of one type (EntityType implements it) for level queries.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B>
{
    /** The entity as T when it passes the test, else null. */
    @Nullable
    T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
