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
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.gui.ModListScreen;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

public final class Launcher
{
    private static final String PLAYER_NAME = "Dev";
    private static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
    private static final double ENTITIES_RANGE = 64.0;
    private static final double REACH = 6.0;
    /** Blocks a tick, walking and sprinting. */
    private static final double WALK_STEP = 0.215;
    private static final double SPRINT_STEP = 0.28;

    private final Minecraft minecraft;
    private final ClientLines client;
    private boolean running = true;

    /** Loads the mod (once per JVM: its registries are static), then a fresh game state at the title screen. */
    public Launcher()
    {
        for (String report : ModLoader.load())
        {
            Out.println(report);
        }
        ModConfig.loadAll();
        Host.server = null;
        Host.player = null;
        Host.SERVER_TASKS.clear();
        Host.CLIENT_TASKS.clear();
        this.minecraft = new Minecraft(Host.runDir.toFile());
        this.client = new ClientLines(this.minecraft);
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
        if (!minecraft.isRunning() && running)
        {
            quit();
        }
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
            case "walk" -> walk(words);
            case "place" -> place(words);
            case "break" -> breakBlock(words);
            case "give" -> give(words);
            case "use" -> use();
            case "release" -> release();
            case "useon" -> useOn(words);
            case "attack" -> attack(words);
            case "drop" -> drop();
            case "sleep" -> sleep();
            case "respawn" -> respawn();
            case "entities" -> entities();
            case "screen" -> client.screen();
            case "click" -> client.click(rest);
            case "key" -> client.key(rest);
            case "type" -> client.type(rest);
            case "scroll" -> client.scroll(words.length > 1 ? Double.parseDouble(words[1]) : 1.0);
            case "esc" -> client.key("escape");
            case "hud" -> client.hud();
            case "config" -> config();
            case "gametest" -> GameTestServer.runAll();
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
        moveToSpawn(player);
        if (settings != null)
        {
            player.m_143403_(settings.gameType());
        }
        Host.player = player;
        server.m_6846_().placeNewPlayer(player);
        Minecraft.m_91087_().joinWorld(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The world's spawn: on the grass at the origin. */
    private static void moveToSpawn(ServerPlayer player)
    {
        player.m_7678_(0.5, 64.0, 0.5, 0.0F, 0.0F);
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
        for (int i = 0; i < count && minecraft.isRunning(); i++)
        {
            Host.millis += 50;
            if (Host.server != null)
            {
                Host.server.tick();
                Host.runTasks(Host.SERVER_TASKS);
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            minecraft.m_91398_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            Host.runTasks(Host.CLIENT_TASKS);
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1.0F));
            minecraft.f_91063_.m_109093_(1.0F, System.nanoTime(), true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 1.0F));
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

    /**
     * The player walks forward (the way it looks) on the ground, a step each tick: walking 4.3 blocks a second, sprinting
     * (Ctrl) 5.6. A block in the way stops it.
     */
    private void walk(String[] words)
    {
        if (words.length != 2)
        {
            Out.println("[error] usage: walk <blocks>");
            return;
        }
        if (!alive())
        {
            return;
        }
        ServerPlayer player = Host.player;
        Vec3 facing = Vec3.m_82498_(0.0F, player.m_146908_());
        for (double left = Double.parseDouble(words[1]); left > 1.0E-6D && minecraft.isRunning(); )
        {
            double step = Math.min(left, player.m_20142_() ? SPRINT_STEP : WALK_STEP);
            left -= step;
            player.m_20334_(facing.f_82479_ * step, player.m_20184_().f_82480_, facing.f_82481_ * step);
            tick(1);
            if (player.f_19862_)
            {
                Out.println(String.format(Locale.ROOT, "[walk] a block stops the player at %.1f %.1f %.1f", player.m_20185_(), player.m_20186_(), player.m_20189_()));
                break;
            }
        }
        player.m_20334_(0.0D, player.m_20184_().f_82480_, 0.0D);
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
        // As a player's placing does: the block's state for the placing (facing the player), only where it can stay.
        BlockState placed = block.m_5573_(new BlockPlaceContext(Host.player, InteractionHand.MAIN_HAND,
            new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
        if (placed == null || !placed.m_60710_(level, pos))
        {
            return;
        }
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        level.m_7731_(pos, placed, 3);
        block.m_6402_(level, pos, placed, Host.player, ItemStack.f_41583_);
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

    /** Whether the host's player is in a world and alive (a dead player has only the respawn button). */
    private boolean alive()
    {
        if (!inWorld())
        {
            return false;
        }
        if (Host.player.m_21224_())
        {
            Out.println("[error] you died (use: respawn)");
            return false;
        }
        return true;
    }

    /** Right-click in the air: each hand in turn, main hand first, until one acts (Minecraft#startUseItem). */
    private void use()
    {
        if (!alive() || Host.player.m_6117_())
        {
            return;
        }
        minecraft.f_91066_.f_92095_.m_7249_(true);
        minecraft.f_91074_.copyFromServerPlayer();
        for (InteractionHand hand : InteractionHand.values())
        {
            // The client acts first and tells the server, which then uses the item on its side.
            if (client.useCancelled(hand) || client.use(hand).m_19077_() | useItem(Host.player, hand).m_19077_())
            {
                return;
            }
        }
    }

    /** The use key let go: the item in use is released (Item#releaseUsing with the ticks it had left). */
    private void release()
    {
        minecraft.f_91066_.f_92095_.m_7249_(false);
        if (alive() && Host.player.m_6117_())
        {
            minecraft.f_91074_.releaseUsingItem();
            Host.player.releaseUsingItem();
        }
    }

    /** Right-click on a block: per hand, the block's use, then the item's useOn; if neither acted, the item's use. */
    private void useOn(String[] words)
    {
        if (words.length != 4)
        {
            Out.println("[error] usage: useon <x> <y> <z>");
            return;
        }
        if (!alive() || Host.player.m_6117_())
        {
            return;
        }
        ServerPlayer player = Host.player;
        BlockPos pos = blockPos(words, 1);
        Vec3 center = Vec3.m_82512_(pos);
        if (!inReach(player, center))
        {
            Out.println("[error] out of reach: " + words[1] + " " + words[2] + " " + words[3]);
            return;
        }
        Direction face = Direction.UP;
        double facing = Double.NEGATIVE_INFINITY;
        Vec3 toEye = player.m_146892_().m_82546_(center);
        for (Direction direction : Direction.values())
        {
            // The face turned most toward the eye, of those not against a full block (the look meets an open face first).
            BlockPos next = pos.m_121945_(direction);
            if (dot(direction, toEye) > facing && !player.m_284548_().m_8055_(next).m_60804_(player.m_284548_(), next))
            {
                face = direction;
                facing = dot(direction, toEye);
            }
        }
        BlockHitResult hit = new BlockHitResult(center.m_82520_(face.m_122429_() * 0.5D, face.m_122430_() * 0.5D, face.m_122431_() * 0.5D), face, pos, false);
        for (InteractionHand hand : InteractionHand.values())
        {
            InteractionResult result = useItemOn(player, hand, hit);
            if (result.m_19077_() || result == InteractionResult.FAIL || useItem(player, hand).m_19077_())
            {
                return;
            }
        }
    }

    private static double dot(Direction direction, Vec3 v)
    {
        return direction.m_122429_() * v.f_82479_ + direction.m_122430_() * v.f_82480_ + direction.m_122431_() * v.f_82481_;
    }

    /** ServerPlayerGameMode#useItem: the item's use (not for spectators, not on cooldown); the stack it hands back goes into the hand. */
    private static InteractionResult useItem(ServerPlayer player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_() || player.m_5833_() || player.m_36335_().m_41519_(stack.m_41720_()))
        {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_284548_(), player, hand);
        if (result.m_19095_() != stack)
        {
            player.setItemInHand(hand, result.m_19095_());
        }
        return result.m_19089_();
    }

    /** ServerPlayerGameMode#useItemOn: RightClickBlock (cancelled: nothing), the block's use, then the item's useOn. */
    private static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit)
    {
        ServerLevel level = player.m_284548_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit)) || player.m_5833_())
        {
            return InteractionResult.PASS;
        }
        InteractionResult result = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
        ItemStack stack = player.m_21120_(hand);
        if (result.m_19077_() || stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_()))
        {
            return result;
        }
        return stack.m_41661_(new UseOnContext(player, hand, hit));
    }

    /** Hitting an entity in reach: the attack key (InteractionKeyMappingTriggered, cancelled: nothing), AttackEntityEvent (cancelled: no hit), then the player's attack hurts it. */
    private void attack(String[] words)
    {
        if (words.length != 2)
        {
            Out.println("[error] usage: attack <entity id>");
            return;
        }
        if (!alive())
        {
            return;
        }
        ServerPlayer player = Host.player;
        Entity target = player.m_284548_().m_6815_(parseInt(words[1]));
        if (client.attackCancelled())
        {
            return;
        }
        if (target == null || target == player || !target.m_6087_())
        {
            Out.println("[error] no entity to hit: #" + words[1]);
        }
        else if (!inReach(player, target.m_20182_()))
        {
            Out.println("[error] out of reach: #" + words[1]);
        }
        else if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target)))
        {
            player.attack(target);
        }
    }

    /** The server's interaction range: 6 blocks from the eyes. */
    private static boolean inReach(ServerPlayer player, Vec3 point)
    {
        return player.m_146892_().m_82557_(point) < REACH * REACH;
    }

    /** The drop key: one item of the main hand is tossed (ItemTossEvent; an item that refuses to be dropped stays). */
    private void drop()
    {
        if (alive())
        {
            Host.player.drop(false);
        }
    }

    /**
     * Sleeping through to morning: by night only, the player lies down where it stands (as in a bed there) and ticks
     * pass while it sleeps; once it has slept 100 ticks the level skips to the morning and wakes it (PlayerWakeUpEvent).
     */
    private void sleep()
    {
        if (!alive())
        {
            return;
        }
        ServerPlayer player = Host.player;
        if (player.m_9236_().m_46461_())
        {
            player.m_5661_(Component.m_237113_("You can sleep only at night or during thunderstorms"), true);
            return;
        }
        player.m_5802_(player.m_20183_());
        for (int i = 0; i < 24000 && player.m_5803_() && player.m_6084_() && minecraft.isRunning(); i++)
        {
            tick(1);
        }
    }

    private void respawn()
    {
        if (inWorld())
        {
            if (Host.player.m_21224_())
            {
                respawn(Host.player);
            }
            else
            {
                Out.println("[error] the player is alive");
            }
        }
    }

    /**
     * The respawn button after a death (PlayerList#respawn): the dead player leaves its level; a new player for the same
     * profile takes what the game keeps from it (ServerPlayer#restoreFrom, PlayerEvent.Clone) and its tags, joins at the
     * spawn, then PlayerRespawnEvent; the client follows the new player.
     */
    public static ServerPlayer respawn(ServerPlayer dead)
    {
        MinecraftServer server = dead.f_8924_;
        ServerLevel level = dead.m_284548_();
        server.m_6846_().m_11314_().remove(dead);
        level.m_143261_(dead, Entity.RemovalReason.DISCARDED);
        ServerPlayer player = new ServerPlayer(server, level, dead.m_36316_());
        player.restoreFrom(dead);
        dead.getTags().forEach(player::addTag);
        moveToSpawn(player);
        server.m_6846_().placeNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        Host.player = player;
        Minecraft.m_91087_().joinWorld(player);
        return player;
    }

    /** Entities near the player (the player too when drawn, as in a third-person view): id, type, position, then tags, custom name and the mod's persistent data when set. */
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
            if ((entity != player || minecraft.m_91290_().rendered(entity)) && entity.m_20280_(player) <= ENTITIES_RANGE * ENTITIES_RANGE)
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
            if (entity.m_8077_())
            {
                text.append(" name=").append(entity.m_7770_().getString());
            }
            CompoundTag data = entity.getPersistentData();
            if (!data.m_128456_())
            {
                text.append(" data=").append(data);
            }
            Out.println(text.append(client.rendering(entity)).toString());
        }
        if (near.isEmpty())
        {
            Out.println("no entities within " + (int) ENTITIES_RANGE + " blocks");
        }
        client.blockEntities(ENTITIES_RANGE);
    }

    /** Forge's mods list (over the open screen), then this mod's Config button. */
    private void config()
    {
        ModListScreen mods = new ModListScreen(minecraft.f_91080_);
        minecraft.m_91152_(mods);
        if (minecraft.f_91080_ == mods)
        {
            mods.openConfig();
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

    /** Closing the game: from a world, the client logs out first (ClientPlayerNetworkEvent.LoggingOut). */
    private void quit()
    {
        if (minecraft.f_91074_ != null)
        {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.f_91072_, minecraft.f_91074_));
        }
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
