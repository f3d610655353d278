// Stand-in for Minecraft's TitleScreen: the main menu the game opens on and returns to.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen
{
    public TitleScreen()
    {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
