// Stand-in for Minecraft's client (the Minecraft singleton): player, level, screen, sounds, window; nothing renders.
package net.minecraft.client;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import standin.Host;
import standin.Out;

/**
 * Unlike Minecraft, which is built from a GameConfig and runs its own loop, this stub takes only
 * the game folder and is driven by the launcher's calls to tick, execute and isRunning.
 */
public class Minecraft implements Executor
{
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    private final Window window = new Window(854, 480);
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private Entity cameraEntity;
    private boolean running = true;
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager();
    private final MusicManager musicManager = new MusicManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ClientPacketListener connection = new ClientPacketListener();
    // gameRenderer, levelRenderer, gui
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final LevelRenderer f_91060_ = new LevelRenderer(this);
    public final ForgeGui f_91065_ = new ForgeGui(this);
    // particleEngine, gameMode (while in a world), crosshairPickEntity (nothing is picked here)
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public MultiPlayerGameMode f_91072_;
    public Entity f_91076_;

    /** The client of a game whose folder is gameDirectory; it becomes the instance, as in Minecraft. */
    public Minecraft(File gameDirectory)
    {
        this.f_91069_ = gameDirectory;
        instance = this;
        this.resourceManager.m_7217_(this.f_91061_);
        this.entityRenderDispatcher.createRenderers(new EntityRendererProvider.Context());
        this.blockEntityRenderDispatcher.createRenderers(new BlockEntityRendererProvider.Context());
        // As the game starts: mods give the particle engine its providers and add their reload listeners, then the resources load.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterParticleProvidersEvent(this.f_91061_));
        modBus.post(new RegisterClientReloadListenersEvent(this.resourceManager));
        this.m_91391_();
    }

    public static Minecraft m_91087_()
    {
        // Unlike Minecraft, whose getInstance only returns the saved client, this creates one on
        // first use, in the host's run folder.
        if (instance == null)
        {
            new Minecraft(Host.runDir.toFile());
        }
        return instance;
    }

    /** Work for the client's thread: run by the launcher after the current tick or input line. */
    @Override
    public void execute(Runnable task)
    {
        // Tasks are always queued here, even when called from the client's own thread, where
        // Minecraft can run them at once.
        Host.CLIENT_TASKS.add(task);
    }

    // stop: the game closes after this frame
    public void m_91395_()
    {
        this.running = false;
    }

    public boolean isRunning()
    {
        return this.running;
    }

    // getResourceManager
    public ReloadableResourceManager m_91098_()
    {
        return this.resourceManager;
    }

    // reloadResourcePacks: every reload listener rereads the resources (at once here)
    public CompletableFuture<Void> m_91391_()
    {
        this.resourceManager.reload();
        return CompletableFuture.completedFuture(null);
    }

    // setCameraEntity
    public void m_91118_(Entity entity)
    {
        this.cameraEntity = entity;
    }

    // isDemo
    public boolean m_91402_()
    {
        // Fixed to false; Minecraft reports whether the game runs in demo mode.
        return false;
    }

    // isPaused: singleplayer with a pausing screen open
    public boolean m_91104_()
    {
        // Worked out on each call, and unlike Minecraft it ignores overlays and whether the world
        // is open to LAN.
        return this.m_91091_() && this.f_91080_ != null && this.f_91080_.m_7043_();
    }

    // getMusicManager
    public MusicManager m_91397_()
    {
        return this.musicManager;
    }

    // renderBuffers
    public RenderBuffers m_91269_()
    {
        return this.renderBuffers;
    }

    // getEntityModels
    public EntityModelSet m_167973_()
    {
        return this.entityModels;
    }

    // getItemRenderer
    public ItemRenderer m_91291_()
    {
        return this.itemRenderer;
    }

    // getEntityRenderDispatcher
    public EntityRenderDispatcher m_91290_()
    {
        return this.entityRenderDispatcher;
    }

    // getBlockEntityRenderDispatcher
    public BlockEntityRenderDispatcher m_167982_()
    {
        return this.blockEntityRenderDispatcher;
    }

