// Stand-in for Minecraft's SimpleSoundInstance: a sound played once (UI, music) with fixed settings.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Every constructor stores its arguments straight into the inherited fields; both static factories
 * build relative, unattenuated sounds at the origin with no looping or delay, m_119755_ on the
 * master source and m_119745_ on music at full volume and pitch.
 */
public class SimpleSoundInstance extends AbstractSoundInstance
{
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
        boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative)
    {
        this(sound.m_11660_(), source, volume, pitch, random, looping, delay, attenuation, x, y, z, relative);
    }

    /** A sound heard at a place. */
    public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random, double x, double y, double z)
    {
        this(sound, source, volume, pitch, random, false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false);
    }

    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
        boolean looping, int delay, SoundInstance.Attenuation attenuation, double x, double y, double z, boolean relative)
    {
        super(location, source, random);
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        this.f_119575_ = x;
        this.f_119576_ = y;
        this.f_119577_ = z;
        this.f_119578_ = looping;
        this.f_119579_ = delay;
        this.f_119580_ = attenuation;
        this.f_119582_ = relative;
    }

    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume)
    {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, RandomSource.m_216327_(), false, 0,
            SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
    }

    public static SimpleSoundInstance m_119745_(SoundEvent sound)
    {
        return new SimpleSoundInstance(sound, SoundSource.MUSIC, 1.0F, 1.0F, RandomSource.m_216327_(), false, 0,
            SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true);
    }
}
