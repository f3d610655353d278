// Stand-in for Minecraft's MusicManager: the game's own background music (the stand-in starts none, so there is none to stop).
package net.minecraft.client.sounds;

public class MusicManager
{
    // stopPlaying
    public void m_120186_()
    {
    }
}
