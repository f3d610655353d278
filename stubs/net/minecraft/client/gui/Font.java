// Stand-in for Minecraft's Font: text widths from the default font's glyph advances; nothing is drawn.
package net.minecraft.client.gui;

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
