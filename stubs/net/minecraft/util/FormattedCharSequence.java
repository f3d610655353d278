// Stand-in for Minecraft's FormattedCharSequence: one line of text ready to draw (the stand-in keeps its characters, not their styles).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence
{
    /** The line's characters, in order. */
    String text();
}
