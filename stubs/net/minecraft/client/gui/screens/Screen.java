// Stand-in for Minecraft's Screen: title, size and font set when opened; init, render, removed called as Minecraft does.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen
{
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    // renderables
    protected final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();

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
        this.f_169369_.clear();
        this.children.clear();
        this.m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this.children, this::addEventWidget, this::m_169411_));
    }

    // addRenderableWidget
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget)
    {
        this.f_169369_.add(widget);
        this.children.add(widget);
        return widget;
    }

    private void addEventWidget(GuiEventListener listener)
    {
        if (listener instanceof Renderable renderable)
        {
            this.f_169369_.add(renderable);
        }
        this.children.add(listener);
    }

    // removeWidget
    protected void m_169411_(GuiEventListener listener)
    {
        if (listener instanceof Renderable renderable)
        {
            this.f_169369_.remove(renderable);
        }
        this.children.remove(listener);
    }

    // clearWidgets
    protected void m_169413_()
    {
        this.f_169369_.clear();
        this.children.clear();
    }

    // children
    public List<? extends GuiEventListener> m_6702_()
    {
        return this.children;
    }

    // tick
    public void m_86600_()
    {
    }

    // renderBackground: the dark tint over the world (or the title's background)
    public void m_280273_(GuiGraphics graphics)
    {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010);
    }

    // mouseClicked: the first child under the mouse takes the click
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        for (GuiEventListener child : List.copyOf(this.children))
        {
            if (child.m_6375_(mouseX, mouseY, button))
            {
                return true;
            }
        }
        return false;
    }

    // keyPressed: Escape closes screens that close on Escape
    public boolean m_7933_(int keyCode, int scanCode, int modifiers)
    {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.m_6913_())
        {
            this.m_7379_();
            return true;
        }
        return false;
    }

    // charTyped: no text fields in the stand-in's screens
    public boolean m_5534_(char codePoint, int modifiers)
    {
        return false;
    }

    // mouseScrolled
    public boolean m_6050_(double mouseX, double mouseY, double delta)
    {
        return false;
    }

    // shouldCloseOnEsc
    public boolean m_6913_()
    {
        return true;
    }

    // onClose
    public void m_7379_()
    {
        this.f_96541_.m_91152_(null);
    }

    protected void m_7856_()
    {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        for (Renderable renderable : this.f_169369_)
        {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void m_7861_()
    {
    }

    public boolean m_7043_()
    {
        return true;
    }
}
