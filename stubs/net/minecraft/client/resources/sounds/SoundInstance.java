// Stand-in for Minecraft's SoundInstance: a sound to play, known by its sound id.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance
{
    ResourceLocation m_7904_();

    // getSource
    SoundSource m_8070_();

    // createUnseededRandom
    static RandomSource m_235150_()
    {
        return RandomSource.m_216327_();
    }

    enum Attenuation
    {
        NONE,
        LINEAR
    }
}
