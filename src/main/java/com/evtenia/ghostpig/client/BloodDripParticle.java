/*
 * One particle passes through three phases on its tick counter. First it hangs for hang ticks and
 * only grows, then it falls under steady downward acceleration, and after it touches ground it
 * becomes a splat with the second sprite. The splat ends on its own shortened lifetime. Provider
 * ignores the spawn velocity, so every drop starts motionless.
 */
package com.evtenia.ghostpig.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Small blood drop of random size. Each drop hangs from its anchor for a
 * moment like a swelling droplet, falls straight down, and on contact turns
 * into a larger dark red splat that fades out.
 */
public class BloodDripParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final int hang;
    private boolean landed;

    protected BloodDripParticle(final ClientLevel level, final double x, final double y,
                                final double z, final SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107215_ = 0.0;
        this.f_107216_ = 0.0;
        this.f_107217_ = 0.0;
        this.f_107219_ = true;
        // hang is 6 plus m_188503_(18). The lifetime adds 80 ticks for the fall, and landing
        // replaces that limit later.
        this.hang = 6 + this.f_107223_.m_188503_(18);
        this.f_107225_ = this.hang + 80;
        this.f_107663_ = 0.035F + this.f_107223_.m_188501_() * 0.02F;
        this.m_107253_(0.45F + this.f_107223_.m_188501_() * 0.1F, 0.02F, 0.03F);
        this.m_108337_(sprites.m_5819_(0, 1));
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        // Growth compounds by 1.5% per tick, so a 20-tick hang makes the drop about 1.35 times
        // larger.
        if (this.f_107224_ < this.hang) {
            // Swelling droplet hanging from its anchor point.
            this.f_107663_ *= 1.015F;
            return;
        }
        if (!this.landed) {
            this.f_107216_ -= 0.035;
            this.m_6257_(0.0, this.f_107216_, 0.0);
            // Each tick adds 0.035 of downward speed and the 0.98 damping bounds it, so the fall
            // speed levels off near 1.7 per tick.
            this.f_107216_ *= 0.98;
            if (this.f_107218_) {
                this.landed = true;
                this.m_108337_(this.sprites.m_5819_(1, 1));
                this.f_107663_ *= 2.2F;
                // Landing enlarges the splat 2.2 times and resets the lifetime to 30 plus
                // m_188503_(20) ticks from now.
                this.f_107225_ = this.f_107224_ + 30 + this.f_107223_.m_188503_(20);
            }
        } else {
            // Alpha counts down over the final 30 ticks, so 15 ticks left gives 0.5.
            this.f_107230_ = Math.min(1.0F, Math.max(0.0F, (this.f_107225_ - this.f_107224_) / 30.0F));
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle m_6966_(final SimpleParticleType type, final ClientLevel level,
                                final double x, final double y, final double z,
                                final double dx, final double dy, final double dz) {
            return new BloodDripParticle(level, x, y, z, this.sprites);
        }
    }
}
