// Stand-in for Minecraft's Style: a text colour and bold/italic/underlined/strikethrough/obfuscated flags.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class Style
{
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    @Nullable
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(@Nullable ChatFormatting color, Set<ChatFormatting> formats)
    {
        this.color = color;
        this.formats = formats;
    }

    /** applyFormat: a colour replaces the colour, a style flag is added, RESET clears all */
    public Style m_131157_(ChatFormatting format)
    {
        if (format == ChatFormatting.RESET)
        {
            return f_131099_;
        }
        if (format.isColor())
        {
            return new Style(format, formats);
        }
        Set<ChatFormatting> more = EnumSet.noneOf(ChatFormatting.class);
        more.addAll(formats);
        more.add(format);
        return new Style(color, more);
    }

    @Nullable
    public ChatFormatting getColor()
    {
        return color;
    }

    public boolean isBold()
    {
        return formats.contains(ChatFormatting.BOLD);
    }
}
