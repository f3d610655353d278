// Stand-in for Minecraft's Util: only what the ghostpig mod calls.
package net.minecraft;

public class Util
{
    // getMillis: the game's clock in milliseconds; in the stand-in one frame is drawn per tick, 50 ms apart
    public static long m_137550_()
    {
        return standin.Host.millis;
    }
}
