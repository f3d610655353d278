// Stand-in for Minecraft's DustParticleOptions: coloured dust particles of a size (nothing is drawn, so only the type is kept).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions
{
    public DustParticleOptions(Vector3f color, float scale)
    {
    }

    @Override
    public ParticleType<DustParticleOptions> m_6012_()
    {
        return ParticleTypes.f_123811_;
    }
}
