// Stand-in for Minecraft's ParticleOptions: what a level is asked to show as particles.
package net.minecraft.core.particles;

public interface ParticleOptions
{
    /** getType */
    ParticleType<?> m_6012_();
}
