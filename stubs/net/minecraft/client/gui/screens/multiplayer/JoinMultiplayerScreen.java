// Stand-in for Minecraft's JoinMultiplayerScreen: the server list; the stand-in reaches no servers, so only Back works.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen
{
    private final Screen lastScreen;

    public JoinMultiplayerScreen(Screen lastScreen)
    {
        super(Component.m_237115_("multiplayer.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_()
    {
        // Only a Back button here, unlike Minecraft's server list screen with its join, add, edit
        // and refresh buttons.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), b -> this.m_7379_())
            .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ - 28, 200, 20).m_253136_());
    }

    @Override
    public void m_7379_()
    {
        this.f_96541_.m_91152_(this.lastScreen);
    }
}
