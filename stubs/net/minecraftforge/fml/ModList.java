// Stand-in for Forge's ModList: which mods are loaded (Minecraft, Forge, GeckoLib and every @Mod found).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList
{
    private static final ModList INSTANCE = new ModList();
    private final Set<String> modIds = new LinkedHashSet<>(Set.of("minecraft", "forge", "geckolib"));

    public static ModList get()
    {
        return INSTANCE;
    }

    public boolean isLoaded(String modId)
    {
        return modIds.contains(modId);
    }

    /** Called by the loader for each @Mod it constructs. */
    public void addMod(String modId)
    {
        modIds.add(modId);
    }
}
