// Stand-in for Minecraft's Component: chat text, printed through getString().
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText
{
    /** The plain text, translatable keys resolved through the en_us language files. */
    @Override
    String getString();

    /** copy: the same text, style and siblings in a new component */
    MutableComponent m_6881_();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** getContents: the translation key of a translatable component */
    ComponentContents m_214077_();

    /** literal */
    static MutableComponent m_237113_(String text)
    {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable */
    static MutableComponent m_237115_(String key)
    {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments for %s / %1$s */
    static MutableComponent m_237110_(String key, Object... args)
    {
        return new MutableComponent(null, key, args);
    }

    /** empty */
    static MutableComponent m_237119_()
    {
        return m_237113_("");
    }

    static MutableComponent literal(String text) { return m_237113_(text); }
}
