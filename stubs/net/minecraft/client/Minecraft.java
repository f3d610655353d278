// Stand-in for Minecraft's client (the Minecraft singleton): player, level, screen, sounds, window; nothing renders.
package net.minecraft.client;

import java.io.File;
import java.util.concurrent.Executor;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.Host;
import standin.Out;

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

    /** The client of a game whose folder is gameDirectory; it becomes the instance, as in Minecraft. */
    public Minecraft(File gameDirectory)
    {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_()
    {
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
        Host.CLIENT_TASKS.add(task);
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
        if (screen == null && this.f_91073_ == null)
        {
            screen = new TitleScreen();
        }
        Screen old = this.f_91080_;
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
            this.f_91067_.m_91601_();
        }
    }

    /** The player has joined the integrated server's world: the client sees that level and mirrors that player. */
    public void joinWorld(ServerPlayer serverPlayer)
    {
        this.f_91073_ = new ClientLevel(serverPlayer.m_284548_());
        this.f_91074_ = new LocalPlayer(this.f_91073_, serverPlayer);
        this.cameraEntity = this.f_91074_;
        this.m_91152_(null);
    }

    /** Leaves the world (the integrated server stops) and shows the given screen. */
    public void m_91320_(Screen screen)
    {
        if (Host.server != null)
        {
            Host.server.m_7570_(false);
        }
        this.soundManager.m_120407_();
        this.f_91073_ = null;
        this.f_91074_ = null;
        this.cameraEntity = null;
        this.m_91152_(screen);
    }

    /** One client tick: the local player catches up with the server player, sounds tick. */
    public void m_91398_()
    {
        if (this.f_91074_ != null)
        {
            this.f_91074_.copyFromServerPlayer();
        }
        boolean paused = this.m_91091_() && this.f_91080_ != null && this.f_91080_.m_7043_();
        this.soundManager.m_120389_(paused);
    }
}
