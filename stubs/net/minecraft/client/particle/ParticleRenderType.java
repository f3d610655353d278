// Stand-in for Minecraft's ParticleRenderType: how a particle's sheet is drawn.
package net.minecraft.client.particle;

public interface ParticleRenderType
{
    // PARTICLE_SHEET_OPAQUE
    ParticleRenderType f_107431_ = new ParticleRenderType()
    {
        @Override
        public String toString()
        {
            return "PARTICLE_SHEET_OPAQUE";
        }
    };
}
