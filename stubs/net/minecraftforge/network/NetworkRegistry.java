// Stand-in for Forge's NetworkRegistry: creates the mod's channels (one game, so versions always match).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry
{
    /** Every channel made, in order (the launcher reports them after loading). */
    public static final List<SimpleChannel> CHANNELS = new ArrayList<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
        Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions)
    {
        String version = networkProtocolVersion.get();
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version))
        {
            throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + version);
        }
        SimpleChannel channel = new SimpleChannel(name);
        CHANNELS.add(channel);
        return channel;
    }
}
