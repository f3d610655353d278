// Stand-in for Minecraft's InBedChatScreen: the chat screen shown while the player lies in bed.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class InBedChatScreen extends Screen
{
    public InBedChatScreen()
    {
        super(Component.m_237115_("chat_screen.title"));
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
