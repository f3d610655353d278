// Stand-in for Minecraft's GuiGraphics: records the fills, text and textures drawn, so a screen or the HUD can be printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class GuiGraphics
{
    private final Minecraft minecraft;
    private final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    /** The tint textures are drawn with (setColor), ARGB. */
    private int tint = -1;

    public GuiGraphics(Minecraft minecraft)
    {
        this.minecraft = minecraft;
    }

    /** Everything drawn so far, in order. */
    public List<Drawn> drawn()
    {
        return this.drawn;
    }

    // pose
    public PoseStack m_280168_()
    {
        return this.pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color)
    {
        this.record("fill", null, x1, y1, x2, y2, color);
    }

    // drawString(Component), drawCenteredString(Component)
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow)
    {
        return this.m_280056_(font, text.getString(), x, y, color, dropShadow);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color)
    {
        this.m_280137_(font, text.getString(), centerX, y, color);
    }

    /** One thing drawn, its box taken through the current pose (translate, scale) to screen coordinates. */
    private void record(String kind, String what, int x1, int y1, int x2, int y2, int color)
    {
        Vector3f a = this.pose.m_85850_().m_252922_().transformPosition(new Vector3f(x1, y1, 0.0F));
        Vector3f b = this.pose.m_85850_().m_252922_().transformPosition(new Vector3f(x2, y2, 0.0F));
        this.drawn.add(new Drawn(kind, what, Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)), Math.round(Math.max(a.x, b.x)),
            Math.round(Math.max(a.y, b.y)), color));
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow)
    {
        if (text == null)
        {
            return 0;
        }
        int right = x + font.m_92895_(text);
        this.record("text", text, x, y, right, y + font.f_92710_, color);
        return dropShadow ? right + 1 : right;
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color)
    {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    // setColor: the tint of the textures drawn next
    public void m_280246_(float red, float green, float blue, float alpha)
    {
        this.tint = channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float value)
    {
        return Math.round(Math.max(0.0F, Math.min(1.0F, value)) * 255.0F);
    }

    // blit: a whole texture region of textureWidth x textureHeight drawn at width x height
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight)
    {
        this.record("texture", texture.toString(), x, y, x + width, y + height, this.tint);
    }

    // fillGradient: top colour to bottom colour
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo)
    {
        this.record("gradient", String.format("#%08X", colorTo), x1, y1, x2, y2, colorFrom);
    }

    // drawString(FormattedCharSequence)
    public int m_280649_(Font font, net.minecraft.util.FormattedCharSequence text, int x, int y, int color, boolean dropShadow)
    {
        return this.m_280056_(font, text.text(), x, y, color, dropShadow);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight)
    {
        this.record("texture", texture.toString(), x, y, x + width, y + height, this.tint);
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
                case "gradient" -> "gradient " + box + String.format(" #%08X to ", this.color) + this.what;
                case "text" -> "text \"" + this.what + "\" at " + box + String.format(" #%08X", this.color);
                default -> "texture " + this.what + " at " + box;
            };
        }
    }
}
