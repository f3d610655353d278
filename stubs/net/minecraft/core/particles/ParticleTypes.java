// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the ghostpig mod shows, registered under minecraft: ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ParticleTypes
{
    /** FLASH */
    public static final SimpleParticleType f_123747_ = register("flash", new SimpleParticleType(false));
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>(false));
    /** DAMAGE_INDICATOR */
    public static final SimpleParticleType f_123798_ = register("damage_indicator", new SimpleParticleType(true));
    /** END_ROD */
    public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType(false));

    private ParticleTypes()
    {
    }

    private static <T extends ParticleType<?>> T register(String id, T type)
    {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
