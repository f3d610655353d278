// Stand-in for Minecraft's Block: a kind of block, with its default state and the hooks the world calls.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour
{
    /** stateDefinition */
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties)
    {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.defaultBlockState = this.f_49792_.m_61090_();
    }

    // createBlockStateDefinition: blocks with properties add them here
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder)
    {
    }

    // registerDefaultState
    protected final void m_49959_(BlockState state)
    {
        this.defaultBlockState = state;
    }

    // getStateDefinition
    public StateDefinition<Block, BlockState> m_49965_()
    {
        return f_49792_;
    }

    // defaultBlockState
    public final BlockState m_49966_()
    {
        return defaultBlockState;
    }

    public final BlockState defaultBlockState() { return m_49966_(); }

    // box: a shape in sixteenths of a block
    public static VoxelShape m_49796_(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
    {
        return Shapes.m_83048_(minX / 16.0D, minY / 16.0D, minZ / 16.0D, maxX / 16.0D, maxY / 16.0D, maxZ / 16.0D);
    }

    // getStateForPlacement: the state a player's placing makes
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context)
    {
        return this.m_49966_();
    }

    // animateTick: client effects (particles, sounds) of a block near the player, now and then
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random)
    {
    }

    // playerWillDestroy: called before a player's break removes the block
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player)
    {
    }

    // setPlacedBy: called once a placer has set the block (BlockItem's placing)
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack)
    {
    }

    // destroy: called after a player's break removed the block
    public void m_6786_(LevelAccessor level, BlockPos pos, BlockState state)
    {
    }

    @Override
    public String toString()
    {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }

    /** UPDATE_ALL: the setBlock flags that update neighbours and send the change to clients (1 | 2) */
    public static final int UPDATE_ALL = 3;

    // asItem: the item that places this block (air when there is none)
    public Item m_5456_()
    {
        for (Item item : ForgeRegistries.ITEMS.getValues())
        {
            if (item instanceof BlockItem blockItem && blockItem.m_40614_() == this)
            {
                return item;
            }
        }
        return Items.f_41852_;
    }

    // popResource: the stack dropped as an item entity near the middle of the block
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack)
    {
        if (!level.f_46443_ && !stack.m_41619_())
        {
            double x = pos.m_123341_() + 0.5D + (level.f_46441_.m_188500_() - 0.5D) * 0.5D;
            double y = pos.m_123342_() + 0.5D + (level.f_46441_.m_188500_() - 0.5D) * 0.5D;
            double z = pos.m_123343_() + 0.5D + (level.f_46441_.m_188500_() - 0.5D) * 0.5D;
            ItemEntity item = new ItemEntity(level, x, y, z, stack);
            item.setPickUpDelay(10);
            level.m_7967_(item);
        }
    }
}
