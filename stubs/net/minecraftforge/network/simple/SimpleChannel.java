// Stand-in for Forge's SimpleChannel: indexed messages really encoded to a FriendlyByteBuf, decoded and handled on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import standin.Host;
import standin.Out;

public class SimpleChannel
{
    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name)
    {
        this.name = name;
    }

    /** The channel's name and its message classes' simple names by index: what the launcher reports. */
    @Override
    public String toString()
    {
        return name + ": " + byIndex.size() + " messages (" + String.join(", ", new TreeMap<>(byIndex).values().stream()
            .map(codec -> codec.type.getSimpleName()).toList()) + ")";
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
        Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer)
    {
        if (index < 0 || index > 255 || byIndex.containsKey(index))
        {
            throw new IllegalArgumentException("Bad or duplicate message index " + index + " on channel " + name);
        }
        Codec<MSG> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer);
        byType.put(messageType, codec);
        byIndex.put(index, codec);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message)
    {
        for (ServerPlayer player : target.getPlayers())
        {
            Out.println("[packet] " + message.getClass().getSimpleName() + " to client");
            // There is one client: the host's player. Messages to any other player are encoded but nobody handles them.
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null, player == Host.player);
        }
    }

    public <MSG> void sendToServer(MSG message)
    {
        if (Host.server == null || Host.player == null)
        {
            return;
        }
        Out.println("[packet] " + message.getClass().getSimpleName() + " to server");
        deliver(message, NetworkDirection.PLAY_TO_SERVER, Host.player, true);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender, boolean handle)
    {
        Codec<MSG> codec = (Codec<MSG>) byType.get(message.getClass());
        if (codec == null)
        {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        ByteBuf wire = Unpooled.buffer();
        wire.writeByte(codec.index);
        codec.encoder.accept(message, new FriendlyByteBuf(wire));

        // The message is decoded at once from the same buffer and handled inside the send call, on
        // the sender's thread. In Forge the bytes go over the player's connection, and the
        // receiving side decodes and handles them later on its network thread.
        Codec<Object> received = (Codec<Object>) byIndex.get((int) wire.readUnsignedByte());
        Object decoded = received.decoder.apply(new FriendlyByteBuf(wire));
        if (handle)
        {
            NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
            received.handler.accept(decoded, () -> context);
        }
    }

    private record Codec<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder,
        BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler)
    {
    }
}
