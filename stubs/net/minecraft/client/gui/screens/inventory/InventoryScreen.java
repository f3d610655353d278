// Stand-in for Minecraft's InventoryScreen: the player's inventory (opened with E); it draws nothing of its own.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen
{
    public InventoryScreen(Player player)
    {
        super(Component.m_237115_("container.crafting"));
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
