// Stand-in for Minecraft's SelectWorldScreen: Singleplayer's world list; a world is opened with the `play [name]` line.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import standin.Launcher;

public class SelectWorldScreen extends Screen
{
    private final Screen lastScreen;

    public SelectWorldScreen(Screen lastScreen)
    {
        super(Component.m_237115_("selectWorld.title"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void m_7856_()
    {
        // Creates and opens "New World" at once, where Minecraft first shows its create-world
        // screen; no world list here.
        this.m_142416_(Button.m_253074_(Component.m_237115_("selectWorld.create"), b -> Launcher.openWorld("New World", null, null))
            .m_252987_(this.f_96543_ / 2 + 4, this.f_96544_ - 52, 150, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> this.m_7379_())
            .m_252987_(this.f_96543_ / 2 + 82, this.f_96544_ - 28, 72, 20).m_253136_());
    }

    @Override
    public void m_7379_()
    {
        this.f_96541_.m_91152_(this.lastScreen);
    }
}
