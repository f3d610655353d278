// Stand-in for Minecraft's AbstractSoundInstance: the fields of a sound instance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Only the source and location can be read back here, while Minecraft's class also exposes volume,
 * pitch, position and its other settings.
 */
public abstract class AbstractSoundInstance implements SoundInstance
{
    protected final ResourceLocation f_119571_;
    protected final SoundSource f_119572_;
    protected final RandomSource f_235066_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random)
    {
        this(sound.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random)
    {
        this.f_119571_ = location;
        this.f_119572_ = source;
        this.f_235066_ = random;
    }

    @Override
    public SoundSource m_8070_()
    {
        return this.f_119572_;
    }

    @Override
    public ResourceLocation m_7904_()
    {
        return this.f_119571_;
    }
}
