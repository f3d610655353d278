// Stand-in for Forge's PacketDistributor: picks the players a clientbound message goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import standin.Host;

public class PacketDistributor<T>
{
    /** Entities are tracked by players within the server's view distance (10 chunks). */
    private static final double TRACKING_DISTANCE = 160.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(
        dimension -> players().stream().filter(p -> p.m_284548_().m_46472_().equals(dimension)).toList());
    /**
     * Tracking here is a fixed test: same level and within 160 blocks on x and z, with y ignored.
     * Forge instead asks the server's chunk map, whose range depends on the entity type.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(
        entity -> players().stream().filter(p -> p != entity && tracks(p, entity)).toList());
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
        entity -> players().stream().filter(p -> p == entity || tracks(p, entity)).toList());

    private final Function<T, List<ServerPlayer>> targets;

    public PacketDistributor(Function<T, List<ServerPlayer>> targets)
    {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input)
    {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    private static List<ServerPlayer> players()
    {
        return Host.server == null ? List.of() : Host.server.m_6846_().m_11314_();
    }

    private static boolean tracks(ServerPlayer player, Entity entity)
    {
        double dx = player.m_20185_() - entity.m_20185_();
        double dz = player.m_20189_() - entity.m_20189_();
        return player.m_284548_() == entity.m_9236_() && Math.max(Math.abs(dx), Math.abs(dz)) <= TRACKING_DISTANCE;
    }

    public static final class PacketTarget
    {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players)
        {
            this.players = players;
        }

        /** The players the message goes to, worked out when it is sent. */
        public List<ServerPlayer> getPlayers()
        {
            return players.get();
        }
    }
}
