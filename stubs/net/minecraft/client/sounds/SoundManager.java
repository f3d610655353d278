// Stand-in for Minecraft's SoundManager: records the sounds playing (printed as they start) and ticks tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

import standin.Out;

public class SoundManager
{
    private final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound)
    {
        if (sound instanceof TickableSoundInstance tickable && tickable.m_7801_())
        {
            return;
        }
        this.playing.add(sound);
        Out.println("[sound] " + sound.m_7904_());
    }

    public void m_120399_(SoundInstance sound)
    {
        this.playing.remove(sound);
    }

    /** Every sound stopped (leaving a world). */
    public void m_120407_()
    {
        this.playing.clear();
    }

    /** The client tick: tickable sounds tick, and those that stopped themselves end. */
    public void m_120389_(boolean isGamePaused)
    {
        if (isGamePaused)
        {
            return;
        }
        for (SoundInstance sound : new ArrayList<>(this.playing))
        {
            if (sound instanceof TickableSoundInstance tickable)
            {
                if (!tickable.m_7801_())
                {
                    tickable.m_7788_();
                }
                if (tickable.m_7801_())
                {
                    this.playing.remove(sound);
                }
            }
        }
    }

    /** The sounds playing now, oldest first. */
    public List<SoundInstance> playing()
    {
        return List.copyOf(this.playing);
    }
}
