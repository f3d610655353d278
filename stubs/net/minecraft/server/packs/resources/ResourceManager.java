// Stand-in for Minecraft's ResourceManager: finds resources by location.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's, it cannot list resources, namespaces or packs.
 */
public interface ResourceManager
{
    // getResource
    Optional<Resource> m_213713_(ResourceLocation location);

    // openAsReader
    default BufferedReader m_215597_(ResourceLocation location) throws IOException
    {
        return this.m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString())).m_215508_();
    }
}
