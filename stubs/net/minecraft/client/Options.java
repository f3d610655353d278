// Stand-in for Minecraft's Options: only what the ghostpig mod calls.
package net.minecraft.client;

public class Options
{
    public boolean f_92062_;
}
