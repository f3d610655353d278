// Stand-in for Minecraft's SoundType: the sound a block makes when broken (and its volume and pitch).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Keeps only break and step sounds; Minecraft's SoundType also carries place, hit and fall sounds,
 * and its constructor takes all five.
 */
public class SoundType
{
    // WOOD
    public static final SoundType f_56736_ = of("wood");
    // GRAVEL
    public static final SoundType f_56739_ = of("gravel");
    // GRASS
    public static final SoundType f_56740_ = of("grass");
    // STONE
    public static final SoundType f_56742_ = of("stone");
    // METAL
    public static final SoundType f_56743_ = of("metal");
    // GLASS
    public static final SoundType f_56744_ = of("glass");
    // WOOL
    public static final SoundType f_56745_ = of("wool");
    // SLIME_BLOCK
    public static final SoundType f_56750_ = of("slime_block");
    // BONE_BLOCK
    public static final SoundType f_56724_ = of("bone_block");
    // HONEY_BLOCK
    public static final SoundType f_56751_ = of("honey_block");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound)
    {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
    }

    private static SoundType of(String name)
    {
        return new SoundType(1.0F, 1.0F, SoundEvent.m_262824_(new ResourceLocation("block." + name + ".break")),
                SoundEvent.m_262824_(new ResourceLocation("block." + name + ".step")));
    }

    // getVolume
    public float m_56773_()
    {
        return volume;
    }

    // getPitch
    public float m_56774_()
    {
        return pitch;
    }

    // getBreakSound
    public SoundEvent m_56775_()
    {
        return breakSound;
    }

    // getStepSound
    public SoundEvent m_56776_()
    {
        return stepSound;
    }
}
