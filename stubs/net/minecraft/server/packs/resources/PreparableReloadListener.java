// Stand-in for Minecraft's PreparableReloadListener: something that reloads with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener
{
    /** Rereads what it needs from the resources (Minecraft prepares off-thread, then applies; here both at once). */
    void reloadNow(ResourceManager manager);
}
