// Stand-in for Minecraft's Style: a text colour and bold/italic/underlined/strikethrough/obfuscated flags.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style
{
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class), null);

    @Nullable
    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;
    /** The font the text is drawn in (null: the default font). */
    @Nullable
    private final ResourceLocation font;

    private Style(@Nullable ChatFormatting color, Set<ChatFormatting> formats, @Nullable ResourceLocation font)
    {
        this.color = color;
        this.formats = formats;
        this.font = font;
    }

    /** withFont */
    public Style m_131150_(@Nullable ResourceLocation font)
    {
        return new Style(color, formats, font);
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
            return new Style(format, formats, font);
        }
        Set<ChatFormatting> more = EnumSet.noneOf(ChatFormatting.class);
        more.addAll(formats);
        more.add(format);
        return new Style(color, more, font);
    }

    @Nullable
    public ChatFormatting getColor()
    {
        return color;
    }
}
