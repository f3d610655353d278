// Stand-in for Minecraft's WalkAnimationState: how fast a living entity's legs swing, following how far it moves.
package net.minecraft.world.entity;

public class WalkAnimationState
{
    private float speedOld;
    private float speed;
    private float position;

    /** update: the speed eases toward the target by the factor, and the swing moves on by the speed */
    public void m_267566_(float target, float factor)
    {
        this.speedOld = this.speed;
        this.speed += (target - this.speed) * factor;
        this.position += this.speed;
    }

    /** speed */
    public float m_267731_()
    {
        return this.speed;
    }

    /** speed(partialTick) */
    public float m_267711_(float partialTick)
    {
        return this.speedOld + (this.speed - this.speedOld) * partialTick;
    }

    /** position(partialTick) */
    public float m_267590_(float partialTick)
    {
        return this.position - this.speed * (1.0F - partialTick);
    }
}
