// Stand-in for Minecraft's BlockState: one immutable state of a block, and what the world asks of it.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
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

    public BlockState(Block owner)
    {
        this.owner = owner;
    }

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

    public boolean hasBlockEntity()
    {
        return owner instanceof EntityBlock;
    }

    /** Whether entities are stopped by the block (solid, with collision): what heightmaps count. */
    public boolean blocksMotion()
    {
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
        return owner.toString();
    }
}
