// Stand-in for Minecraft's Screen: title, size and font set when opened; init, render, removed called as Minecraft does.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen
{
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title)
    {
        this.f_96539_ = title;
    }

    /** Called by Minecraft#setScreen (and on resize): sets the size, then the screen's own init. */
    public final void m_6575_(Minecraft minecraft, int width, int height)
    {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.m_7856_();
    }

    protected void m_7856_()
    {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
    }

    public void m_7861_()
    {
    }

    public boolean m_7043_()
    {
        return true;
    }
}
