// Stand-in for Minecraft's MouseHandler: whether the game holds the mouse (in play) or frees it (a screen is open).
package net.minecraft.client;

public class MouseHandler
{
    private boolean mouseGrabbed;

    public void m_91601_()
    {
        this.mouseGrabbed = true;
    }

    public void m_91602_()
    {
        this.mouseGrabbed = false;
    }
}
