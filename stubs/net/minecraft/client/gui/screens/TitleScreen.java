// Stand-in for Minecraft's TitleScreen: the main menu the game opens on and returns to.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.PanoramaRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TitleScreen extends Screen
{
    private static final CubeMap CUBE_MAP = new CubeMap(new ResourceLocation("minecraft", "textures/gui/title/background/panorama"));
    // The panorama and splash are plain fields, as in Minecraft (the mod swaps them by reflection); vanilla's splash texts are not on the classpath, so there is none by default.
    private final PanoramaRenderer panorama = new PanoramaRenderer(CUBE_MAP);
    private SplashRenderer splash;
    private final LogoRenderer logoRenderer;

    public TitleScreen()
    {
        this(false);
    }

    public TitleScreen(boolean fading)
    {
        this(fading, null);
    }

    public TitleScreen(boolean fading, LogoRenderer logoRenderer)
    {
        super(Component.m_237115_("narrator.screen.title"));
        this.logoRenderer = logoRenderer == null ? new LogoRenderer(false) : logoRenderer;
    }

    /** The logo and the splash over the panorama, then the buttons. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        this.logoRenderer.m_280037_(graphics, this.f_96543_, 1.0F);
        if (this.splash != null)
        {
            this.splash.m_280672_(graphics, this.f_96543_, this.f_96547_, 0xFF000000);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** The vanilla menu buttons: Singleplayer, Multiplayer, Options and Quit Game. */
    @Override
    protected void m_7856_()
    {
        int x = this.f_96543_ / 2 - 100;
        int y = this.f_96544_ / 4 + 48;
        this.m_142416_(Button.m_253074_(Component.m_237115_("menu.singleplayer"), b -> this.f_96541_.m_91152_(new SelectWorldScreen(this)))
            .m_252987_(x, y, 200, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("menu.multiplayer"), b -> this.f_96541_.m_91152_(new JoinMultiplayerScreen(this)))
            .m_252987_(x, y + 24, 200, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("menu.options"), b -> this.f_96541_.m_91152_(new OptionsScreen(this, this.f_96541_.f_91066_)))
            .m_252987_(x, y + 72 + 12, 98, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("menu.quit"), b -> this.f_96541_.m_91395_())
            .m_252987_(x + 102, y + 72 + 12, 98, 20).m_253136_());
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
