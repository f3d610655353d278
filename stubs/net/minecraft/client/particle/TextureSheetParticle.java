// Stand-in for Minecraft's TextureSheetParticle: a particle drawn as one quad of a sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Has no rendering here, unlike Minecraft's, which draws the sprite as a camera-facing quad each
 * frame.
 */
public abstract class TextureSheetParticle extends Particle
{
    // quadSize, sprite
    protected float f_107663_;
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z)
    {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (this.f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.f_107663_ = 0.1F * (this.f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    // setSprite
    protected void m_108337_(TextureAtlasSprite sprite)
    {
        this.f_108321_ = sprite;
    }

    // pickSprite
    public void m_108335_(SpriteSet sprites)
    {
        this.m_108337_(sprites.m_213979_(this.f_107223_));
    }
}
