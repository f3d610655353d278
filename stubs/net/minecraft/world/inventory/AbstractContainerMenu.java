// Stand-in for Minecraft's AbstractContainerMenu: an open container screen's slots, on the server.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu
{
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();

    // getCarried: the stack held on the mouse cursor (the stand-in's menus are never clicked, so none)
    public ItemStack m_142621_()
    {
        return ItemStack.f_41583_;
    }

    // addSlot
    protected Slot m_38897_(Slot slot)
    {
        f_38839_.add(slot);
        return slot;
    }
}
