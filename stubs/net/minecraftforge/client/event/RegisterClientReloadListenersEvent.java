// Stand-in for Forge's RegisterClientReloadListenersEvent: mods add listeners to the client's resource reloads.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event
{
    private final ReloadableResourceManager resourceManager;

    public RegisterClientReloadListenersEvent(ReloadableResourceManager resourceManager)
    {
        this.resourceManager = resourceManager;
    }

    public void registerReloadListener(PreparableReloadListener reloadListener)
    {
        this.resourceManager.m_7217_(reloadListener);
    }
}
