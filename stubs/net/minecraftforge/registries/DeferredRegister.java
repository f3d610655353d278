// Stand-in for Forge's DeferredRegister: collects suppliers by name and registers them when its registry's RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T>
{
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    private DeferredRegister(IForgeRegistry<T> registry, String modid)
    {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid)
    {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier)
    {
        if (seenRegisterEvent)
        {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.putIfAbsent((RegistryObject<T>) object, supplier) != null)
        {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return object;
    }

    public void register(IEventBus bus)
    {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
        standin.ModLoader.track(this);
    }

    private void addEntries(RegisterEvent event)
    {
        if (event.getForgeRegistry() != registry)
        {
            return;
        }
        seenRegisterEvent = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : entries.entrySet())
        {
            T value = entry.getValue().get();
            registry.register(entry.getKey().getId(), value);
            entry.getKey().updateReference(value);
        }
    }

    public Collection<RegistryObject<T>> getEntries()
    {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public ResourceLocation getRegistryName()
    {
        return registry.getRegistryName();
    }

    public String getNamespace()
    {
        return modid;
    }
}
