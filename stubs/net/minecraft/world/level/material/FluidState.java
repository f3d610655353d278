// Stand-in for Minecraft's FluidState: the fluid in a block; the stand-in's world holds no fluids.
package net.minecraft.world.level.material;

public final class FluidState
{
    private final boolean empty;

    public FluidState(boolean empty)
    {
        this.empty = empty;
    }

    // isEmpty
    public boolean m_76178_()
    {
        return empty;
    }

    public boolean isEmpty() { return m_76178_(); }
}
