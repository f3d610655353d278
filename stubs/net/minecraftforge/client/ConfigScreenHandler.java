// Stand-in for Forge's ConfigScreenHandler: the mods-list Config button's screen factory a mod registers.
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler
{
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction)
    {
    }
}
