// Stand-in for Minecraft's BlockState: one immutable state of a block, and what the world asks of it.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState
{
    private static final FluidState NO_FLUID = new FluidState(true);
    private static final double EPSILON = 1.0E-7;

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    /** Made by the block's StateDefinition only, once per combination of property values. */
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values)
    {
        this.owner = owner;
        this.values = values;
    }

    // hasProperty
    public boolean m_61138_(Property<?> property)
    {
        return values.containsKey(property);
    }

    // getValue
    public <T extends Comparable<T>> T m_61143_(Property<T> property)
    {
        Comparable<?> value = values.get(property);
        if (value == null)
        {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.m_61709_().cast(value);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) { return m_61143_(property); }

    // setValue: the block's state with that one value changed
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value)
    {
        if (!values.containsKey(property))
        {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.m_6908_().contains(value))
        {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return owner.m_49965_().state(changed);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) { return m_61124_(property, value); }

    // getBlock
    public Block m_60734_()
    {
        return owner;
    }

    // is(Block)
    public boolean m_60713_(Block block)
    {
        return owner == block;
    }

    // is(TagKey): the tag lists its blocks by id
    public boolean m_204336_(TagKey<Block> tag)
    {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(owner);
        return id != null && tag.contains(id);
    }

    // isAir
    public boolean m_60795_()
    {
        return owner.properties.isAir;
    }

    // canBeReplaced
    public boolean m_247087_()
    {
        return owner.properties.replaceable;
    }

    // getDestroySpeed: the block's hardness (-1 for unbreakable)
    public float m_60800_(BlockGetter level, BlockPos pos)
    {
        return owner.properties.destroyTime;
    }

    // getFluidState
    public FluidState m_60819_()
    {
        // Always the empty fluid; in Minecraft a waterlogged block, or a water or lava block,
        // gives its fluid here.
        return NO_FLUID;
    }

    // getLightEmission
    public int m_60791_()
    {
        return owner.properties.lightEmission.applyAsInt(this);
    }

    public SoundType getSoundType()
    {
        return owner.properties.soundType;
    }

    /** Forge's getSoundType(level, pos, entity): the block's sound type wherever it stands. */
    public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity)
    {
        // Level, position and entity are ignored; in Forge a block may override this to give
        // another sound type at some positions.
        return getSoundType();
    }

    public boolean hasBlockEntity()
    {
        return owner instanceof EntityBlock;
    }

    /** Whether entities are stopped by the block (solid, with collision): what heightmaps count. */
    public boolean blocksMotion()
    {
        // Collision alone decides here; Minecraft's blocksMotion also returns false for cobwebs
        // and bamboo saplings and asks whether the state is solid.
        return !this.m_60795_() && owner.properties.hasCollision;
    }

    // getShape
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos)
    {
        return owner.m_5940_(this, level, pos, CollisionContext.m_82749_());
    }

    // getCollisionShape
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos)
    {
        return owner.m_5939_(this, level, pos, CollisionContext.m_82749_());
    }

    // isSolidRender: an opaque full cube (stops light and sight)
    public boolean m_60804_(BlockGetter level, BlockPos pos)
    {
        // The shape must be exactly one full box, so a cube split into two boxes fails here;
        // Minecraft compares the whole occlusion shape with a cube, so such a shape still counts.
        return owner.properties.canOcclude && isFullCube(this.m_60808_(level, pos));
    }

    // isCollisionShapeFullBlock
    public boolean m_60838_(BlockGetter level, BlockPos pos)
    {
        return isFullCube(this.m_60812_(level, pos));
    }

    // isFaceSturdy: the collision shape covers that whole face of the block
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face)
    {
        int sx = face.m_122429_();
        int sy = face.m_122430_();
        int sz = face.m_122431_();
        // Each box must cover the face alone, so two boxes that each cover half the top fail here,
        // while Minecraft tests the union of the block's support shape against the full face.
        for (AABB box : this.m_60812_(level, pos).m_83299_())
        {
            boolean reachesX = sx > 0 ? box.f_82291_ >= 1 - EPSILON : sx < 0 ? box.f_82288_ <= EPSILON : spans(box.f_82288_, box.f_82291_);
            boolean reachesY = sy > 0 ? box.f_82292_ >= 1 - EPSILON : sy < 0 ? box.f_82289_ <= EPSILON : spans(box.f_82289_, box.f_82292_);
            boolean reachesZ = sz > 0 ? box.f_82293_ >= 1 - EPSILON : sz < 0 ? box.f_82290_ <= EPSILON : spans(box.f_82290_, box.f_82293_);
            if (reachesX && reachesY && reachesZ)
            {
                return true;
            }
        }
        return false;
    }

    // canSurvive
    public boolean m_60710_(LevelReader level, BlockPos pos)
    {
        return owner.m_7898_(this, level, pos);
    }

    // updateShape
    public BlockState m_60728_(Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos)
    {
        return owner.m_7417_(this, direction, neighbor, level, pos, neighborPos);
    }

    // isRandomlyTicking
    public boolean m_60823_()
    {
        return owner.properties.isRandomlyTicking;
    }

    // randomTick
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random)
    {
        owner.m_213898_(this, level, pos, random);
    }

    // entityInside
    public void m_60682_(Level level, BlockPos pos, Entity entity)
    {
        owner.m_7892_(this, level, pos, entity);
    }

    // rotate
    public BlockState m_60717_(Rotation rotation)
    {
        return owner.m_6843_(this, rotation);
    }

    // use
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit)
    {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    private static boolean spans(double min, double max)
    {
        return min <= EPSILON && max >= 1 - EPSILON;
    }

    private static boolean isFullCube(VoxelShape shape)
    {
        List<AABB> boxes = shape.m_83299_();
        if (boxes.size() != 1)
        {
            return false;
        }
        AABB box = boxes.get(0);
        return spans(box.f_82288_, box.f_82291_) && spans(box.f_82289_, box.f_82292_) && spans(box.f_82290_, box.f_82293_);
    }

    @Override
    public String toString()
    {
        return values.isEmpty() ? owner.toString() : owner + values.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining(",", "[", "]"));
    }

    // hasBlockEntity
    public boolean m_155947_() { return hasBlockEntity(); }
    // ---- Mojang names, for the mod files written with them (GhostPigEvents, HoldEvent, DayEvents, Doorstep)
    public Block getBlock() { return m_60734_(); }
    public boolean is(Block block) { return m_60713_(block); }
    public boolean isAir() { return m_60795_(); }
    public boolean canBeReplaced() { return m_247087_(); }
    public FluidState getFluidState() { return m_60819_(); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return m_60812_(level, pos); }
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return m_60783_(level, pos, face); }
}
