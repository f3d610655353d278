// Stand-in for Minecraft's SoundInstance: a sound to play, known by its sound id.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance
{
    ResourceLocation m_7904_();

    enum Attenuation
    {
        NONE,
        LINEAR
    }
}
