// Stand-in for Minecraft's AbstractWidget: a labelled box on a screen that can be hovered, drawn and clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener
{
    // width, height, active, visible, alpha, isHovered
    protected int f_93618_;
    protected int f_93619_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    protected float f_93625_ = 1.0F;
    protected boolean f_93622_;
    private int x;
    private int y;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message)
    {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        if (this.f_93624_)
        {
            this.f_93622_ = this.m_5953_(mouseX, mouseY);
            this.m_87963_(graphics, mouseX, mouseY, partialTick);
        }
    }

    // renderWidget
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    // onClick
    public void m_5716_(double mouseX, double mouseY)
    {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        // Unlike the real widget, the click plays no button sound.
        if (this.f_93623_ && this.f_93624_ && button == 0 && this.m_5953_(mouseX, mouseY))
        {
            this.m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY)
    {
        return this.f_93623_ && this.f_93624_ && mouseX >= this.x && mouseY >= this.y && mouseX < this.x + this.f_93618_
            && mouseY < this.y + this.f_93619_;
    }

    // isHoveredOrFocused
    public boolean m_198029_()
    {
        // This gives hover only; the real method is also true when the widget has keyboard focus.
        return this.f_93622_;
    }

    // setAlpha
    public void m_93650_(float alpha)
    {
        this.f_93625_ = alpha;
    }

    // getMessage, setMessage
    public Component m_6035_()
    {
        return this.message;
    }

    public void m_93666_(Component message)
    {
        this.message = message;
    }

    // getX, getY, setX, setY, getWidth, getHeight, setWidth
    public int m_252754_()
    {
        return this.x;
    }

    public int m_252907_()
    {
        return this.y;
    }

    public void m_252865_(int x)
    {
        this.x = x;
    }

    public void m_253211_(int y)
    {
        this.y = y;
    }

    public int m_5711_()
    {
        return this.f_93618_;
    }

    public int m_93694_()
    {
        return this.f_93619_;
    }

    public void m_93674_(int width)
    {
        this.f_93618_ = width;
    }

    // Forge's setHeight
    public void setHeight(int height)
    {
        this.f_93619_ = height;
    }
}
