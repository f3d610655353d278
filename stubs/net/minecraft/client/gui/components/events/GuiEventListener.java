// Stand-in for Minecraft's GuiEventListener: a part of a screen that takes mouse clicks.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener
{
    // mouseClicked
    default boolean m_6375_(double mouseX, double mouseY, int button)
    {
        return false;
    }

    // isMouseOver
    default boolean m_5953_(double mouseX, double mouseY)
    {
        return false;
    }
}
