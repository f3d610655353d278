// Stand-in for Minecraft's ItemParticleOption: item-textured particles (crumbs) of one item stack.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions
{
    private final ParticleType<ItemParticleOption> type;

    /** Nothing is drawn, so only the type is kept. */
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack)
    {
        this.type = type;
    }

    @Override
    public ParticleType<ItemParticleOption> m_6012_()
    {
        return type;
    }
}
