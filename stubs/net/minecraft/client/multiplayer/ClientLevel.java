// Stand-in for Minecraft's ClientLevel: the client's view of the integrated server's level (same blocks, same entity objects), client side.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level
{
    /** The animate ticks' own random, so the server's draws stay as they are. */
    private final RandomSource random = RandomSource.m_216335_(this.levelData.getSeed());

    public ClientLevel(ServerLevel serverLevel)
    {
        super(serverLevel, true);
    }

    // animateTick: blocks picked at random near the player show their client effects (667 within 16 and 667 within 32 blocks a tick)
    public void m_104784_(int x, int y, int z)
    {
        for (int i = 0; i < 667; i++)
        {
            this.doAnimateTick(x, y, z, 16);
            this.doAnimateTick(x, y, z, 32);
        }
    }

    private void doAnimateTick(int x, int y, int z, int range)
    {
        BlockPos pos = new BlockPos(x + random.m_188503_(range) - random.m_188503_(range), y + random.m_188503_(range) - random.m_188503_(range),
                z + random.m_188503_(range) - random.m_188503_(range));
        BlockState state = this.m_8055_(pos);
        state.m_60734_().m_214162_(state, this, pos, random);
    }

    // addParticle: the client's particle engine makes it (when the type has a provider) and ticks it
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz)
    {
        Minecraft.m_91087_().f_91061_.m_107370_(particle, x, y, z, dx, dy, dz);
    }

    // playLocalSound: the client's sound manager plays it
    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay)
    {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    /** A sound the server sent (ClientboundSoundPacket): the client's sound manager plays it at its place, with the level's own random. */
    public void playSentSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch)
    {
        Minecraft.m_91087_().m_91106_().playAt(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z), x, y, z);
    }

    // entitiesForRendering
    public Iterable<Entity> m_104735_()
    {
        return List.copyOf(this.entities.values());
    }
}
