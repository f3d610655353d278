// Stand-in for Minecraft's Frustum: the camera's view volume; with no window, every box counts as in view.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum
{
    // isVisible
    public boolean m_113029_(AABB box)
    {
        return true;
    }
}
