// Stand-in for Minecraft's MobEffect: a kind of status effect (slowness, blindness...).
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect
{
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color)
    {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory()
    {
        return category;
    }

    public int getColor()
    {
        return color;
    }

    /** applyEffectTick: what the effect does to the entity on the ticks isDurationEffectTick picks (vanilla's own effects here do nothing per tick) */
    public void m_6742_(LivingEntity entity, int amplifier)
    {
    }

    /** isDurationEffectTick: whether this tick of the remaining duration applies the effect */
    public boolean m_6584_(int duration, int amplifier)
    {
        return false;
    }

    @Override
    public String toString()
    {
        return String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(this));
    }
}
