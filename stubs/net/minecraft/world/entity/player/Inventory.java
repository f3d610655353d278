// Stand-in for Minecraft's player Inventory: 36 slots (0-8 the hotbar), 4 armour slots, the offhand, the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container
{
    /** items */
    public final List<ItemStack> f_35974_ = emptyList(36);
    /** armor: feet, legs, chest, head */
    public final List<ItemStack> f_35975_ = emptyList(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = emptyList(1);
    /** selected: the hotbar slot in the main hand */
    public int f_35977_;
    public final Player player;

    public Inventory(Player player)
    {
        this.player = player;
    }

    private static List<ItemStack> emptyList(int size)
    {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    public ItemStack getSelected()
    {
        return this.f_35974_.get(this.f_35977_);
    }

    /** getContainerSize: 36 + 4 + 1 */
    public int m_6643_()
    {
        return 41;
    }

    /** getItem: 0-35 items, 36-39 armour, 40 offhand */
    public ItemStack m_8020_(int slot)
    {
        return slot < 36 ? this.f_35974_.get(slot) : slot < 40 ? this.f_35975_.get(slot - 36) : this.f_35976_.get(0);
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack)
    {
        if (slot < 36)
        {
            this.f_35974_.set(slot, stack);
        }
        else if (slot < 40)
        {
            this.f_35975_.set(slot - 36, stack);
        }
        else
        {
            this.f_35976_.set(0, stack);
        }
    }

    /** clearContent */
    public void m_6211_()
    {
        for (int slot = 0; slot < this.m_6643_(); slot++)
        {
            this.m_6836_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * add: tops up stacks of the same item (main hand, offhand, then the 36 slots), then takes the first free of the 36
     * slots; the given stack shrinks by what was taken. True when anything was taken.
     */
    public boolean m_36054_(ItemStack stack)
    {
        if (stack.m_41619_())
        {
            return false;
        }
        int before = stack.m_41613_();
        int[] order = new int[38];
        order[0] = this.f_35977_;
        order[1] = 40;
        for (int i = 0; i < 36; i++)
        {
            order[i + 2] = i;
        }
        for (int slot : order)
        {
            ItemStack there = this.m_8020_(slot);
            if (!there.m_41619_() && ItemStack.m_150942_(there, stack) && there.m_41613_() < there.m_41741_())
            {
                int moved = Math.min(stack.m_41613_(), there.m_41741_() - there.m_41613_());
                there.m_41769_(moved);
                stack.m_41774_(moved);
                if (stack.m_41619_())
                {
                    return true;
                }
            }
        }
        for (int slot = 0; slot < 36; slot++)
        {
            if (this.f_35974_.get(slot).m_41619_())
            {
                this.f_35974_.set(slot, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        }
        return stack.m_41613_() < before;
    }

    /** tick: every stack's inventoryTick (slot index within its part, selected when it equals the hotbar selection, as in MC). */
    public void m_36068_()
    {
        List<List<ItemStack>> parts = List.of(this.f_35974_, this.f_35975_, this.f_35976_);
        for (List<ItemStack> part : parts)
        {
            for (int i = 0; i < part.size(); i++)
            {
                if (!part.get(i).m_41619_())
                {
                    part.get(i).m_41666_(this.player.m_9236_(), this.player, i, i == this.f_35977_);
                }
            }
        }
    }

    /** Takes one item (or the whole stack) out of the selected slot. */
    public ItemStack removeFromSelected(boolean wholeStack)
    {
        ItemStack selected = this.getSelected();
        if (selected.m_41619_())
        {
            return ItemStack.f_41583_;
        }
        ItemStack taken = selected.m_41777_();
        taken.m_41764_(wholeStack ? selected.m_41613_() : 1);
        selected.m_41774_(taken.m_41613_());
        if (selected.m_41619_())
        {
            this.f_35974_.set(this.f_35977_, ItemStack.f_41583_);
        }
        return taken;
    }

    /** Everything is thrown around the player (on death). */
    public void dropAll()
    {
        for (int slot = 0; slot < this.m_6643_(); slot++)
        {
            ItemStack stack = this.m_8020_(slot);
            if (!stack.m_41619_())
            {
                this.player.drop(stack, true, false);
                this.m_6836_(slot, ItemStack.f_41583_);
            }
        }
    }
}
