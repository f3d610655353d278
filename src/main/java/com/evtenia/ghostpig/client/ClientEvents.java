/*
 * Routes Forge client events into the mod's client-side helpers. clientTick drives their per-tick
 * updates at the end of each client tick, and renderTick applies per-frame view overrides. The
 * viewport, fog, HUD, hand, sound, input and screen handlers read shared static state to decide
 * what to change or cancel, such as VoidDream.active(), ClientState.cameraRaised() and whether a
 * pig is holding the player. The void dream takes priority in most handlers and returns early, so
 * the other effects stay off while it runs. Logging out resets every helper so no state reaches
 * the next session.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.client.render.VoidRenderer;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.item.GhostCameraItem;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModSounds;
import com.evtenia.ghostpig.common.world.Nights;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side game-bus event handlers.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientEvents {

    /** The vanilla overlays hidden while the camera or binoculars are up or while waking. */
    private static final Set<ResourceLocation> HIDDEN = Set.of(
            VanillaGuiOverlay.HOTBAR.id(), VanillaGuiOverlay.CROSSHAIR.id(),
            VanillaGuiOverlay.PLAYER_HEALTH.id(), VanillaGuiOverlay.ARMOR_LEVEL.id(),
            VanillaGuiOverlay.FOOD_LEVEL.id(), VanillaGuiOverlay.AIR_LEVEL.id(),
            VanillaGuiOverlay.MOUNT_HEALTH.id(), VanillaGuiOverlay.JUMP_BAR.id(),
            VanillaGuiOverlay.EXPERIENCE_BAR.id(), VanillaGuiOverlay.ITEM_NAME.id(),
            VanillaGuiOverlay.POTION_ICONS.id(), Crosshair.OVERLAY);

    /** Ticks the use key has been held down. */
    private static int useHeld;

    private ClientEvents() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase counts, so each helper and the useHeld counter advance once per
        // client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // useHeld counts consecutive ticks while the use key reads as down and drops to 0 on the
        // first tick it is up; interaction reads it to stop the camera from repeating.
        useHeld = mc.f_91066_.f_92095_.m_90857_() ? useHeld + 1 : 0;

        // Runs without a world too, for the title screen.
        MenuMusic.tick(mc);

        // World-bound ticks stop while the game is paused.
        if (mc.f_91073_ != null && mc.f_91074_ != null && !mc.m_91104_()) {
            // These helpers tick in this fixed order, and only with both a level and a player
            // present; the player check also keeps the tick-count test below from failing on null.
            WakeUp.tick(mc);
            Binoculars.tick(mc);
            ClientState.tick();
            ClientCues.tick(mc);
            ClientHold.tick(mc);
            RadioCaptions.tick(mc);
            Hallucination.tick(mc);
            VoidDream.tick(mc);
            ClientCracks.tick(mc);
            CameraMotion.tick(mc);
            DeathScene.tick(mc);
            letGoHere(mc);
            // Breath is checked only on every 30th value of the player's f_19797_ counter, not
            // every tick, since breathe scans a 16-block box for pigs.
            if (mc.f_91074_.f_19797_ % 30 == 0) breathe(mc);
        }

        // NightShader ticks even while paused or with no world, so its own code must cope with a
        // null level.
        NightShader.tick(mc);

        // Ambience needs the level and an unpaused game but not the player.
        if (mc.f_91073_ != null && !mc.m_91104_()) NightAmbience.tick(mc);
    }

    /** Visible breath from the player's mouth while an undisguised ghost pig is near. */
    private static void breathe(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        // No breath when player.m_5842_() holds; the pig search below uses the player's box grown
        // 16 blocks each way and skips disguised pigs.
        if (player == null || mc.f_91073_ == null || player.m_5842_()) return;
        if (mc.f_91073_.m_6443_(GhostPigEntity.class,
                player.m_20191_().m_82400_(16.0), p -> !p.isDisguised()).isEmpty()) return;
        Vec3 look = player.m_20252_(1.0F);
        // The puff starts 0.45 blocks along the look vector from player.m_146892_() and 0.15
        // blocks lower.
        Vec3 mouth = player.m_146892_().m_82549_(look.m_82490_(0.45)).m_82520_(0, -0.15, 0);
        RandomSource rand = player.m_217043_();
        // Three particles per call, each drifting forward at 0.03 of the look vector with a small
        // random sideways jitter and a fixed 0.008 upward drift.
        for (int i = 0; i < 3; i++) {
            mc.f_91073_.m_7106_(ParticleTypes.f_123796_,
                    mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                    look.f_82479_ * 0.03 + (rand.m_188500_() - 0.5) * 0.01,
                    0.008,
                    look.f_82481_ * 0.03 + (rand.m_188500_() - 0.5) * 0.01);
        }
    }

    /** Ticks spent riding a ghost pig that is no longer holding the player. */
    @Nullable private static int stuckTicks;

    /** Dismounts the player if they stay on a pig that is not in hold mode. */
    private static void letGoHere(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        // Any tick not spent on a non-holding pig clears the counter, so only consecutive ticks
        // count.
        if (player == null || !(player.m_20202_() instanceof GhostPigEntity pig)
                || pig.getMode() == GhostPigEntity.Mode.HOLD) { stuckTicks = 0; return; }
        // The pre-increment means the dismount fires on the 11th consecutive tick, when stuckTicks
        // reaches 11, and the count then starts again.
        if (++stuckTicks > 10) { player.m_6038_(); stuckTicks = 0; }
    }

    /** The ghost pig holding the player, or null. */
    private static GhostPigEntity holder(Minecraft mc) {
        // Riding a pig in any other mode returns null, so callers treat only HOLD as being held.
        return mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof GhostPigEntity p
                && p.getMode() == GhostPigEntity.Mode.HOLD ? p : null;
    }

    /** Turns the held player to face the pig holding them. */
    private static void lookAtHolder(Minecraft mc, float partialTick) {
        GhostPigEntity pig = holder(mc);
        LocalPlayer player = mc.f_91074_;
        if (pig == null || player == null) return;
        // The direction runs from player.m_20299_ to the pig's facePoint, both taken at the same
        // partial tick so they match the frame.
        Vec3 to = pig.facePoint(partialTick).m_82546_(player.m_20299_(partialTick));
        // 57.2957763671875 is 180/π, turning the angles from radians into degrees before the yaw
        // is shifted by 90.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) (-Mth.m_14136_(to.f_82480_,
                Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * 57.2957763671875D);
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        // Every rotation field, including f_19859_, f_19860_, the m_5616_ value and f_20886_, gets
        // the same angle each frame so none lags behind and is blended back in.
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
        player.m_5616_(yaw);
        player.f_20886_ = yaw;
    }

    @SubscribeEvent
    public static void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // The dream's bob replaces both CameraMotion and the hold shake; the early return skips
        // them.
        if (VoidDream.active()) {
            event.setRoll(event.getRoll() + VoidDream.bobRoll((float) event.getPartialTick()));
            event.setPitch(event.getPitch() + VoidDream.bobPitch((float) event.getPartialTick()));
            return;
        }
        CameraMotion.angles(event);
        // Shake while held by the pig, scaled by the blood level.
        float blood = ClientState.blood((float) event.getPartialTick());
        if (blood > 0f && holder(Minecraft.m_91087_()) != null) {
            // Time is the player's f_19797_ plus the partial tick; both terms scale linearly with
            // blood, so at blood 0.5 the roll and pitch swing half as far as at 1.
            float t = Minecraft.m_91087_().f_91074_.f_19797_ + (float) event.getPartialTick();
            event.setRoll(event.getRoll() + Mth.m_14031_(t * 2.3f) * 8f * blood);
            event.setPitch(event.getPitch() + Mth.m_14031_(t * 3.1f) * 3f * blood);
        }
    }

    /** Per-frame view overrides. */
    @SubscribeEvent
    public static void renderTick(TickEvent.RenderTickEvent event) {
        // Only START, so the overrides land once per frame and before the frame is drawn.
        if (event.phase != TickEvent.Phase.START) return;
        Minecraft mc = Minecraft.m_91087_();
        // Order matters: later calls such as ClientHold.look blend from whatever rotation the
        // earlier ones have already set.
        lookAtHolder(mc, event.renderTickTime);
        VoidDream.frame(mc, event.renderTickTime);
        ClientCues.lookDown(mc, event.renderTickTime);
        ClientHold.look(mc, event.renderTickTime);
        NightShader.frame(mc, event.renderTickTime);
    }

    // ------------------------------------------------------------------ camera

    @SubscribeEvent
    public static void computeFov(ViewportEvent.ComputeFov event) {
        // CameraMotion's factor, or 1.06 in the dream, applies only when the configured FOV was
        // used; binoculars and the camera zoom below apply either way.
        if (event.usedConfiguredFov()) {
            event.setFOV(event.getFOV() * (VoidDream.active() ? 1.06D : CameraMotion.fov((float) event.getPartialTick())));
        }
        // The raised camera's zoom is the camera's own (GhostCameraClientState), applied once.
        event.setFOV(Binoculars.fov(event.getFOV(), (float) event.getPartialTick()));
    }

    @SubscribeEvent(receiveCanceled = true)
    public static void scroll(InputEvent.MouseScrollingEvent event) {
        // Binoculars take the wheel; a raised camera's wheel is the camera's own zoom, sound and
        // FOV (GhostCameraClientState, which cancels it), and steps the night shader's zoom here.
        if (Binoculars.scroll(event.getScrollDelta())) event.setCanceled(true);
        else if (ClientState.cameraRaised()) ClientState.scroll(event.getScrollDelta());
    }

    @SubscribeEvent
    public static void renderHand(RenderHandEvent event) {
        // The hand is hidden with a raised camera, once binoculars pass half raised, during a
        // hold, or in the dream.
        if (ClientState.cameraRaised() || Binoculars.raise(event.getPartialTick()) > 0.5f
                || holder(Minecraft.m_91087_()) != null || VoidDream.active()) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hideHud(RenderGuiOverlayEvent.Pre event) {
        if (VoidDream.active()) {
            // In the dream only the dream's own overlay and the mod crosshair draw; every other
            // overlay is canceled.
            if (!event.getOverlay().id().equals(VoidDream.OVERLAY) && !event.getOverlay().id().equals(Crosshair.OVERLAY)) event.setCanceled(true);
            return;
        }
        // The vanilla crosshair is always canceled outside the dream; Crosshair.OVERLAY is in
        // HIDDEN, so it too disappears while the camera, binoculars or wake-up are active.
        if (event.getOverlay().id().equals(VanillaGuiOverlay.CROSSHAIR.id())) {
            event.setCanceled(true);
            return;
        }
        if (ClientState.cameraRaised() || Binoculars.using() || WakeUp.active()) {
            if (HIDDEN.contains(event.getOverlay().id())) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every static helper is cleared on logout, so no hold, dream or other static state
        // carries into the next world or server.
        ClientState.reset();
        NightShader.reset();
        ClientCues.reset();
        ClientHold.reset();
        RadioCaptions.reset();
        Hallucination.reset();
        VoidDream.reset();
        ClientCracks.reset();
        CameraMotion.reset();
        NightAmbience.reset();
        WakeUp.reset();
        Binoculars.reset();
        PhotoCapture.reset();
        PhotoCache.reset();
        DeathScene.reset();
    }

    @SubscribeEvent
    public static void levelStage(RenderLevelStageEvent event) {
        // PhotoCapture and VoidRenderer see every stage; the cracks draw only in the
        // translucent-block stage and never during the dream.
        PhotoCapture.stage(event);
        VoidRenderer.stage(event);
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (VoidDream.active()) return;
        MultiBufferSource.BufferSource source = Minecraft.m_91087_().m_91269_().m_110104_();
        ClientCracks.render(event.getPoseStack(), source, event.getCamera());
        source.m_109911_();
    }

    /** Freezes movement input while cues or a hold are active. */
    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent event) {
        // The dream sees the input first; a cue or hold then zeroes every field, so the freeze
        // overrides anything the dream set.
        VoidDream.input(event.getInput());
        if (ClientCues.held() || ClientHold.active()) {
            event.getInput().f_108573_ = false;
            event.getInput().f_108567_ = 0.0F;
            event.getInput().f_108566_ = 0.0F;
            event.getInput().f_108572_ = false;
            event.getInput().f_108568_ = false;
            event.getInput().f_108569_ = false;
            event.getInput().f_108570_ = false;
            event.getInput().f_108571_ = false;
        }
    }

    // ------------------------------------------------------------------ death

    @SubscribeEvent
    public static void screenOpening(ScreenEvent.Opening event) {
        Screen newScreen = event.getNewScreen();
        // Bed chat is blocked for the whole dream.
        if (VoidDream.active() && newScreen instanceof InBedChatScreen) {
            event.setCanceled(true);
            return;
        }
        // Swap the vanilla death screen for the mod's own.
        if (newScreen instanceof DeathScreen && !(newScreen instanceof GhostDeathScreen)) {
            // GhostDeathScreen is itself a DeathScreen, so the exclusion keeps the replacement
            // from being replaced again; it receives the level's hardcore flag and whether the
            // death scene is running.
            Minecraft mc0 = Minecraft.m_91087_();
            boolean hardcore = mc0.f_91073_ != null && mc0.f_91073_.m_6106_().m_5466_();
            event.setNewScreen(new GhostDeathScreen(hardcore, DeathScene.active()));
            return;
        }
        // Swap the vanilla title screen for the custom menu when it is enabled.
        if (newScreen != null && newScreen.getClass() == TitleScreen.class
                && GhostPigConfig.customMenu()
                && !Minecraft.m_91087_().m_91402_()) {
            // The class must match exactly, so subclasses of TitleScreen are left alone; the swap
            // also needs the customMenu setting on and m_91402_() false.
            event.setNewScreen(GhostTitleScreen.replacing());
        }
    }

    /** Adds a button to the vanilla title screen that switches to the custom menu. */
    @SubscribeEvent
    public static void screenInit(ScreenEvent.Init.Post event) {
        // The same exact-class test means the button is added only to the plain vanilla title
        // screen.
        if (event.getScreen().getClass() == TitleScreen.class
                && !Minecraft.m_91087_().m_91402_()) {
            // The 98 by 16 button at (4, 30), under the mod's "MAIN MENU CONFIG", saves customMenu
            // as true before opening the custom menu, so later title screens are swapped in
            // screenOpening.
            event.addListener(Button.m_253074_(
                            Component.m_237115_("menu.ghostpig.custom"), btn -> {
                        GhostPigConfig.setCustomMenu(true);
                        Minecraft.m_91087_().m_91152_(new GhostTitleScreen());
                    }).m_252987_(4, 30, 98, 16).m_253136_());
        }
    }

    /**
     * Blocks key interactions while dreaming, dying or held; otherwise an attack takes a photo with
     * the camera raised, or struggles against the holding pig.
     */
    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        // This check comes first, so no use, attack or pick action reaches the game during the
        // dream, the death scene or a hold, and the arm does not swing.
        if (VoidDream.active() || DeathScene.active() || ClientHold.active()) { event.setSwingHand(false); event.setCanceled(true); return; }
        // A held use key does not repeat with the camera.
        if (event.isUseItem() && mc.f_91074_ != null
                && mc.f_91074_.m_21120_(event.getHand()).m_41720_() instanceof GhostCameraItem
                && useHeld > 1) {
            // useHeld above 1 means the key has stayed down past one tick, so only a fresh press
            // reaches the camera's use action.
            event.setSwingHand(false);
            event.setCanceled(true);
            return;
        }
        if (!event.isAttack()) return;
        // A raised camera turns the attack into a shutter press with no swing.
        if (ClientState.cameraRaised()) {
            event.setSwingHand(false);
            event.setCanceled(true);
            PhotoCapture.press(mc);
            return;
        }
        if (holder(mc) != null) {
            // When held, the attack still swings the arm but is canceled locally;
            // ModNetworking.struggle sends it on instead.
            event.setSwingHand(true);
            event.setCanceled(true);
            ModNetworking.struggle();
        }
    }

    /** Hides a dying player whose corpse entity is nearby. */
    @SubscribeEvent
    public static void renderPlayer(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // Only a player for which m_21224_() holds is hidden, and only if a corpse owned by that
        // player's m_20148_ id lies within the box grown 3 blocks; other players' corpses do not
        // count.
        if (player.m_21224_() && !player.m_9236_()
                .m_6443_(CorpseEntity.class,
                        player.m_20191_().m_82400_(3.0D),
                        c -> c.owner().filter(player.m_20148_()::equals).isPresent()).isEmpty()) {
            event.setCanceled(true);
        }
    }

    /**
     * On the title screen only the mod's menu music may play; during the void dream only the
     * dream's own sounds.
     */
    @SubscribeEvent
    public static void sound(PlaySoundEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        SoundInstance sound = event.getOriginalSound();
        // On the title screen, music other than MAIN_MENU_MUSIC is dropped by setting the sound to null;
        // other sound sources play as usual.
        if (mc.f_91080_ instanceof TitleScreen && sound != null
                && sound.m_8070_() == SoundSource.MUSIC
                && !sound.m_7904_().equals(ModSounds.MAIN_MENU_MUSIC.get().m_11660_())) {
            event.setSound(null);
            return;
        }
        // During the dream every sound that VoidDream.ours rejects is dropped.
        if (VoidDream.active() && event.getOriginalSound() != null
                && !VoidDream.ours(event.getOriginalSound())) event.setSound(null);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog event) {
        if (VoidDream.active()) {
            // Canceling is what makes Forge use the new distances; the dream sets them outright to
            // 24 and 150.
            event.setNearPlaneDistance(24f);
            event.setFarPlaneDistance(150f);
            event.setCanceled(true);
            return;
        }
        // Close fog on moonless nights.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && Nights.moonless(mc.f_91073_)) {
            // Math.min only ever pulls the fog closer: a far plane of 192 becomes 40, while one
            // already below 40 is kept.
            event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), 1.5F));
            event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), 40.0F));
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (VoidDream.active()) {
            // Black fog in the void.
            event.setRed(0.0F);
            event.setGreen(0.0F);
            event.setBlue(0.0F);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && Nights.moonless(mc.f_91073_)) {
            // Red and green drop to 30% and blue to 35%, leaving a slight blue cast; e.g. a 0.5
            // grey becomes 0.15, 0.15, 0.175.
            event.setRed(event.getRed() * 0.30F);
            event.setGreen(event.getGreen() * 0.30F);
            event.setBlue(event.getBlue() * 0.35F);
        }
    }

}
