// Stand-in for Minecraft's Input: the local player's movement keys as read this tick.
package net.minecraft.client.player;

public class Input
{
    // leftImpulse, forwardImpulse, up, down, left, right, jumping, shiftKeyDown
    public float f_108566_;
    public float f_108567_;
    public boolean f_108568_;
    public boolean f_108569_;
    public boolean f_108570_;
    public boolean f_108571_;
    public boolean f_108572_;
    public boolean f_108573_;
}
