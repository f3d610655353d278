// Stand-in for Minecraft's FormattedText: text that can be measured and drawn.
package net.minecraft.network.chat;

public interface FormattedText
{
    String getString();
}
