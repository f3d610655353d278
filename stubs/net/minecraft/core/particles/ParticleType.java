// Stand-in for Minecraft's ParticleType: a registered kind of particle.
package net.minecraft.core.particles;

import net.minecraftforge.registries.ForgeRegistries;

public class ParticleType<T extends ParticleOptions>
{
    /** overrideLimiter only matters to rendering, which the stand-in does not do. */
    protected ParticleType(boolean overrideLimiter)
    {
    }

    @Override
    public String toString()
    {
        return String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(this));
    }
}
