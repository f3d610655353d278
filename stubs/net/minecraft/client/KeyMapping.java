// Stand-in for Minecraft's KeyMapping: a control, its key code and whether it is held down.
package net.minecraft.client;

public class KeyMapping
{
    private final String name;
    private final int keyCode;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category)
    {
        this.name = name;
        this.keyCode = keyCode;
    }

    // isDown
    public boolean m_90857_()
    {
        return this.down;
    }

    // setDown
    public void m_7249_(boolean down)
    {
        this.down = down;
    }

    // matches: the key pressed is this control's key
    public boolean m_90832_(int keysym, int scancode)
    {
        return keysym == this.keyCode;
    }

    @Override
    public String toString()
    {
        return this.name;
    }
}
