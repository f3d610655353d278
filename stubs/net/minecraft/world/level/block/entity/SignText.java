// Stand-in for Minecraft's SignText: the four lines of one face of a sign and their colour (each change makes a new one).
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText
{
    private final Component[] messages;
    private final DyeColor color;

    public SignText()
    {
        this(new Component[]{Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()}, DyeColor.BLACK);
    }

    private SignText(Component[] messages, DyeColor color)
    {
        this.messages = messages;
        this.color = color;
    }

    public SignText setMessage(int line, Component message)
    {
        Component[] changed = messages.clone();
        changed[line] = message;
        return new SignText(changed, color);
    }

    public Component getMessage(int line, boolean filtered)
    {
        return messages[line];
    }

    public SignText setColor(DyeColor color)
    {
        return new SignText(messages, color);
    }

    public DyeColor getColor()
    {
        return color;
    }
}
