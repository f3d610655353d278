// Stand-in for Forge's DeferredRegister: collects suppliers by name and registers them when its registry's RegisterEvent fires.
package net.minecraftforge.registries;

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
            throw new IllegalStateException(modid + ":" + name + " comes too late: the " + registry.getRegistryName() + " registry is already filled");
        }
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name));
        if (entries.putIfAbsent((RegistryObject<T>) object, supplier) != null)
        {
            throw new IllegalArgumentException(modid + ":" + name + " is already in this register");
        }
        return object;
    }

    /**
     * Each call adds another listener in this stub, so registering to a second bus runs addEntries
     * twice, while Forge's DeferredRegister throws when registered to more than one bus.
     */
    public void register(IEventBus bus)
    {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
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
}
