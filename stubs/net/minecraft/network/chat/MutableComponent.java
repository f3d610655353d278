// Stand-in for Minecraft's MutableComponent: literal or translatable text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.TranslatableContents;

public class MutableComponent implements Component
{
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args)
    {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format)
    {
        style = style.m_131157_(format);
        return this;
    }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... formats)
    {
        for (ChatFormatting format : formats)
        {
            m_130940_(format);
        }
        return this;
    }

    /** setStyle */
    public MutableComponent m_130948_(Style style)
    {
        this.style = style;
        return this;
    }

    /** withStyle(UnaryOperator<Style>) */
    public MutableComponent m_130938_(java.util.function.UnaryOperator<Style> change)
    {
        return m_130948_(change.apply(style));
    }

    @Override
    public MutableComponent m_6881_()
    {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public Style m_7383_()
    {
        return style;
    }

    @Override
    public List<Component> m_7360_()
    {
        return siblings;
    }

    @Override
    public ComponentContents m_214077_()
    {
        // A literal reports the shared empty contents here whatever its text, where Minecraft
        // gives LiteralContents holding the text; a translatable one gets a new
        // TranslatableContents that carries only the key, not its arguments.
        return key != null ? new TranslatableContents(key) : ComponentContents.f_237124_;
    }

    @Override
    public String getString()
    {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings)
        {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** As Minecraft's TranslatableContents: %s and %n$s take arguments, %% is a percent; a bad pattern shows the key. */
    private String translate()
    {
        String pattern = Language.m_128107_().m_6834_(key);
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(pattern);
        int next = 0;
        int end = 0;
        while (matcher.find())
        {
            out.append(pattern, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if ("%".equals(type) && "%%".equals(matcher.group()))
            {
                out.append('%');
                continue;
            }
            if (!"s".equals(type))
            {
                return key;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length)
            {
                return key;
            }
            Object arg = args[index];
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        return out.append(pattern.substring(end)).toString();
    }

    @Override
    public String toString()
    {
        // Gives the plain text here, while Minecraft's toString prints a debug form of the
        // contents, style and siblings.
        return getString();
    }
}
