// Stand-in for Minecraft's InventoryMenu: the player's own inventory screen, always open on the server.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu
{
    public InventoryMenu(Inventory inventory)
    {
        for (int slot = 0; slot < inventory.m_6643_(); slot++)
        {
            this.m_38897_(new Slot(inventory, slot, 0, 0));
        }
    }
}
