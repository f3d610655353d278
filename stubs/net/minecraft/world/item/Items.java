// Stand-in for Minecraft's Items: the vanilla items the stand-in needs, registered under minecraft: ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items
{
    /** AIR: the item of an empty stack */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /** BONE, BEEF, ROTTEN_FLESH */
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    public static final Item f_42579_ = register("beef", new Item(new Item.Properties()));
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties()));

    /** TORCH: the item a torch block drops */
    public static final Item f_42000_ = register("torch", new BlockItem(Blocks.f_50081_, new Item.Properties()));

    private Items()
    {
    }

    private static Item register(String id, Item item)
    {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