    // getConnection: the connection to the world's server, while in a world
    public ClientPacketListener m_91403_()
    {
        return this.f_91073_ == null ? null : this.connection;
    }

    public Window m_91268_()
    {
        return this.window;
    }

    public RenderTarget m_91385_()
    {
        return this.mainRenderTarget;
    }

    public SoundManager m_91106_()
    {
        return this.soundManager;
    }

    public TextureManager m_91097_()
    {
        return this.textureManager;
    }

    public Entity m_91288_()
    {
        return this.cameraEntity;
    }

    public boolean m_91091_()
    {
        return Host.server != null;
    }

    public MinecraftServer m_91092_()
    {
        return Host.server;
    }

    public WorldOpenFlows m_231466_()
    {
        return new WorldOpenFlows();
    }

    public void m_91152_(Screen screen)
    {
        // Unlike Minecraft, a null screen while the player is dead neither brings up the death
        // screen nor respawns; that screen opens only through playerDied.
        if (screen == null && this.f_91073_ == null)
        {
            screen = new TitleScreen();
        }
        Screen old = this.f_91080_;
        if (screen != null)
        {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event))
            {
                return;
            }
            screen = event.getNewScreen();
        }
        // Forge posts ScreenEvent.Closing before the old screen is removed; this stub posts no
        // such event.
        if (old != null && screen != old)
        {
            old.m_7861_();
        }
        this.f_91080_ = screen;
        Out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null)
        {
            this.f_91067_.m_91602_();
            screen.m_6575_(this, this.window.m_85445_(), this.window.m_85446_());
        }
        else
        {
            // Minecraft also resumes paused sounds when the last screen closes; this stub only
            // grabs the mouse.
            this.f_91067_.m_91601_();
        }
    }

    /** The server told the client its player died (ClientboundPlayerCombatKillPacket): the death screen opens. */
    public void playerDied()
    {
        if (this.f_91073_ != null)
        {
            this.m_91152_(new DeathScreen(null, this.f_91073_.m_6106_().m_5466_()));
        }
    }

    /** The player has joined the integrated server's world: the client sees that level and mirrors that player. */
    public void joinWorld(ServerPlayer serverPlayer)
    {
        this.f_91073_ = new ClientLevel(serverPlayer.m_284548_());
        this.f_91074_ = new LocalPlayer(this.f_91073_, serverPlayer);
        this.f_91072_ = new MultiPlayerGameMode();
        this.cameraEntity = this.f_91074_;
        this.m_91152_(null);
    }

    /** Leaves the world (the integrated server stops) and shows the given screen. */
    public void m_91320_(Screen screen)
    {
        if (this.f_91074_ != null)
        {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(this.f_91072_, this.f_91074_));
        }
        if (Host.server != null)
        {
            Host.server.m_7570_(false);
        }
        this.soundManager.m_120407_();
        this.f_91073_ = null;
        this.f_91074_ = null;
        this.cameraEntity = null;
        this.f_91072_ = null;
        this.m_91152_(screen);
    }

    /**
     * One client tick: the local player catches up with the server player, its movement keys are read (none held: Forge's
     * MovementInputUpdateEvent sees them), sounds tick.
     */
    public void m_91398_()
    {
        if (this.f_91074_ != null)
        {
            this.f_91074_.copyFromServerPlayer();
            this.f_91074_.m_36335_().m_41518_();
            this.f_91074_.f_108618_ = new Input();
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this.f_91074_, this.f_91074_.f_108618_));
        }
        if (this.f_91080_ != null)
        {
            this.f_91080_.m_86600_();
        }
        boolean paused = this.m_91104_();
        if (this.f_91073_ != null && !paused)
        {
            this.f_91061_.m_107388_();
            if (this.f_91074_ != null)
            {
                this.f_91073_.m_104784_(this.f_91074_.m_146903_(), this.f_91074_.m_146904_(), this.f_91074_.m_146907_());
            }
        }
        this.soundManager.m_120389_(paused);
    }
}
