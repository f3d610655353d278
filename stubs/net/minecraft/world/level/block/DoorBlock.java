// Stand-in for Minecraft's DoorBlock: a two-block-tall door with a facing, a half and an open flag.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class DoorBlock extends Block
{
    /** FACING */
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    /** OPEN */
    public static final BooleanProperty f_52727_ = BooleanProperty.m_61465_("open");
    /** HALF */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final DirectionProperty FACING = f_52726_;
    public static final EnumProperty<DoubleBlockHalf> HALF = f_52730_;

    public DoorBlock(BlockBehaviour.Properties properties)
    {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_52727_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    // getStateForPlacement: the lower half, facing the way the placer faces
    @Override
    public BlockState m_5573_(BlockPlaceContext context)
    {
        // Always gives a state, where Minecraft gives null if the block above can't be replaced,
        // and also sets hinge, powered and open.
        return this.m_49966_().m_61124_(f_52726_, context.m_8125_());
    }

    // setPlacedBy: the upper half goes on top of the lower one
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack)
    {
        level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
        // No hinge or powered property, both of which Minecraft's door has.
        builder.m_61104_(f_52726_, f_52727_, f_52730_);
    }
}
