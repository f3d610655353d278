// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (feet or eyes), which lookAt takes.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument
{
    public enum Anchor
    {
        FEET,
        EYES;

        /** The point of the entity this anchor names: its position, or its eye position. */
        public Vec3 apply(Entity entity)
        {
            return this == EYES ? entity.m_146892_() : entity.m_20182_();
        }
    }
}
