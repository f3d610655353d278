/*
 * Connects the mod's client pieces to Forge's mod event bus, on the client only. As each
 * registration event fires, it binds renderers to entity and block entity types, adds resource
 * reload listeners, places GUI overlays in the HUD stack and attaches particle providers. The
 * reload listeners clear cached state in several client classes, so that state is rebuilt from the
 * new resources. registerMenuOptions has no @SubscribeEvent; GhostPigMod's constructor calls it,
 * while ModLoadingContext refers to this mod.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.client.render.BleedingPigRenderer;
import com.evtenia.ghostpig.client.render.CorpseRenderer;
import com.evtenia.ghostpig.client.render.CultistRenderer;
import com.evtenia.ghostpig.client.render.Hollows;
import com.evtenia.ghostpig.client.render.MimicRenderer;
import com.evtenia.ghostpig.client.render.PigCrossRenderer;
import com.evtenia.ghostpig.client.render.SewnPigRenderer;
import com.evtenia.ghostpig.client.render.ShapeshifterRenderer;
import com.evtenia.ghostpig.client.render.WeirdAnimalRenderer;
import com.evtenia.ghostpig.client.rig.RigStore;
import com.evtenia.ghostpig.common.registry.ModBlockEntities;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModParticles;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type is paired with a renderer factory, and the registry supplier is
        // resolved with get() when the event fires.
        event.registerEntityRenderer(ModEntities.GHOST_PIG.get(), GhostPigRenderer::new);
        event.registerEntityRenderer(ModEntities.CULTIST.get(), CultistRenderer::new);
        event.registerEntityRenderer(ModEntities.SHAPESHIFTER.get(), ShapeshifterRenderer::new);
        event.registerEntityRenderer(ModEntities.WEIRD_ANIMAL.get(), WeirdAnimalRenderer::new);
        event.registerEntityRenderer(ModEntities.CORPSE.get(), CorpseRenderer::new);
        event.registerEntityRenderer(ModEntities.MIMIC.get(), MimicRenderer::new);
        event.registerEntityRenderer(ModEntities.BLEEDING_PIG.get(), BleedingPigRenderer::new);
        event.registerEntityRenderer(ModEntities.SEWN_PIG.get(), SewnPigRenderer::new);
        // The pig cross is a block entity, so it uses the block entity renderer path, not the
        // entity one.
        event.registerBlockEntityRenderer(ModBlockEntities.PIG_CROSS.get(), PigCrossRenderer::new);
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // RigStore is itself a reload listener and reloads the rigs on every resource reload;
        // ClientSelfTest reads from it.
        event.registerReloadListener(RigStore.INSTANCE);
        // Drop cached client data whenever resources are reloaded.
        event.registerReloadListener((ResourceManagerReloadListener)
                manager -> NightShader.reset());
        // The cast selects the single-method ResourceManagerReloadListener interface, which lets a
        // plain lambda act as a listener.
        event.registerReloadListener((ResourceManagerReloadListener)
                manager -> Hollows.reset());
        event.registerReloadListener((ResourceManagerReloadListener)
                manager -> JournalText.forget());
        event.registerReloadListener((ResourceManagerReloadListener)
                manager -> ClientNotes.forget());
        event.registerReloadListener((ResourceManagerReloadListener)
                manager -> RadioCaptions.forget());
    }

    @SuppressWarnings({"deprecation", "removal"})
    public static void registerMenuOptions() {
        // Supplies a factory that builds MenuOptionsScreen with the calling screen as its parent,
        // so closing it can return there; the suppressions cover the deprecated extension point
        // API.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new MenuOptionsScreen(parent)));
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Registration order sets the draw order of these overlays.
        event.registerBelowAll("blood", Overlays::blood);
        // Below-all layers sit under the vanilla HUD, so flicker and blood tint the view without
        // covering the hotbar; each goes under the ones before it, so blood draws over flicker.
        event.registerBelowAll("flicker", Overlays::flicker);
        // Noise is anchored just above the hotbar, and the dot just above the vanilla crosshair.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "noise", Overlays::noise);
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "dot", Crosshair::render);
        // Above-all layers draw in this order, so the radio captions come last and end on top of
        // the death scene's red edges and every other full-screen layer.
        // No "viewfinder" (CameraHud): the raised camera's viewfinder is the camera's own,
        // GhostCameraClientState's, drawn once.
        event.registerAboveAll("binoculars", Binoculars::overlay);
        event.registerAboveAll("dream", VoidDream::overlay);
        event.registerAboveAll("wake", WakeUp::overlay);
        event.registerAboveAll("death", DeathScene::overlay);
        event.registerAboveAll("radio", RadioCaptions::overlay);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // Both particles are registered as sprite sets, so each provider receives the sprites
        // loaded for its particle type.
        event.registerSpriteSet(ModParticles.GIB.get(), GibParticle.Provider::new);
        event.registerSpriteSet(ModParticles.BLOOD_DRIP.get(), BloodDripParticle.Provider::new);
    }
}
