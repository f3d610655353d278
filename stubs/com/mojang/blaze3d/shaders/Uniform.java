// Stand-in for Minecraft's Uniform: a shader program's named input, its values kept (no GPU here).
package com.mojang.blaze3d.shaders;

public class Uniform
{
    private final float[] values;

    public Uniform(String name, int count)
    {
        this.values = new float[Math.max(1, count)];
    }

    // set(float)
    public void m_5985_(float value)
    {
        this.values[0] = value;
    }

    /** The values the mod set, for `hud`. */
    public float[] values()
    {
        return this.values;
    }
}
