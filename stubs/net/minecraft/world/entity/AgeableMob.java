// Stand-in for Minecraft's AgeableMob: a mob with an age (negative while a baby, growing up toward 0).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob
{
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level)
    {
        super(type, level);
    }

    /** getAge */
    public int m_146764_()
    {
        return this.age;
    }

    /** setAge */
    public void m_146762_(int age)
    {
        this.age = age;
    }

    public boolean isBaby()
    {
        return this.age < 0;
    }

    @Override
    public void m_8107_()
    {
        super.m_8107_();
        // Age moves toward 0 on both sides here; Minecraft's AgeableMob does this only on the
        // server.
        if (this.m_6084_() && this.age != 0)
        {
            this.age += this.age < 0 ? 1 : -1;
        }
    }

    @Override
    public float m_6100_()
    {
        return super.m_6100_() + (this.isBaby() ? 0.5F : 0.0F);
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128405_("Age", this.age);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        this.age = tag.m_128451_("Age");
    }
}
