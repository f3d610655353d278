// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList
{
    private final List<ServerPlayer> players = new ArrayList<>();

    /** A player joins: gets its connection, is listed, and is put into the level it was made in. */
    public void placeNewPlayer(ServerPlayer player)
    {
        new ServerGamePacketListenerImpl(player.f_8924_, player);
        players.add(player);
        player.m_284548_().m_8834_(player);
    }

    /** A player leaves: PlayerLoggedOutEvent (as Forge fires it here), then unlisted and taken out of its level. */
    public void remove(ServerPlayer player)
    {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.m_284548_().m_143261_(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    // getPlayer(uuid)
    @Nullable
    public ServerPlayer m_11259_(UUID uuid)
    {
        for (ServerPlayer player : players)
        {
            if (player.m_20148_().equals(uuid))
            {
                return player;
            }
        }
        return null;
    }

    // getPlayers
    public List<ServerPlayer> m_11314_()
    {
        return players;
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents)
    public ServerPlayer getPlayer(UUID uuid) { return m_11259_(uuid); }
    public List<ServerPlayer> getPlayers() { return m_11314_(); }
}
