// Stand-in for Minecraft's PostPass: one pass of a post chain, running one shader program.
package net.minecraft.client.renderer;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public class PostPass
{
    private final EffectInstance effect;

    public PostPass(ResourceManager resourceManager, String programName) throws IOException
    {
        this.effect = new EffectInstance(resourceManager, programName);
    }

    // getEffect
    public EffectInstance m_110074_()
    {
        return this.effect;
    }
}
