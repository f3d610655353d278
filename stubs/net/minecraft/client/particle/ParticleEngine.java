// Stand-in for Minecraft's ParticleEngine: the particle providers by type, their sprites (read from particles/<name>.json), and the live particles ticked each client tick.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleEngine implements ResourceManagerReloadListener
{
    private static final TextureAtlasSprite MISSING = new TextureAtlasSprite(new ResourceLocation("minecraft", "missingno"));
    private final Map<ResourceLocation, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    // register: a provider built on the sprites the type's particle definition lists
    public <T extends ParticleOptions> void m_107381_(ParticleType<T> type, SpriteParticleRegistration<T> registration)
    {
        ResourceLocation id = ForgeRegistries.PARTICLE_TYPES.getKey(type);
        MutableSpriteSet sprites = new MutableSpriteSet();
        this.spriteSets.put(id, sprites);
        this.providers.put(id, registration.m_107419_(sprites));
    }

    // createParticle: the type's provider makes it in the client level, and it joins the live ones
    @Nullable
    @SuppressWarnings("unchecked")
    public Particle m_107370_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed)
    {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) this.providers.get(ForgeRegistries.PARTICLE_TYPES.getKey(options.m_6012_()));
        Minecraft minecraft = Minecraft.m_91087_();
        if (provider == null || minecraft.f_91073_ == null)
        {
            return null;
        }
        Particle particle = provider.m_6966_(options, minecraft.f_91073_, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null)
        {
            // Joins the live list at once, while Minecraft queues new particles and adds them on
            // its next tick, capped per render type.
            this.particles.add(particle);
        }
        return particle;
    }

    // tick
    public void m_107388_()
    {
        for (Particle particle : new ArrayList<>(this.particles))
        {
            // Ticked bare, without the crash report Minecraft builds when a particle's tick
            // throws.
            particle.m_5989_();
        }
        this.particles.removeIf(particle -> !particle.m_107276_());
    }

    // onResourceManagerReload: each sprite set takes the textures its particles/<name>.json lists
    @Override
    public void m_6213_(ResourceManager manager)
    {
        this.spriteSets.forEach((id, sprites) ->
        {
            sprites.sprites.clear();
            ResourceLocation definition = new ResourceLocation(id.m_135827_(), "particles/" + id.m_135815_() + ".json");
            try (Reader reader = manager.m_215597_(definition))
            {
                for (JsonElement texture : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("textures"))
                {
                    sprites.sprites.add(new TextureAtlasSprite(new ResourceLocation(texture.getAsString())));
                }
            }
            catch (IOException | RuntimeException e)
            {
                // A missing or broken definition leaves the type with the missing sprite, as the atlas does.
            }
        });
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions>
    {
        // create
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    static class MutableSpriteSet implements SpriteSet
    {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime)
        {
            // Here and in the random pick below, an empty set gives the missing sprite, where
            // Minecraft's list lookup would throw.
            return this.sprites.isEmpty() ? MISSING : this.sprites.get(age * (this.sprites.size() - 1) / lifetime);
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random)
        {
            return this.sprites.isEmpty() ? MISSING : this.sprites.get(random.m_188503_(this.sprites.size()));
        }
    }
}
