// Stand-in for Minecraft's MultiPlayerGameMode: the client's side of the player's game mode (no block is ever being mined here).
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode
{
    // isDestroying
    public boolean m_105296_()
    {
        return false;
    }
}
