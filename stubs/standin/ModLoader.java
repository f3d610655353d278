// Stand-in for Forge's mod loading: finds the mod's @Mod and @Mod.EventBusSubscriber classes and fires the loading events.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader
{
    /** The package whose classes are scanned, as Forge scans the mod's jar. */
    private static final String MOD_PACKAGE = "com.evtenia.ghostpig";
    /** Vanilla holders whose static initializers register the minecraft: entries. */
    private static final List<String> VANILLA_HOLDERS = List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType", "net.minecraft.sounds.SoundEvents", "net.minecraft.world.effect.MobEffects",
        "net.minecraft.core.particles.ParticleTypes");

    /** What each creative tab received from BuildCreativeModeTabContentsEvent. */
    public static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TAB_CONTENTS = new LinkedHashMap<>();
    private static final List<String> REPORT = new ArrayList<>();
    private static boolean loaded;

    private ModLoader()
    {
    }

    /** Loads the mod once per JVM; returns the lines reporting what it registered. */
    public static synchronized List<String> load()
    {
        if (loaded)
        {
            return REPORT;
        }
        loaded = true;
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (String holder : VANILLA_HOLDERS)
        {
            try
            {
                Class.forName(holder, true, loader);
            }
            catch (ClassNotFoundException e)
            {
                // Not part of the stand-in yet: nothing of it is registered.
            }
        }

        // Only classes under the one fixed package are found here, where Forge reads scan data for
        // every class in each mod file, so a mod class outside that package is never constructed
        // or subscribed.
        List<Class<?>> classes = scan(loader);
        List<String> modIds = new ArrayList<>();
        for (Class<?> type : classes)
        {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null)
            {
                modIds.add(mod.value());
                ModList.get().addMod(mod.value());
                ModLoadingContext.get().setActiveNamespace(mod.value());
                construct(type);
            }
        }
        for (Class<?> type : classes)
        {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // The annotation's modid is ignored here, so a subscriber class tagged for another mod
            // is registered too, unlike Forge, which subscribes a class only for the mod whose id
            // it names.
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist))
            {
                subscriber.bus().bus().get().register(type);
            }
        }

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Only these seven registries get a RegisterEvent here, while Forge posts one for every
        // registry, so entries a mod registers on any other registry never appear.
        List<IForgeRegistry<?>> registries = List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.SOUND_EVENTS,
            ForgeRegistries.MOB_EFFECTS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.PARTICLE_TYPES, ForgeRegistries.BLOCK_ENTITY_TYPES);
        for (IForgeRegistry<?> registry : registries)
        {
            modBus.post(new RegisterEvent(registry.getRegistryKey(), registry));
        }

        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);

        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();

        if (FMLEnvironment.dist == Dist.CLIENT)
        {
            // The client's registration events: renderers, then the HUD layers.
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            GuiOverlayManager.init();
        }

        // Only the tab keys declared on CreativeModeTabs are built, all at once during load, while
        // the game posts this event for every tab, including a mod's own tabs, when tab contents
        // are built.
        for (ResourceKey<CreativeModeTab> tab : creativeTabs())
        {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            TAB_CONTENTS.put(tab, Collections.unmodifiableList(event.getEntries()));
        }

        // What each mod registered, through its DeferredRegisters or straight on RegisterEvent.
        for (IForgeRegistry<?> registry : registries)
        {
            for (String modId : modIds)
            {
                List<String> ids = registry.getKeys().stream().filter(id -> id.m_135827_().equals(modId)).map(Object::toString).toList();
                if (!ids.isEmpty())
                {
                    REPORT.add("[registry] " + modId + " " + registry.getRegistryName().m_135815_() + ": " + ids.size() + " (" + String.join(", ", ids) + ")");
                }
            }
        }
        REPORT.add("[attributes] " + attributes.size() + " entity types (" + entityIds(attributes.keySet()) + ")");
        REPORT.add("[spawn placement] " + entityIds(SpawnPlacements.registeredTypes()));
        TAB_CONTENTS.forEach((tab, entries) ->
        {
            if (!entries.isEmpty())
            {
                REPORT.add("[creative tab] " + tab.m_135782_().m_135815_() + ": "
                    + String.join(", ", entries.stream().map(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString()).toList()));
            }
        });
        NetworkRegistry.CHANNELS.forEach(channel -> REPORT.add("[network] " + channel));
        return REPORT;
    }

    private static String entityIds(java.util.Collection<? extends EntityType<?>> types)
    {
        return String.join(", ", types.stream().map(type -> ForgeRegistries.ENTITY_TYPES.getKey(type).toString()).sorted().toList());
    }

    private static void construct(Class<?> type)
    {
        try
        {
            type.getDeclaredConstructor().newInstance();
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {
            throw new IllegalStateException("Failed to create mod instance of " + type.getName(), e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Failed to create mod instance of " + type.getName(), e);
        }
    }

    /** The creative tab keys the game has: the ResourceKey constants of CreativeModeTabs. */
    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> creativeTabs()
    {
        List<ResourceKey<CreativeModeTab>> tabs = new ArrayList<>();
        for (java.lang.reflect.Field field : CreativeModeTabs.class.getDeclaredFields())
        {
            int modifiers = field.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(modifiers) && java.lang.reflect.Modifier.isPublic(modifiers) && field.getType() == ResourceKey.class)
            {
                try
                {
                    field.setAccessible(true);
                    tabs.add((ResourceKey<CreativeModeTab>) field.get(null));
                }
                catch (IllegalAccessException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
        return tabs;
    }

    /** Every class of the mod's package on the classpath (directories or jars), in name order; none is initialized. */
    static List<Class<?>> scan(ClassLoader loader)
    {
        String path = MOD_PACKAGE.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        try
        {
            for (URL url : Collections.list(loader.getResources(path)))
            {
                if (url.getProtocol().equals("jar"))
                {
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile())
                    {
                        jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(path + "/") && n.endsWith(".class"))
                            .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
                    }
                }
                else
                {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root))
                    {
                        names.addAll(files.filter(f -> f.toString().endsWith(".class"))
                            .map(f -> root.relativize(f).toString().replace('\\', '/'))
                            .map(n -> MOD_PACKAGE + "." + n.substring(0, n.length() - 6).replace('/', '.'))
                            .collect(Collectors.toList()));
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        catch (URISyntaxException e)
        {
            throw new IllegalStateException(e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names)
        {
            try
            {
                classes.add(Class.forName(name, false, loader));
            }
            catch (ClassNotFoundException | LinkageError e)
            {
                // A class that cannot load is one the scan skips, as Forge skips classes it cannot read.
            }
        }
        return classes;
    }
}
