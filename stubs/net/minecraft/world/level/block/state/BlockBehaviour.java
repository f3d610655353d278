// Stand-in for Minecraft's BlockBehaviour: a block's properties and the per-state behaviour blocks override.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour
{
    protected final BlockBehaviour.Properties properties;

    protected BlockBehaviour(BlockBehaviour.Properties properties)
    {
        this.properties = properties;
    }

    // getShape: the outline, a full cube unless the block says otherwise
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return Shapes.m_83144_();
    }

    // getCollisionShape: the outline, or nothing for blocks without collision
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return properties.hasCollision ? state.m_60808_(level, pos) : Shapes.m_83040_();
    }

    // getRenderShape
    public RenderShape m_7514_(BlockState state)
    {
        return RenderShape.MODEL;
    }

    // use: a player right-clicks the block
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit)
    {
        return InteractionResult.PASS;
    }

    // onPlace: the state was just set in the level
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston)
    {
    }

    // onRemove: the state is being replaced; a block entity goes with its block
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston)
    {
        if (state.hasBlockEntity() && !newState.m_60713_(state.m_60734_()))
        {
            level.m_46747_(pos);
        }
    }

    // canSurvive: whether the state can stay at this position
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos)
    {
        return true;
    }

    // updateShape: a neighbour changed; the state this block becomes (air when it can't stay)
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos)
    {
        return state;
    }

    // randomTick
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    {
    }

    // entityInside: an entity's box is in the block
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity)
    {
    }

    // rotate
    public BlockState m_6843_(BlockState state, Rotation rotation)
    {
        return state;
    }

    // mirror
    public BlockState m_6943_(BlockState state, Mirror mirror)
    {
        return state;
    }

    public static class Properties
    {
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean isRandomlyTicking;
        SoundType soundType = SoundType.f_56742_;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        // of
        public static BlockBehaviour.Properties m_284310_()
        {
            return new BlockBehaviour.Properties();
        }

        // copy: the same properties as the block's
        public static BlockBehaviour.Properties m_60926_(BlockBehaviour block)
        {
            BlockBehaviour.Properties from = block.properties;
            BlockBehaviour.Properties copy = new BlockBehaviour.Properties();
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.hasCollision = from.hasCollision;
            copy.canOcclude = from.canOcclude;
            copy.isAir = from.isAir;
            copy.replaceable = from.replaceable;
            copy.isRandomlyTicking = from.isRandomlyTicking;
            copy.soundType = from.soundType;
            copy.lightEmission = from.lightEmission;
            return copy;
        }

        // strength(destroyTime, explosionResistance)
        public BlockBehaviour.Properties m_60913_(float destroyTime, float explosionResistance)
        {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        // strength
        public BlockBehaviour.Properties m_60978_(float strength)
        {
            return this.m_60913_(strength, strength);
        }

        // instabreak
        public BlockBehaviour.Properties m_60966_()
        {
            return this.m_60978_(0.0F);
        }

        // sound
        public BlockBehaviour.Properties m_60918_(SoundType soundType)
        {
            this.soundType = soundType;
            return this;
        }

        // noOcclusion
        public BlockBehaviour.Properties m_60955_()
        {
            this.canOcclude = false;
            return this;
        }

        // noCollission
        public BlockBehaviour.Properties m_60910_()
        {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        // lightLevel
        public BlockBehaviour.Properties m_60953_(ToIntFunction<BlockState> lightEmission)
        {
            this.lightEmission = lightEmission;
            return this;
        }

        // replaceable: placing a block here replaces this one
        public BlockBehaviour.Properties m_280170_()
        {
            this.replaceable = true;
            return this;
        }

        // randomTicks: the block gets random ticks (randomTick)
        public BlockBehaviour.Properties m_60977_()
        {
            this.isRandomlyTicking = true;
            return this;
        }

        // mapColor: there are no maps
        public BlockBehaviour.Properties m_284180_(MapColor color)
        {
            return this;
        }

        // noLootTable: the stand-in has no loot tables, so nothing drops either way
        public BlockBehaviour.Properties m_222994_()
        {
            return this;
        }

        // pushReaction: there are no pistons
        public BlockBehaviour.Properties m_278166_(PushReaction reaction)
        {
            return this;
        }

        public BlockBehaviour.Properties air()
        {
            this.isAir = true;
            return this;
        }
    }
}
