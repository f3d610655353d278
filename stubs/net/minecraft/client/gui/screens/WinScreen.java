// Stand-in for Minecraft's WinScreen: the end poem and credits (the mod only tells it apart from other screens).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class WinScreen extends Screen
{
    public WinScreen(boolean poem, Runnable onFinished)
    {
        super(Component.m_237119_());
    }
}
