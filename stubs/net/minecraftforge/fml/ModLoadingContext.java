// Stand-in for Forge's ModLoadingContext: what the mod being constructed registers with Forge (its configs).
package net.minecraftforge.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext
{
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** The mod id of the mod being constructed (set by the loader). */
    private String activeNamespace = "minecraft";
    /** Extension points the mod registered (e.g. its config screen factory), by their class. */
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public static ModLoadingContext get()
    {
        return INSTANCE;
    }

    public String getActiveNamespace()
    {
        return activeNamespace;
    }

    public void setActiveNamespace(String modId)
    {
        activeNamespace = modId;
    }

    /** The spec is saved as config/<modid>-<type>.toml and loaded now. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec)
    {
        ModConfig.register(new ModConfig(type, spec, activeNamespace));
    }

    public <T> void registerExtensionPoint(Class<? extends T> point, Supplier<T> extension)
    {
        extensionPoints.put(point, extension);
    }

    /** What the mod registered for this extension point, as Forge's mods list asks for it. */
    public <T> Optional<T> getExtensionPoint(Class<T> point)
    {
        return Optional.ofNullable(extensionPoints.get(point)).map(supplier -> point.cast(supplier.get()));
    }
}
