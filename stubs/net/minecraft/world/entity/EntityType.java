// Stand-in for Minecraft's EntityType: factory, category and size of an entity kind, with the vanilla types the stand-in needs.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T>
{
    /** PIG */
    public static final EntityType<Pig> f_20510_ = register("pig", Builder.m_20704_(Pig::new, MobCategory.CREATURE).m_20699_(0.9F, 0.9F).m_20702_(10));
    /** SHEEP */
    public static final EntityType<Sheep> f_20520_ = register("sheep", Builder.m_20704_(Sheep::new, MobCategory.CREATURE).m_20699_(0.9F, 1.3F).m_20702_(10));
    /** CHICKEN */
    public static final EntityType<Chicken> f_20555_ = register("chicken", Builder.m_20704_(Chicken::new, MobCategory.CREATURE).m_20699_(0.4F, 0.7F).m_20702_(10));
    /** COW */
    public static final EntityType<Cow> f_20557_ = register("cow", Builder.m_20704_(Cow::new, MobCategory.CREATURE).m_20699_(0.9F, 1.4F).m_20702_(10));
    /** MULE (the stand-in has no mule entities, only the type) */
    public static final EntityType<Entity> f_20504_ = register("mule", Builder.createNothing(MobCategory.CREATURE).m_20699_(1.3964844F, 1.6F).m_20702_(10));
    /** MARKER */
    public static final EntityType<Marker> f_147036_ = register("marker", Builder.m_20704_(Marker::new, MobCategory.MISC).m_20699_(0.0F, 0.0F).m_20702_(0));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20702_(6).m_20717_(20));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20702_(32).m_20717_(2));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    @Nullable
    private String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height)
    {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, Builder<T> builder)
    {
        EntityType<T> type = builder.m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    /** create: a new entity of this type in the level, not yet added to it (null for types that can't be made so). */
    @Nullable
    public T m_20615_(Level level)
    {
        return this.factory.create(this, level);
    }

    /** getAABB: the box of this type standing at a point. */
    public AABB m_20585_(double x, double y, double z)
    {
        double half = this.width / 2.0F;
        return new AABB(new Vec3(x - half, y, z - half), new Vec3(x + half, y + this.height, z + half));
    }

    public MobCategory getCategory()
    {
        return this.category;
    }

    public float getWidth()
    {
        return this.width;
    }

    public float getHeight()
    {
        return this.height;
    }

    /** getDimensions */
    public EntityDimensions m_20680_()
    {
        return EntityDimensions.m_20395_(this.width, this.height);
    }

    /** getDescription: the type's translated name */
    public Component m_20676_()
    {
        return Component.m_237115_(this.getDescriptionId());
    }

    /** "entity.<namespace>.<path>" of the registered id. */
    public String getDescriptionId()
    {
        if (this.descriptionId == null)
        {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
            this.descriptionId = "entity." + String.valueOf(key).replace(':', '.');
        }
        return this.descriptionId;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public T tryCast(Entity entity)
    {
        return entity.m_6095_() == this ? (T) entity : null;
    }

    @Override
    public Class<? extends Entity> getBaseClass()
    {
        return Entity.class;
    }

    @Override
    public String toString()
    {
        return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity>
    {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity>
    {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category)
        {
            this.factory = factory;
            this.category = category;
        }

        /** of */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category)
        {
            return new Builder<>(factory, category);
        }

        /** createNothing: a type whose entities are made some other way (players). */
        public static <T extends Entity> Builder<T> createNothing(MobCategory category)
        {
            return new Builder<>((type, level) -> null, category);
        }

        /** sized */
        public Builder<T> m_20699_(float width, float height)
        {
            this.width = width;
            this.height = height;
            return this;
        }

        /** clientTrackingRange: no network tracking in the stand-in. */
        public Builder<T> m_20702_(int range)
        {
            // The range is thrown away, unlike Minecraft, where the built type reports it as its
            // client tracking range.
            return this;
        }

        /** updateInterval: no network tracking in the stand-in. */
        public Builder<T> m_20717_(int interval)
        {
            // The interval is thrown away, unlike Minecraft, where the built type reports it as
            // its update interval.
            return this;
        }

        /** build */
        public EntityType<T> m_20712_(String id)
        {
            // The id goes unused, and the type keeps only the factory, category and size, so
            // nothing else given to the builder reaches it; Minecraft's build also passes tracking
            // range and update interval into the type it returns.
            return new EntityType<>(this.factory, this.category, this.width, this.height);
        }
    }

    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents)

    public static final EntityType<Pig> PIG = f_20510_;
    public T create(Level level) { return m_20615_(level); }
}
