// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the ghostpig mod shows, registered under minecraft: ids.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each constant is created and registered under a minecraft: id in ForgeRegistries.PARTICLE_TYPES
 * when this class first loads; only fifteen vanilla types exist here, and the ones that carry
 * options get no deserializer or codec, unlike Minecraft's.
 */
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

    /** FLAME */
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType(false));
    /** POOF */
    public static final SimpleParticleType f_123755_ = register("poof", new SimpleParticleType(false));
    /** CLOUD */
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType(false));
    /** LAVA */
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType(false));
    /** SMOKE */
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType(false));
    /** CAMPFIRE_COSY_SMOKE */
    public static final SimpleParticleType f_123777_ = register("campfire_cosy_smoke", new SimpleParticleType(true));
    /** DUST */
    public static final ParticleType<DustParticleOptions> f_123811_ = register("dust", new ParticleType<>(false));
    /** SMALL_FLAME */
    public static final SimpleParticleType f_175834_ = register("small_flame", new SimpleParticleType(false));
    /** ITEM */
    public static final ParticleType<ItemParticleOption> f_123752_ = register("item", new ParticleType<>(false));
    /** SQUID_INK */
    public static final SimpleParticleType f_123783_ = register("squid_ink", new SimpleParticleType(false));
    /** FALLING_DUST */
    public static final ParticleType<BlockParticleOption> f_123814_ = register("falling_dust", new ParticleType<>(false));

    private ParticleTypes()
    {
    }

    private static <T extends ParticleType<?>> T register(String id, T type)
    {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
