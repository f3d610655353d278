// Stand-in for Minecraft's Particle: position, motion, age and colour, moved and aged each client tick; standing on blocks is its only collision.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

public abstract class Particle
{
    // level, xo, yo, zo, x, y, z, xd, yd, zd, onGround, hasPhysics, random, age, lifetime, gravity, colour, alpha, roll, oRoll, friction
    protected final ClientLevel f_107208_;
    protected double f_107209_;
    protected double f_107210_;
    protected double f_107211_;
    protected double f_107212_;
    protected double f_107213_;
    protected double f_107214_;
    protected double f_107215_;
    protected double f_107216_;
    protected double f_107217_;
    protected boolean f_107218_;
    protected boolean f_107219_ = true;
    protected final RandomSource f_107223_ = RandomSource.m_216327_();
    protected int f_107224_;
    protected int f_107225_;
    protected float f_107226_;
    protected float f_107227_ = 1.0F;
    protected float f_107228_ = 1.0F;
    protected float f_107229_ = 1.0F;
    protected float f_107230_ = 1.0F;
    protected float f_107231_;
    protected float f_107204_;
    protected float f_172258_ = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z)
    {
        this.f_107208_ = level;
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
        // Half a second to two seconds, by its own random, unless the particle sets its own lifetime.
        this.f_107225_ = 10 + this.f_107223_.m_188503_(30);
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
        this(level, x, y, z);
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
    }

    // tick: ages, falls by its gravity, moves and slows down
    public void m_5989_()
    {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_)
        {
            this.m_107274_();
            return;
        }
        this.f_107216_ -= 0.04 * this.f_107226_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        if (this.f_107218_)
        {
            this.f_107215_ *= 0.7;
            this.f_107217_ *= 0.7;
        }
    }

    // move: with physics, a fall stops on top of the block below
    public void m_6257_(double dx, double dy, double dz)
    {
        double y = this.f_107213_ + dy;
        boolean landed = false;
        if (this.f_107219_ && dy < 0.0)
        {
            BlockPos below = BlockPos.m_274561_(this.f_107212_ + dx, y, this.f_107214_ + dz);
            for (AABB box : this.f_107208_.m_8055_(below).m_60812_(this.f_107208_, below).m_83299_())
            {
                double top = below.m_123342_() + box.f_82292_;
                if (top > y && top <= this.f_107213_)
                {
                    y = top;
                    landed = true;
                }
            }
        }
        this.f_107212_ += dx;
        this.f_107213_ = y;
        this.f_107214_ += dz;
        this.f_107218_ = landed;
    }

    // remove
    public void m_107274_()
    {
        this.removed = true;
    }

    // isAlive
    public boolean m_107276_()
    {
        return !this.removed;
    }

    // setColor
    public void m_107253_(float red, float green, float blue)
    {
        this.f_107227_ = red;
        this.f_107228_ = green;
        this.f_107229_ = blue;
    }

    // getRenderType
    public abstract ParticleRenderType m_7556_();
}
