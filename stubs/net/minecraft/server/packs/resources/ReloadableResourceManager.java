// Stand-in for Minecraft's ReloadableResourceManager: the client's resources (assets/<namespace>/<path> on the classpath, as in the mod's jar) and their reload listeners.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager
{
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location)
    {
        URL url = ReloadableResourceManager.class.getClassLoader()
            .getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }

    // registerReloadListener
    public void m_7217_(PreparableReloadListener listener)
    {
        this.listeners.add(listener);
    }

    /** Every listener rereads, in registration order (a resource reload). */
    public void reload()
    {
        for (PreparableReloadListener listener : this.listeners)
        {
            listener.reloadNow(this);
        }
    }
}
