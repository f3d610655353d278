// Stand-in for Minecraft's Resource: one resource file, opened when asked.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource
{
    private final URL url;

    /**
     * Built from a URL here; Minecraft builds it from a pack.
     */
    public Resource(URL url)
    {
        this.url = url;
    }

    // open
    public InputStream m_215507_() throws IOException
    {
        return this.url.openStream();
    }

    // openAsReader
    public BufferedReader m_215508_() throws IOException
    {
        return new BufferedReader(new InputStreamReader(this.m_215507_(), StandardCharsets.UTF_8));
    }
}
