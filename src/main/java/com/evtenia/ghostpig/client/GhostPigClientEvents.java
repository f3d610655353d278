/*
 * Client-side Forge event wiring for the mod, split into two classes. The mod-bus class runs once,
 * when renderers are registered. The game-bus class fires throughout play. ModBus registers the
 * poly-mesh model factory and binds each listed entity and block entity type to its renderer.
 * ForgeBus steers screen openings toward the intro and the custom title screen, and adds a config
 * button to title screens. It routes typed characters, scrolling and FOV through the secret-menu
 * and ghost-camera state classes, advances five client state classes once per tick, and draws
 * their overlays, hiding vanilla HUD parts while the secret HUD is active.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.registry.ModBlockEntities;
import com.evtenia.ghostpig.common.registry.ModEntities;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.loading.object.BakedModelFactory;

public final class GhostPigClientEvents {
    private GhostPigClientEvents() {
    }

    @Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The factory is registered for the "ghostpig" namespace before any renderer is bound,
            // so this mod's geometry is baked through GhostPigPolyMeshModelFactory, which also
            // builds poly-mesh bones.
            BakedModelFactory.register("ghostpig", new GhostPigPolyMeshModelFactory());
            // Every entry in ALL_GHOST_PIGS shares GhostPigRenderer, while each of the other
            // entity and block entity types below gets its own renderer.
            ModEntities.ALL_GHOST_PIGS.forEach(entity -> event.registerEntityRenderer(
                    entity.get(),
                    GhostPigRenderer::new
            ));
            event.registerEntityRenderer(ModEntities.ABNORMAL_PIG.get(), AbnormalPigRenderer::new);
            event.registerEntityRenderer(ModEntities.UNKNOWN_PIG.get(), UnknownPigRenderer::new);
            event.registerEntityRenderer(ModEntities.ABNORMAL_PLAYER.get(), AbnormalPlayerRenderer::new);
            event.registerEntityRenderer(ModEntities.MALFORMED_PIG.get(), MalformedPigRenderer::new);
            event.registerEntityRenderer(ModEntities.TWISTED_MALFORMED_PIG.get(), TwistedMalformedPigRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.ABNORMAL_PIG_CROSS_BLOCK.get(), AbnormalPigCrossBlockRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.DEAD_ANIMAL_BLOCK.get(), DeadAnimalBlockRenderer::new);
        }
    }

    @Mod.EventBusSubscriber(modid = "ghostpig", value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {
        }

        // Runs before the other version's title swap, so the intro and this menu come first
        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void openingScreen(ScreenEvent.Opening event) {
            // While the secret HUD is active an inventory screen is cancelled outright, so it
            // never opens.
            if (GhostPigSecretMenuClient.isSecretHudActive() && event.getScreen() instanceof InventoryScreen) {
                event.setCanceled(true);
                return;
            }
            // GhostPigTitleScreen is excluded so that the replacement screen set below does not
            // pass through this branch again when it is itself opened.
            if (event.getScreen() instanceof TitleScreen && !(event.getScreen() instanceof GhostPigTitleScreen)) {
                // Until the intro has played, the intro is shown first and is handed the screen to
                // show afterwards: the custom title screen when it is enabled, otherwise the title
                // screen that was about to open.
                if (!IntroScreen.hasPlayed()) {
                    Screen fallback = GhostPigMainMenuConfig.isCustomMenuEnabled() ? new GhostPigTitleScreen() : event.getScreen();
                    event.setNewScreen(new IntroScreen(fallback));
                    return;
                }

                // After the intro, the custom screen replaces the vanilla one only when the config
                // allows it; with the option off, the event is left as it is.
                if (GhostPigMainMenuConfig.isCustomMenuEnabled()) {
                    event.setNewScreen(new GhostPigTitleScreen());
                }
            }
        }

        /**
         * Adds a 134 by 20 button at (6, 6) to TitleScreen instances that are not GhostTitleScreen
         * instances; its handler builds a new config screen that keeps the current screen as its
         * parent.
         */
        @SubscribeEvent
        public static void initScreen(ScreenEvent.Init.Post event) {
            if (!(event.getScreen() instanceof TitleScreen) || event.getScreen() instanceof GhostTitleScreen) {
                return;
            }

            int width = 134;
            event.addListener(Button.m_253074_(Component.m_237113_("MAIN MENU CONFIG"), button ->
                    Minecraft.m_91087_().m_91152_(new GhostPigMainMenuConfigScreen(event.getScreen())))
                    .m_252987_(6, 6, width, 20)
                    .m_253136_());
        }

        /**
         * When the secret menu consumes the typed character, the event is cancelled, so the screen
         * itself does not receive it.
         */
        @SubscribeEvent
        public static void titleChar(ScreenEvent.CharacterTyped.Pre event) {
            if (GhostPigSecretMenuClient.handleTitleChar(event.getScreen(), event.getCodePoint())) {
                event.setCanceled(true);
            }
        }

        /**
         * Client ticks fire in both a start and an end phase; acting only on END advances each
         * state once per tick, always in this fixed order.
         */
        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            if (event.phase == TickEvent.Phase.END) {
                ClientFlickerState.tick();
                GhostPigSoundController.tick();
                GhostCameraClientState.tick();
                ClientEndingState.tick();
                GhostPigSecretMenuClient.tick();
            }
        }

        @SubscribeEvent
        public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            GhostPigSecretMenuClient.leftWorld();
        }

        /**
         * While the secret HUD is active, the nine vanilla overlays listed below are cancelled by
         * id; any overlay not listed, such as player health, still draws.
         */
        @SubscribeEvent
        public static void renderOverlayPre(RenderGuiOverlayEvent.Pre event) {
            if (!GhostPigSecretMenuClient.isSecretHudActive()) {
                return;
            }
            if (event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.ARMOR_LEVEL.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.FOOD_LEVEL.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.AIR_LEVEL.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.MOUNT_HEALTH.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.JUMP_BAR.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())
                    || event.getOverlay().id().equals(VanillaGuiOverlay.ITEM_NAME.id())) {
                event.setCanceled(true);
            }
        }

        /**
         * Draw order sets the layering: flicker goes first and the ending state last, so the
         * ending state lies above everything this handler draws; the camera view and day counter
         * are skipped while the secret HUD or the void dream is active.
         */
        @SubscribeEvent
        public static void renderOverlay(RenderGuiEvent.Post event) {
            ClientFlickerState.render(event.getGuiGraphics());
            // In the other version's dream its own overlay is the whole HUD
            if (!GhostPigSecretMenuClient.isSecretHudActive() && !VoidDream.active()) {
                GhostCameraClientState.render(event.getGuiGraphics());
                GhostPigDayCounterOverlay.render(event.getGuiGraphics());
            }
            ClientEndingState.render(event.getGuiGraphics());
        }

        /**
         * Each FOV value is passed through the ghost camera state, which returns the value to use
         * in its place.
         */
        @SubscribeEvent
        public static void computeFov(ViewportEvent.ComputeFov event) {
            event.setFOV(GhostCameraClientState.applyFov(event.getFOV()));
        }

        /**
         * The scroll is cancelled only when the ghost camera reports that it handled it; otherwise
         * vanilla scrolling proceeds.
         */
        @SubscribeEvent
        public static void mouseScroll(InputEvent.MouseScrollingEvent event) {
            if (GhostCameraClientState.handleMouseScroll(event.getScrollDelta())) {
                event.setCanceled(true);
            }
        }
    }
}
