// Stand-in for Minecraft's Marker: an invisible entity that only holds a place (the mod uses one as a camera).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Marker extends Entity
{
    public Marker(EntityType<?> type, Level level)
    {
        super(type, level);
    }

    @Override
    protected void m_8097_()
    {
    }

    @Override
    protected void m_7378_(CompoundTag tag)
    {
    }

    @Override
    protected void m_7380_(CompoundTag tag)
    {
    }
}
