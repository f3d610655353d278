/*
 * Simulates one gore chunk that the nested Provider creates with a sprite from its SpriteSet and
 * that m_5989_ then steps once per tick. Each step applies gravity and drag and spins the chunk
 * while it is airborne. On landing it either bounces, with a smear and maybe a splat, for up to
 * three hard landings, or rolls and slows. Spin, bounce count and age are the only state carried
 * between steps.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.registry.ModSounds;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundSource;

import org.joml.Vector3f;

/** Gore chunk: tumbles under gravity, bounces a few times leaving a blood
 *  smear, then slides to a stop and fades out at the end of its life. */
public class GibParticle extends TextureSheetParticle {
    /**
     * Spawned twice at each bounce as the blood smear.
     */
    private static final DustParticleOptions SMEAR = new DustParticleOptions(new Vector3f(0.35f, 0.01f, 0.02f), 0.8f);

    private float spin;
    /**
     * Counts hard landings; after three, every landing only slows and rolls it.
     */
    private int bounces;

    protected GibParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
        this.f_107215_ = dx;
        this.f_107216_ = dy;
        this.f_107217_ = dz;
        this.f_107226_ = 1.0f;
        this.f_107219_ = true;
        this.f_172258_ = 0.98f;
        // Lifetime is 90 plus a random amount below 70, and the size is 0.05 plus up to 0.06.
        this.f_107225_ = 90 + f_107223_.m_188503_(70);
        this.f_107663_ = 0.05f + f_107223_.m_188501_() * 0.06f;
        // Centred on zero, so chunks turn either way while airborne.
        spin = (f_107223_.m_188501_() - 0.5f) * 0.7f;
    }

    @Override
    public void m_5989_() {
        // Old position and roll are copied first, before the age check, on every step.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;
        // Age is compared before it is incremented, so the particle is removed on the step where
        // its age equals its lifetime.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        // Gravity is 0.04 per tick scaled by f_107226_, which the constructor sets to 1.
        this.f_107216_ -= 0.04 * this.f_107226_;
        // Saved before m_6257_ so the bounce test uses the speed the chunk was falling at when it
        // moved.
        double falling = this.f_107216_;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        if (this.f_107218_) {
            // Only landings faster than 0.12 downward bounce: falling at -0.3 sends it up at 0.096
            // and cuts sideways speed to 0.55 of what it was.
            if (falling < -0.12 && bounces < 3) {
                // A hard landing bounces it back up at about a third of its speed
                // and leaves a smear.
                this.f_107216_ = -falling * 0.32;
                this.f_107215_ *= 0.55;
                this.f_107217_ *= 0.55;
                spin *= 0.5f;
                bounces++;
                for (int i = 0; i < 2; i++) {
                    this.f_107208_.m_7106_(SMEAR, this.f_107212_, this.f_107213_ + 0.02, this.f_107214_, 0.0, 0.0, 0.0);
                }
                // The splat can only play on the first bounce, one time in three, at 0.35 volume.
                if (bounces == 1 && f_107223_.m_188503_(3) == 0) {
                    this.f_107208_.m_7785_(this.f_107212_, this.f_107213_, this.f_107214_, ModSounds.GIB_SPLAT.get(),
                            SoundSource.NEUTRAL, 0.35f, 0.9f + f_107223_.m_188501_() * 0.4f, false);
                }
            } else {
                // Soft landings, and all landings after the third bounce, keep 0.7 of the sideways
                // speed and roll by six times the remaining ground speed.
                this.f_107215_ *= 0.7;
                this.f_107217_ *= 0.7;
                this.f_107231_ += (float) (Math.sqrt(this.f_107215_ * this.f_107215_ + this.f_107217_ * this.f_107217_) * 6.0);
            }
        } else {
            this.f_107231_ += spin;
        }
        // Drag then applies in every case, 0.98 on each axis, on top of any landing damping.
        this.f_107215_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        this.f_107216_ *= 0.98;
        // Fades out over the last 20 ticks instead of popping.
        if (this.f_107224_ > this.f_107225_ - 20) {
            // Alpha falls linearly: with lifetime 100 it is 0.5 at age 90, and the particle is
            // removed before it reaches 0.
            this.f_107230_ = (this.f_107225_ - this.f_107224_) / 20.0f;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double dx, double dy, double dz) {
            GibParticle gib = new GibParticle(level, x, y, z, dx, dy, dz);
            // Assigns this chunk a sprite from the provider's set.
            gib.m_108335_(sprites);
            return gib;
        }
    }
}
