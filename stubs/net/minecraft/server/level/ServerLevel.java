// Stand-in for Minecraft's ServerLevel: the server's world; ticks its entities and block entities, adds and drops entities.
package net.minecraft.server.level;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraftforge.registries.ForgeRegistries;
import standin.Out;

public class ServerLevel extends Level implements ServerLevelAccessor
{
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, PrimaryLevelData levelData, File dataFolder)
    {
        super(dimension, levelData);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer m_7654_()
    {
        return server;
    }

    // getDataStorage
    public DimensionDataStorage m_8895_()
    {
        return dataStorage;
    }

    // setDayTime
    public void m_8615_(long time)
    {
        levelData.setDayTime(time);
    }

    // setWeatherParameters (as /weather does): rain or clear; the durations are not kept
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering)
    {
        this.raining = raining;
    }

    @Override
    public List<ServerPlayer> m_6907_()
    {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values())
        {
            if (entity instanceof ServerPlayer player && !player.m_213877_())
            {
                players.add(player);
            }
        }
        return players;
    }

    // getEntity(uuid)
    @Nullable
    public Entity m_8791_(UUID uuid)
    {
        for (Entity entity : entities.values())
        {
            if (!entity.m_213877_() && entity.m_20148_().equals(uuid))
            {
                return entity;
            }
        }
        return null;
    }

    // getAllEntities
    public Iterable<Entity> m_8583_()
    {
        List<Entity> all = new ArrayList<>();
        for (Entity entity : entities.values())
        {
            if (!entity.m_213877_())
            {
                all.add(entity);
            }
        }
        return all;
    }

    // addFreshEntity: refused for a removed entity or one already here (same id or uuid)
    @Override
    public boolean m_7967_(Entity entity)
    {
        if (entity.m_213877_() || entities.containsKey(entity.m_19879_()) || this.m_8791_(entity.m_20148_()) != null)
        {
            return false;
        }
        entities.put(entity.m_19879_(), entity);
        Out.println("[entity+] #" + entity.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) + " at "
            + at(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
        return true;
    }

    // addNewPlayer: a player joining the level
    public void m_8834_(ServerPlayer player)
    {
        this.m_7967_(player);
    }

    // removePlayerImmediately
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason)
    {
        player.m_142687_(reason);
        this.removeDiscarded();
    }

    // sendParticles: accepted (nothing is drawn); returns how many players they were sent to
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed)
    {
        return this.m_6907_().size();
    }

    // sendParticles(player, ...): to one player only; accepted, nothing is drawn
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed)
    {
        return true;
    }

    /**
     * One game tick: time moves on, every entity but the players ticks in the order added, block entity tickers run,
     * removed entities go. Players tick after the levels (MinecraftServer.tick), as through their connection in Minecraft.
     * When every player has slept long enough (100 ticks), the night passes to the next morning and they wake first.
     */
    public void tick()
    {
        List<ServerPlayer> players = this.m_6907_();
        if (!players.isEmpty() && players.stream().allMatch(p -> p.m_5803_() && p.m_36318_() >= 100))
        {
            long morning = levelData.getDayTime() + 24000L;
            this.m_8615_(morning - morning % 24000L);
            players.forEach(p -> p.m_6145_(false, false));
        }
        levelData.setGameTime(levelData.getGameTime() + 1);
        levelData.setDayTime(levelData.getDayTime() + 1);
        for (Entity entity : new ArrayList<>(entities.values()))
        {
            if (!entity.m_213877_() && !(entity instanceof ServerPlayer))
            {
                tickEntity(entity);
            }
        }
        this.tickRandomBlocks(this);
        this.tickBlockEntities();
        this.removeDiscarded();
    }

    /** An entity's tick (Entity#m_8119_ counts its age and keeps its old position itself). */
    public static void tickEntity(Entity entity)
    {
        entity.m_8119_();
    }

    /** Drops the entities that were removed (killed, discarded, left), printing each. */
    public void removeDiscarded()
    {
        for (Iterator<Entity> it = entities.values().iterator(); it.hasNext();)
        {
            Entity entity = it.next();
            if (entity.m_213877_())
            {
                it.remove();
                Out.println("[entity-] #" + entity.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
            }
        }
    }

    // getChunkSource
    public ServerChunkCache m_7726_()
    {
        return new ServerChunkCache(this);
    }
    public List<ServerPlayer> players() { return m_6907_(); }
    public Entity getEntity(UUID uuid) { return m_8791_(uuid); }
}
