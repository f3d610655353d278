// Stand-in for Forge's RegisterEvent: posted on the mod bus once per registry; listeners register into the one it is for.
package net.minecraftforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event
{
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final IForgeRegistry<?> forgeRegistry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, IForgeRegistry<?> forgeRegistry)
    {
        this.registryKey = registryKey;
        this.forgeRegistry = forgeRegistry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey()
    {
        return registryKey;
    }

    public IForgeRegistry<?> getForgeRegistry()
    {
        return forgeRegistry;
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer)
    {
        if (registryKey.equals(key))
        {
            IForgeRegistry<T> registry = (IForgeRegistry<T>) forgeRegistry;
            // With a null forgeRegistry this method reference throws NullPointerException in this
            // stub, while Forge's RegisterEvent then registers into the vanilla registry.
            consumer.accept(registry::register);
        }
    }

    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier)
    {
        register(key, helper -> helper.register(name, valueSupplier.get()));
    }

    @FunctionalInterface
    public interface RegisterHelper<T>
    {
        void register(ResourceLocation name, T value);
    }
}
