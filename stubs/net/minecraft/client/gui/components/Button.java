// Stand-in for Minecraft's Button: a widget that runs its action when pressed; drawn as its centred label.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget
{
    // DEFAULT_NARRATION
    protected static final CreateNarration f_252438_ = Supplier::get;

    protected final OnPress f_93717_;

    /**
     * The narration argument is dropped, unlike the real Button, which keeps it.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration createNarration)
    {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
    }

    // builder
    public static Builder m_253074_(Component message, OnPress onPress)
    {
        return new Builder(message, onPress);
    }

    // onPress
    public void m_5691_()
    {
        this.f_93717_.m_93750_(this);
    }

    @Override
    public void m_5716_(double mouseX, double mouseY)
    {
        this.m_5691_();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick)
    {
        // Only the label is drawn, with no button background, and the widget's alpha is ignored.
        // The real Button draws its sprite and blends alpha into the text colour.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2,
            this.m_252907_() + (this.f_93619_ - 8) / 2, this.f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @FunctionalInterface
    public interface OnPress
    {
        void m_93750_(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration
    {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    public static class Builder
    {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress)
        {
            this.message = message;
            this.onPress = onPress;
        }

        // bounds
        public Builder m_252987_(int x, int y, int width, int height)
        {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        // build
        public Button m_253136_()
        {
            return new Button(this.x, this.y, this.width, this.height, this.message, this.onPress, f_252438_);
        }
    }
}
