// Stand-in for Minecraft's OverlayTexture: the packed overlay coordinates (hurt tint) as Minecraft packs them.
package net.minecraft.client.renderer.texture;

public class OverlayTexture
{
    // NO_OVERLAY
    public static final int f_118083_ = m_118093_(0, 10);

    // pack
    public static int m_118093_(int u, int v)
    {
        return u | v << 16;
    }

    // u: white flash amount 0..1 to 0..15
    public static int m_118088_(float u)
    {
        return (int) (u * 15.0F);
    }

    // v: the red hurt row or the plain one
    public static int m_118096_(boolean hurt)
    {
        return hurt ? 3 : 10;
    }
}
