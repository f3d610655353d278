// Stand-in for Minecraft's SoundManager: records the sounds playing (printed as they start) and ticks tickable ones.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import standin.Out;

public class SoundManager
{
    private final List<SoundInstance> playing = new ArrayList<>();

    // play: after Forge's PlaySoundEvent (a handler may swap it, or drop it: then nothing plays)
    public void m_120367_(SoundInstance sound)
    {
        this.play(sound, "");
    }

    /** A sound the server sent (ClientboundSoundPacket) plays the same way; its line tells where it was played. */
    public void playAt(SoundInstance sound, double x, double y, double z)
    {
        this.play(sound, " at " + Level.at(x, y, z));
    }

    private void play(SoundInstance sound, String where)
    {
        if (sound instanceof TickableSoundInstance tickable && tickable.m_7801_())
        {
            return;
        }
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        sound = event.getSound();
        if (sound == null)
        {
            return;
        }
        this.playing.add(sound);
        Out.println("[sound] " + sound.m_7904_() + where);
    }

    public void m_120399_(SoundInstance sound)
    {
        this.playing.remove(sound);
    }

    // isActive
    public boolean m_120403_(SoundInstance sound)
    {
        return this.playing.contains(sound);
    }

    // stop: every sound stops
    public void m_120405_()
    {
        this.playing.clear();
    }

    // getSoundEvent: the event as its namespace's sounds.json defines it, or null when it does not
    @Nullable
    public WeighedSoundEvents m_120384_(ResourceLocation location)
    {
        ResourceLocation sounds = new ResourceLocation(location.m_135827_(), "sounds.json");
        try (Reader reader = Minecraft.m_91087_().m_91098_().m_215597_(sounds))
        {
            return JsonParser.parseReader(reader).getAsJsonObject().has(location.m_135815_()) ? new WeighedSoundEvents(location) : null;
        }
        catch (IOException | RuntimeException e)
        {
            return null;
        }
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
