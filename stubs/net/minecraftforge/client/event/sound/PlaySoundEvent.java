// Stand-in for Forge's PlaySoundEvent: a client sound is about to play; handlers may swap it or set null to silence it (the stand-in leaves out the sound engine).
package net.minecraftforge.client.event.sound;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event
{
    private final SoundInstance originalSound;
    @Nullable
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound)
    {
        this.originalSound = sound;
        this.sound = sound;
    }

    public SoundInstance getOriginalSound()
    {
        return this.originalSound;
    }

    @Nullable
    public SoundInstance getSound()
    {
        return this.sound;
    }

    public void setSound(@Nullable SoundInstance sound)
    {
        this.sound = sound;
    }
}
