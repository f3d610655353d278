// Stand-in for Minecraft's DeathScreen: "You Died!" with the respawn (or, in hardcore, spectate) and title screen buttons, live after a second.
package net.minecraft.client.gui.screens;

import javax.annotation.Nullable;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import standin.Host;
import standin.Launcher;

public class DeathScreen extends Screen
{
    private final boolean hardcore;
    private int delayTicker;

    /**
     * The cause of death is dropped, so no cause or score line appears, unlike the real screen.
     */
    public DeathScreen(@Nullable Component causeOfDeath, boolean hardcore)
    {
        super(Component.m_237115_(hardcore ? "deathScreen.title.hardcore" : "deathScreen.title"));
        this.hardcore = hardcore;
    }

    @Override
    protected void m_7856_()
    {
        this.delayTicker = 0;
        int x = this.f_96543_ / 2 - 100;
        int y = this.f_96544_ / 4;
        this.m_142416_(Button.m_253074_(Component.m_237115_(this.hardcore ? "deathScreen.spectate" : "deathScreen.respawn"), b ->
        {
            Launcher.respawn(Host.player);
            this.f_96541_.m_91152_(null);
        }).m_252987_(x, y + 72, 200, 20).m_253136_()).f_93623_ = false;
        // Opens the title screen directly, without the real confirmation step.
        this.m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.titleScreen"), b -> this.f_96541_.m_91320_(new TitleScreen()))
            .m_252987_(x, y + 96, 200, 20).m_253136_()).f_93623_ = false;
    }

    @Override
    public void m_86600_()
    {
        super.m_86600_();
        if (++this.delayTicker == 20)
        {
            this.m_6702_().forEach(child -> ((Button) child).f_93623_ = true);
        }
    }

    @Override
    public boolean m_6913_()
    {
        return false;
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
