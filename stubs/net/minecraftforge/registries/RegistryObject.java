// Stand-in for Forge's RegistryObject: a named handle filled when its DeferredRegister registers on RegisterEvent.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T>
{
    private final ResourceLocation name;
    private T value;

    /**
     * Starts empty in this stub, while Forge's RegistryObject fills itself at creation when its
     * registry already holds the name.
     */
    RegistryObject(ResourceLocation name)
    {
        this.name = name;
    }

    void updateReference(T newValue)
    {
        value = newValue;
    }

    @Override
    public T get()
    {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId()
    {
        return name;
    }

    public boolean isPresent()
    {
        return value != null;
    }
}
