// Stand-in for Forge's ForgeRegistries: the game registries the mod touches, and their keys.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries
{
    public static final IForgeRegistry<Block> BLOCKS = create(Keys.BLOCKS, "block");
    public static final IForgeRegistry<Item> ITEMS = create(Keys.ITEMS, "item");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = create(Keys.SOUND_EVENTS, "sound_event");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = create(Keys.MOB_EFFECTS, "mob_effect");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create(Keys.ENTITY_TYPES, "entity_type");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create(Keys.PARTICLE_TYPES, "particle_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = create(Keys.BLOCK_ENTITY_TYPES, "block_entity_type");

    private static <T> IForgeRegistry<T> create(ResourceKey<Registry<T>> key, String name)
    {
        // Each registry made here starts empty, unlike Forge's, which already hold every vanilla
        // entry.
        return new ForgeRegistry<>(key, new ResourceLocation(name));
    }

    public static final class Keys
    {
        public static final ResourceKey<Registry<Block>> BLOCKS = key("block");
        public static final ResourceKey<Registry<Item>> ITEMS = key("item");
        public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENTS = key("sound_event");
        public static final ResourceKey<Registry<MobEffect>> MOB_EFFECTS = key("mob_effect");
        public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPES = key("entity_type");
        public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPES = key("particle_type");
        public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPES = key("block_entity_type");

        private static <T> ResourceKey<Registry<T>> key(String name)
        {
            return ResourceKey.m_135788_(new ResourceLocation(name));
        }
    }
}
