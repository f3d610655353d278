/*
 * Entry point of the ghostpig mod. The constructor runs once at load: it attaches the seven
 * deferred registries and both config specs to the mod event bus, then adds three mod-bus
 * listeners that fire later in loading. Common setup registers networking and the ghost pig's
 * spawn placement. Attribute creation gives each custom mob its attribute set, and the
 * creative-tab listener adds spawn eggs. The nested ForgeEvents class listens on the game-wide
 * Forge bus and adds the mod's commands.
 */
package com.evtenia.ghostpig;

import com.evtenia.ghostpig.client.ClientSetup;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.AbnormalPlayerEntity;
import com.evtenia.ghostpig.common.entity.BleedingPigEntity;
import com.evtenia.ghostpig.common.entity.CultistEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;
import com.evtenia.ghostpig.common.entity.SewnPigEntity;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.entity.UnknownPigEntity;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;
import com.evtenia.ghostpig.common.event.GhostPigCommands;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModBlockEntities;
import com.evtenia.ghostpig.common.registry.ModBlocks;
import com.evtenia.ghostpig.common.registry.ModEffects;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModItems;
import com.evtenia.ghostpig.common.registry.ModParticles;
import com.evtenia.ghostpig.common.registry.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import software.bernie.geckolib.GeckoLib;

@Mod("ghostpig")
public final class GhostPigMod
{
    public static final String MOD_ID = "ghostpig";

    public GhostPigMod()
    {
        // The mod-specific bus: deferred registers and lifecycle listeners go here, while game
        // events go to the Forge bus that ForgeEvents uses.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Started before any registry is attached, so GeckoLib is ready when the animated
        // entities, items and block entity are set up.
        GeckoLib.initialize();

        // A DeferredRegister fills its registry only once attached to the mod bus; one left
        // unattached registers nothing, so each new register needs a line here.
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModParticles.PARTICLES.register(modBus);
        ModEffects.EFFECTS.register(modBus);
        // The COMMON config is loaded on both sides, the CLIENT config only on the client.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GhostPigConfig.COMMON_SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, GhostPigConfig.CLIENT_SPEC);
        // The method reference is resolved only on the physical client, so ClientSetup and its
        // client-only imports are never loaded on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientSetup::registerMenuOptions);
        // These handlers run later in loading, in the order Forge fires their events rather than
        // the order they are added.
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::registerAttributes);
        modBus.addListener(this::buildCreativeTabs);
    }

    /**
     * Builds a ResourceLocation in this mod's namespace, e.g. id("geo/abnormal_pig.geo.json")
     * gives ghostpig:geo/abnormal_pig.geo.json.
     */
    public static ResourceLocation id(String path)
    {
        return new ResourceLocation(MOD_ID, path);
    }

    private void commonSetup(FMLCommonSetupEvent event)
    {
        // Network registration runs directly in the setup event, which may be on a parallel
        // loading thread.
        ModNetworking.register();
        // Deferred with enqueueWork so it runs on the main thread after parallel setup. It lets
        // the ghost pig spawn only on ground, with height taken from the motion-blocking heightmap
        // that ignores leaves, and only where GhostPigEntity.canSpawn allows.
        event.enqueueWork(() -> SpawnPlacements.m_21754_(
            ModEntities.GHOST_PIG.get(),
            SpawnPlacements.Type.ON_GROUND,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            GhostPigEntity::canSpawn));
    }

    private void registerAttributes(EntityAttributeCreationEvent event)
    {
        // Every type in ALL_GHOST_PIGS shares the attribute layout from GhostPigEntity, with a
        // freshly built set for each type.
        ModEntities.ALL_GHOST_PIGS.forEach(type -> event.put(type.get(), GhostPigEntity.createAttributes().m_22265_()));
        // A living entity type with no entry here has no attributes and fails when spawned, so
        // each new mob type needs its own put; these two take their builder from a differently
        // named static factory than the rest.
        event.put(ModEntities.ABNORMAL_PIG.get(), AbnormalPigEntity.m_29503_().m_22265_());
        event.put(ModEntities.UNKNOWN_PIG.get(), UnknownPigEntity.m_29503_().m_22265_());
        event.put(ModEntities.ABNORMAL_PLAYER.get(), AbnormalPlayerEntity.createAttributes().m_22265_());
        event.put(ModEntities.MALFORMED_PIG.get(), MalformedPigEntity.createAttributes().m_22265_());
        event.put(ModEntities.TWISTED_MALFORMED_PIG.get(), TwistedMalformedPigEntity.createAttributes().m_22265_());
        event.put(ModEntities.CULTIST.get(), CultistEntity.createAttributes().m_22265_());
        event.put(ModEntities.SHAPESHIFTER.get(), ShapeshifterEntity.createAttributes().m_22265_());
        event.put(ModEntities.WEIRD_ANIMAL.get(), WeirdAnimalEntity.createAttributes().m_22265_());
        event.put(ModEntities.BLEEDING_PIG.get(), BleedingPigEntity.createAttributes().m_22265_());
        event.put(ModEntities.SEWN_PIG.get(), SewnPigEntity.createAttributes().m_22265_());
    }

    private void buildCreativeTabs(BuildCreativeModeTabContentsEvent event)
    {
        // Only this one vanilla tab gets the three eggs; events for every other tab pass through
        // unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256731_)
        {
            event.m_246326_(ModItems.GHOSTPIG_SPAWN_EGG.get());
            event.m_246326_(ModItems.MALFORMED_PIG_SPAWN_EGG.get());
            event.m_246326_(ModItems.TWISTED_MALFORMED_PIG_SPAWN_EGG.get());
        }
    }

    /**
     * With no bus given, this subscriber sits on the Forge game bus, which is where
     * RegisterCommandsEvent fires.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID)
    public static final class ForgeEvents
    {
        /**
         * Holds only static handlers, so it is never instantiated.
         */
        private ForgeEvents()
        {
        }

        @SubscribeEvent
        public static void registerCommands(RegisterCommandsEvent event)
        {
            // Hands the command tree to GhostPigCommands each time Forge asks for commands.
            GhostPigCommands.register(event);
        }
    }
}
