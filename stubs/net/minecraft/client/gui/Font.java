// Stand-in for Minecraft's Font: text widths from the default font's glyph advances; nothing is drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font
{
    public final int f_92710_ = 9;

    public int m_92895_(String text)
    {
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            width += advance(text.charAt(i));
        }
        return width;
    }

    public String m_92834_(String text, int maxWidth)
    {
        int width = 0;
        for (int i = 0; i < text.length(); i++)
        {
            width += advance(text.charAt(i));
            if (width > maxWidth)
            {
                return text.substring(0, i);
            }
        }
        return text;
    }

    // width(FormattedText)
    public int m_92852_(FormattedText text)
    {
        return m_92895_(text.getString());
    }

    // width(FormattedCharSequence)
    public int m_92724_(FormattedCharSequence text)
    {
        return m_92895_(text.text());
    }

    // split: lines no wider than maxWidth, broken at the last space that fits (or mid-word when none does)
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth)
    {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1))
        {
            String rest = paragraph;
            while (m_92895_(rest) > maxWidth)
            {
                String fits = m_92834_(rest, maxWidth);
                int space = fits.lastIndexOf(' ');
                int cut = space > 0 ? space : Math.max(1, fits.length());
                String line = rest.substring(0, cut);
                lines.add(() -> line);
                rest = rest.substring(cut).stripLeading();
            }
            String last = rest;
            lines.add(() -> last);
        }
        return lines;
    }

    /**
     * Every character outside this short list counts 6, including accented and non-Latin ones.
     * Section-sign formatting codes are counted as text. The real font measures each glyph and
     * skips those codes.
     */
    private static int advance(char c)
    {
        switch (c)
        {
            case '!', '\'', ',', '.', ':', ';', 'i', '|':
                return 2;
            case '`', 'l':
                return 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}':
                return 4;
            case '<', '>', 'f', 'k':
                return 5;
            case '@', '~':
                return 7;
            default:
                return 6;
        }
    }
}
