// Stand-in for Minecraft's CreativeModeTab: only the Output that tab contents are handed to.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab
{
    public interface Output
    {
        /** accept(stack, visibility) */
        void m_246267_(ItemStack stack, TabVisibility visibility);

        /** accept(ItemLike) */
        default void m_246326_(ItemLike item)
        {
            m_246267_(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    public enum TabVisibility
    {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
