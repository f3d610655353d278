// Stand-in for Minecraft's launcher: loads the mod as Forge does and reads one line at a time from standard input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher
{
    private static final String PLAYER_NAME = "Dev";
    private static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
    private static final double ENTITIES_RANGE = 64.0;

    private final Minecraft minecraft;
    private boolean running = true;

    /** Loads the mod (once per JVM: its registries are static), then a fresh game state at the title screen. */
    public Launcher()
    {
        for (String report : ModLoader.load())
        {
            Out.println(report);
        }
        Host.server = null;
        Host.player = null;
        Host.SERVER_TASKS.clear();
        Host.CLIENT_TASKS.clear();
        this.minecraft = new Minecraft(Host.runDir.toFile());
        openTitleScreen();
    }

    /** The title screen opens (later rounds: the mod's ScreenEvent.Opening handlers run through Minecraft#setScreen). */
    private void openTitleScreen()
    {
        minecraft.m_91152_(new TitleScreen());
    }

    public static void main(String[] args) throws IOException
    {
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("--run") && i + 1 < args.length)
            {
                Host.runDir = Paths.get(args[++i]);
            }
        }
        Launcher launcher = new Launcher();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (launcher.running && (line = in.readLine()) != null)
        {
            launcher.line(line);
        }
        if (launcher.running)
        {
            launcher.line("quit");
        }
    }

    public boolean isRunning()
    {
        return running;
    }

    /** One input line, as a player does it; the sides' queued work runs after it. */
    public void line(String input)
    {
        String line = input.strip();
        if (line.isEmpty() || !running)
        {
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        if (line.startsWith("/"))
        {
            command(line);
        }
        else
        {
            try
            {
                dispatch(words, rest, line);
            }
            catch (NumberFormatException e)
            {
                Out.println("[error] not a number in: " + line);
            }
        }
        runTasks();
    }

    private void dispatch(String[] words, String rest, String line)
    {
        switch (words[0])
        {
            case "play" -> play(rest.isEmpty() ? "New World" : rest);
            case "say" -> say(rest);
            case "tick" -> tick(words.length > 1 ? parseInt(words[1]) : 1);
            case "time" -> time(words);
            case "tp" -> teleport(words);
            case "place" -> place(words);
            case "break" -> breakBlock(words);
            case "give" -> give(words);
            case "entities" -> entities();
            case "leave" -> leave();
            case "quit" -> quit();
            default -> Out.println("[error] unknown line: " + line);
        }
    }

    private void runTasks()
    {
        Host.runTasks(Host.SERVER_TASKS);
        Host.runTasks(Host.CLIENT_TASKS);
    }

    private boolean inWorld()
    {
        if (Host.server == null || Host.player == null)
        {
            Out.println("[error] no world is open (use: play [world name])");
            return false;
        }
        return true;
    }

    private void play(String worldName)
    {
        if (Host.server != null)
        {
            Out.println("[error] a world is already open (use: leave)");
            return;
        }
        openWorld(worldName, null, null);
    }

    /**
     * Singleplayer: creates or opens run/saves/<folderName> (name, game mode and difficulty from the settings, seed from the
     * options, when given) and the player joins it at the spawn on the grass.
     */
    public static void openWorld(String folderName, @Nullable LevelSettings settings, @Nullable WorldOptions options)
    {
        MinecraftServer server = new MinecraftServer(folderName, settings, options);
        Host.server = server;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(PLAYER_UUID, PLAYER_NAME));
        player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
        if (settings != null)
        {
            player.m_143403_(settings.gameType());
        }
        Host.player = player;
        server.m_6846_().placeNewPlayer(player);
        Minecraft.m_91087_().joinWorld(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void command(String line)
    {
        if (inWorld())
        {
            ServerPlayer player = Host.player;
            Host.server.getCommands().performPrefixedCommand(new CommandSourceStack(player, player.m_284548_(), 4), line);
        }
    }

    private void say(String text)
    {
        if (!inWorld())
        {
            return;
        }
        ServerPlayer player = Host.player;
        ServerChatEvent event = new ServerChatEvent(player, text, Component.m_237113_(text));
        if (!MinecraftForge.EVENT_BUS.post(event))
        {
            Out.println("[chat] <" + player.getName().getString() + "> " + event.getMessage().getString());
        }
    }

    /** n game ticks: the server's (with its tick events), its queued work, then the client's between ClientTickEvents. */
    private void tick(int count)
    {
        for (int i = 0; i < count; i++)
        {
            if (Host.server != null)
            {
                Host.server.tick();
                Host.runTasks(Host.SERVER_TASKS);
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            minecraft.m_91398_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            Host.runTasks(Host.CLIENT_TASKS);
        }
    }

    private void time(String[] words)
    {
        if (words.length != 2)
        {
            Out.println("[error] usage: time <ticks>");
            return;
        }
        if (inWorld())
        {
            long time = Long.parseLong(words[1]);
            for (ServerLevel level : Host.server.m_129785_())
            {
                level.m_8615_(time);
            }
        }
    }

    private void teleport(String[] words)
    {
        if (words.length != 4 && words.length != 6)
        {
            Out.println("[error] usage: tp <x> <y> <z> [yaw pitch]");
            return;
        }
        if (inWorld())
        {
            ServerPlayer player = Host.player;
            float yaw = words.length == 6 ? Float.parseFloat(words[4]) : player.m_146908_();
            float pitch = words.length == 6 ? Float.parseFloat(words[5]) : player.m_146909_();
            player.m_7678_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), yaw, pitch);
            player.m_5616_(yaw);
        }
    }

    /** A block placed by the player: set, then EntityPlaceEvent; a cancelled placement is undone, as Forge does. */
    private void place(String[] words)
    {
        if (words.length != 5)
        {
            Out.println("[error] usage: place <block id> <x> <y> <z>");
            return;
        }
        if (!inWorld())
        {
            return;
        }
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(words[1]));
        if (block == null)
        {
            Out.println("[error] unknown block: " + words[1]);
            return;
        }
        ServerLevel level = Host.player.m_284548_();
        BlockPos pos = blockPos(words, 2);
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        level.m_7731_(pos, block.m_49966_(), 3);
        BlockState against = level.m_8055_(pos.m_7495_());
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, Host.player)))
        {
            snapshot.restore();
        }
    }

    /** A block broken by the player: BreakEvent, then (unless cancelled) playerWillDestroy, removal and destroy. */
    private void breakBlock(String[] words)
    {
        if (words.length != 4)
        {
            Out.println("[error] usage: break <x> <y> <z>");
            return;
        }
        if (!inWorld())
        {
            return;
        }
        ServerPlayer player = Host.player;
        ServerLevel level = player.m_284548_();
        BlockPos pos = blockPos(words, 1);
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)))
        {
            return;
        }
        state.m_60734_().m_5707_(level, pos, state, player);
        if (level.m_7471_(pos, false))
        {
            state.m_60734_().m_6786_(level, pos, state);
        }
    }

    private void give(String[] words)
    {
        if (words.length != 2 && words.length != 3)
        {
            Out.println("[error] usage: give <item id> [count]");
            return;
        }
        if (!inWorld())
        {
            return;
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(words[1]));
        if (item == null)
        {
            Out.println("[error] unknown item: " + words[1]);
            return;
        }
        Host.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, words.length == 3 ? parseInt(words[2]) : 1));
    }

    /** Entities near the player: id, type, position, then tags, custom name and the mod's persistent data when set. */
    private void entities()
    {
        if (!inWorld())
        {
            return;
        }
        ServerPlayer player = Host.player;
        List<Entity> near = new ArrayList<>();
        for (Entity entity : player.m_284548_().m_8583_())
        {
            if (entity != player && entity.m_20280_(player) <= ENTITIES_RANGE * ENTITIES_RANGE)
            {
                near.add(entity);
            }
        }
        for (Entity entity : near)
        {
            StringBuilder text = new StringBuilder("#" + entity.m_19879_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())
                + String.format(Locale.ROOT, " %.1f %.1f %.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
            if (!entity.getTags().isEmpty())
            {
                text.append(" tags=").append(entity.getTags());
            }
            if (entity.hasCustomName())
            {
                text.append(" name=").append(entity.getCustomName().getString());
            }
            CompoundTag data = entity.getPersistentData();
            if (!data.m_128456_())
            {
                text.append(" data=").append(data);
            }
            Out.println(text.toString());
        }
        if (near.isEmpty())
        {
            Out.println("no entities within " + (int) ENTITIES_RANGE + " blocks");
        }
    }

    /** Back to the title screen: the server halts (PlayerLoggedOutEvent, save, ServerStoppedEvent: MinecraftServer#m_7570_). */
    private void leave()
    {
        if (Host.server == null)
        {
            Out.println("[error] no world is open");
            return;
        }
        stopServer();
        minecraft.m_91320_(new TitleScreen());
    }

    private void stopServer()
    {
        Host.server.m_7570_(false);
        Host.server = null;
        Host.player = null;
        Host.SERVER_TASKS.clear();
    }

    private void quit()
    {
        if (Host.server != null)
        {
            stopServer();
        }
        running = false;
    }

    private static BlockPos blockPos(String[] words, int from)
    {
        return new BlockPos(parseInt(words[from]), parseInt(words[from + 1]), parseInt(words[from + 2]));
    }

    private static int parseInt(String word)
    {
        return Integer.parseInt(word);
    }
}
