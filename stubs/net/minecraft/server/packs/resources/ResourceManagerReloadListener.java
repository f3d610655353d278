// Stand-in for Minecraft's ResourceManagerReloadListener: a reload listener that just rereads on reload.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener
{
    // onResourceManagerReload
    void m_6213_(ResourceManager manager);

    @Override
    default void reloadNow(ResourceManager manager)
    {
        this.m_6213_(manager);
    }
}
