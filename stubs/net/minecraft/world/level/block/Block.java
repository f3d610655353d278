// Stand-in for Minecraft's Block: a kind of block, with its default state and the hooks the world calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour
{
    private final BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties)
    {
        super(properties);
        this.defaultBlockState = new BlockState(this);
    }

    // defaultBlockState
    public final BlockState m_49966_()
    {
        return defaultBlockState;
    }

    // playerWillDestroy: called before a player's break removes the block
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player)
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
}
