// Stand-in for Minecraft's LootItem: a loot entry giving one item.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class LootItem
{
    private final Item item;

    private LootItem(Item item)
    {
        this.item = item;
    }

    public ItemStack create()
    {
        return new ItemStack(item);
    }

    // lootTableItem
    public static LootItem.Builder m_79579_(ItemLike item)
    {
        // Unlike Minecraft, this builder takes no weight, quality, conditions or functions.
        return new LootItem.Builder(item.m_5456_());
    }

    public static class Builder
    {
        private final Item item;

        private Builder(Item item)
        {
            this.item = item;
        }

        // build
        public LootItem m_7512_()
        {
            return new LootItem(item);
        }
    }
}
