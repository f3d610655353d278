// Stand-in for Minecraft's WorldOpenFlows: creating a new singleplayer world and joining it.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

import standin.Launcher;

public class WorldOpenFlows
{
    /** Creates the world in saves/levelId and joins it, as `play` does. No world generation: the dimensions are not built. */
    public void m_233157_(String levelId, LevelSettings settings, WorldOptions options, Function<RegistryAccess, WorldDimensions> dimensions)
    {
        Launcher.openWorld(levelId, settings, options);
    }
}
