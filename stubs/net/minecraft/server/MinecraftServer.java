// Stand-in for Minecraft's MinecraftServer: the integrated server of one world (run/saves/<id>): levels, players, ticks, saving.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.LogicalSide;
import standin.Host;

public class MinecraftServer implements Executor
{
    private static final int AUTOSAVE_INTERVAL = 6000;

    private final Path worldDir;
    private final PrimaryLevelData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final LootDataManager lootData = new LootDataManager();
    private int tickCount;
    private boolean running = true;

    /**
     * Opens run/saves/<levelId>: its level.dat when there is one, else a new world made from the settings and options
     * (either may be null: the level id is the name, the seed comes from the id, the difficulty is normal).
     */
    public MinecraftServer(String levelId, @Nullable LevelSettings settings, @Nullable WorldOptions options)
    {
        this.worldDir = Host.runDir.resolve("saves").resolve(levelId);
        File levelDat = worldDir.resolve("level.dat").toFile();
        if (levelDat.exists())
        {
            try
            {
                this.worldData = PrimaryLevelData.parse(NbtIo.m_128937_(levelDat).m_128469_("Data"));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        else
        {
            this.worldData = new PrimaryLevelData(settings != null ? settings.levelName() : levelId,
                options != null ? options.seed() : levelId.hashCode(), settings != null ? settings.difficulty() : Difficulty.NORMAL);
        }
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, worldData, worldDir.resolve("data").toFile()));
    }

    // overworld
    public ServerLevel m_129783_()
    {
        return levels.get(Level.f_46428_);
    }

    // getAllLevels
    public Iterable<ServerLevel> m_129785_()
    {
        return levels.values();
    }

    // getPlayerList
    public PlayerList m_6846_()
    {
        return playerList;
    }

    // getWorldData
    public WorldData m_129910_()
    {
        return worldData;
    }

    // getWorldPath: a path inside the world's save folder
    public Path m_129843_(LevelResource resource)
    {
        return worldDir.resolve(resource.m_78187_());
    }

    // getAdvancements
    public ServerAdvancementManager m_129889_()
    {
        return advancements;
    }

    // getLootData: the loot tables loaded as the server started
    public LootDataManager m_278653_()
    {
        return lootData;
    }

    /** The commands of this server (its dispatcher is what RegisterCommandsEvent fills and `/` lines run through). */
    public Commands getCommands()
    {
        return commands;
    }

    // getTickCount
    public int m_129921_()
    {
        return tickCount;
    }

    /** Work for the server thread: run by the launcher after each tick and each input line. */
    @Override
    public void execute(Runnable task)
    {
        Host.SERVER_TASKS.add(task);
    }

    /**
     * One server tick, with Forge's tick events around it and around each level's tick; then each player ticks between its
     * PlayerTickEvents (after the levels, as players tick through their connection); autosaves every 6000 ticks.
     */
    public void tick()
    {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
        tickCount++;
        for (ServerLevel level : levels.values())
        {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, () -> true));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, () -> true));
        }
        for (ServerPlayer player : List.copyOf(playerList.m_11314_()))
        {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            ServerLevel.tickEntity(player);
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            player.m_284548_().removeDiscarded();
        }
        if (tickCount % AUTOSAVE_INTERVAL == 0)
        {
            this.save();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
    }

    /** Writes level.dat (name, seed, difficulty, times) and every level's dirty saved data. */
    public void save()
    {
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", worldData.createTag());
        try
        {
            worldDir.toFile().mkdirs();
            NbtIo.m_128944_(root, worldDir.resolve("level.dat").toFile());
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        for (ServerLevel level : levels.values())
        {
            level.m_8895_().m_78151_();
        }
    }

    /**
     * halt: the server stops, as Minecraft's stopServer: ServerStoppingEvent, each player leaves (PlayerLoggedOutEvent),
     * the world is saved, ServerStoppedEvent, and it is no longer the host's server.
     */
    public void m_7570_(boolean waitForShutdown)
    {
        if (!running)
        {
            return;
        }
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : List.copyOf(playerList.m_11314_()))
        {
            playerList.remove(player);
        }
        this.save();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (Host.server == this)
        {
            Host.server = null;
        }
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, Later)
    public ServerLevel overworld() { return m_129783_(); }
    public PlayerList getPlayerList() { return m_6846_(); }
    /** getLevel: null for a dimension the server does not have. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
}
