// Stand-in for Minecraft's GuiGraphics: records the fills, text and textures drawn, so a screen or the HUD can be printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics
{
    private final Minecraft minecraft;
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn()
    {
        return this.drawn;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color)
    {
        this.drawn.add(new Drawn("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow)
    {
        if (text == null)
        {
            return 0;
        }
        int right = x + font.m_92895_(text);
        this.drawn.add(new Drawn("text", text, x, y, right, y + font.f_92710_, color));
        return dropShadow ? right + 1 : right;
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color)
    {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight)
    {
        this.drawn.add(new Drawn("texture", texture.toString(), x, y, x + width, y + height, -1));
    }

    /** One thing drawn: a fill, a text or a texture, its box on the GUI and its ARGB colour. */
    public record Drawn(String kind, String what, int x1, int y1, int x2, int y2, int color)
    {
        @Override
        public String toString()
        {
            String box = this.x1 + "," + this.y1 + " " + (this.x2 - this.x1) + "x" + (this.y2 - this.y1);
            return switch (this.kind)
            {
                case "fill" -> "fill " + box + String.format(" #%08X", this.color);
                case "text" -> "text \"" + this.what + "\" at " + box + String.format(" #%08X", this.color);
                default -> "texture " + this.what + " at " + box;
            };
        }
    }
}
