package com.evtenia.ghostpig.client;

import static com.evtenia.ghostpig.Printed.count;
import static com.evtenia.ghostpig.Printed.has;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.network.ClientboundCrackPacket;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModEntities;
import com.evtenia.ghostpig.common.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** The other version's client handlers run from the launcher; where both versions act on one thing, one of them is seen. */
class ClientEventsTest
{
    @TempDir
    Path run;
    private Path before;
    private Launcher launcher;

    @BeforeEach
    void start() throws ReflectiveOperationException
    {
        this.before = Host.runDir;
        Host.runDir = this.run;
        // A new run of the game: the intro has not played, the mod's menu switch is read again.
        for (Field field : List.of(IntroScreen.class.getDeclaredField("played"), GhostPigMainMenuConfig.class.getDeclaredField("loaded")))
        {
            field.setAccessible(true);
            field.set(null, false);
        }
        this.launcher = new Launcher();
        Out.clear();
    }

    @AfterEach
    void stop()
    {
        this.launcher.line("quit");
        Host.runDir = this.before;
    }

    /** Job 2 and the rule: the intro, then one title screen (the mod's own while its switch is on), one menu music, no button over another. */
    @Test
    void oneTitleScreenAndOneMenuMusicAtATime()
    {
        List<String> start = this.run("tick 211", "tick 100");
        assertEquals(List.of("[sound] ghostpig:starting_minecraft_mod", "[screen] GhostPigTitleScreen", "[sound] ghostpig:main_menu_music"),
            start.stream().filter(l -> l.startsWith("[s")).toList(), "no other menu music over the intro or the mod's own");
        assertEquals(1, playing("ghostpig:main_menu_music"));

        // The mod's own menu switched off: the other version's custom menu takes the title screen, with its music and its button only.
        this.run("click MAIN MENU CONFIG", "click CUSTOM GHOSTPIG MENU: ON", "click DONE", "tick");
        assertInstanceOf(GhostTitleScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals(1, playing("ghostpig:main_menu_music"));
        List<String> custom = this.run("screen");
        assertTrue(custom.contains("  button \"Classic Menu\" at 4,4 98x16") && !has(custom, "MAIN MENU CONFIG"), custom.toString());

        // Its setting off: the plain title screen, no menu music, each version's switch in its own place.
        this.run("click Classic Menu", "tick");
        assertEquals(TitleScreen.class, Minecraft.m_91087_().f_91080_.getClass());
        assertEquals(0, playing("ghostpig:main_menu_music"));
        assertTrue(this.run("screen").containsAll(List.of("  button \"MAIN MENU CONFIG\" at 6,6 134x20", "  button \"Ghostpig Menu\" at 4,30 98x16")));
        this.run("click Ghostpig Menu");
        assertInstanceOf(GhostTitleScreen.class, Minecraft.m_91087_().f_91080_);
    }

    /** Job 3: Forge's mods list, its Config button, the menu options' toggles saved to the client config. */
    @Test
    void configOpensTheMenuOptionsAndSavesThem() throws IOException
    {
        this.run("tick 211");
        assertEquals(List.of("[screen] ModListScreen", "[screen] MenuOptionsScreen"), this.run("config"));
        this.run("click Title menu: Ghostpig", "click Menu music: options.on");
        List<String> options = this.run("screen");
        assertTrue(options.contains("  button \"Title menu: Classic\" at 103,86 220x20") && options.contains("  button \"Menu music: options.off\" at 103,110 220x20"),
            options.toString());
        String saved = Files.readString(this.run.resolve("config/ghostpig-client.toml"));
        assertTrue(saved.contains("customMainMenu = false") && saved.contains("menuMusic = false"), saved);
        assertEquals(List.of("[screen] ModListScreen"), this.run("click gui.done"));
        assertEquals(List.of("[screen] GhostPigTitleScreen"), this.run("click Done").stream().filter(l -> l.startsWith("[screen]")).toList());
    }

    /** Job 2 and 6 and the rule: the raised camera zooms once, by its own wheel and viewfinder; the binoculars have theirs. */
    @Test
    void cameraAndBinocularsZoomOnce()
    {
        this.run("play zoom", "give ghostpig:ghost_camera", "use", "tick");
        List<String> raised = this.run("hud");
        assertTrue(raised.contains("[hud] fov 70.0") && count(raised, "EVIDENCE CAPTURE // x1") == 1 && count(raised, "mm\"") == 0, raised.toString());
        assertEquals(1, count(this.run("scroll 1"), "[sound] ghostpig:camera_zoom_vhs"));
        assertTrue(this.run("tick", "hud").contains("[hud] fov 50.7"), "70 / (1 + 0.38), once");

        this.run("release", "give ghostpig:binoculars", "use", "tick 5");
        List<String> scope = this.run("hud");
        assertTrue(scope.contains("[hud] fov 17.5") && has(scope, "texture ghostpig:textures/misc/binoculars.png"), scope.toString());
        this.run("scroll 1", "tick");
        assertTrue(this.run("hud").contains("[hud] fov 14.6"), "zoom 4 x 1.2");
        assertEquals(0, Host.player.m_150109_().f_35977_, "the wheel went to the binoculars");
    }

    /** Job 2: held by a ghost pig, the view turns to its face and the attack key struggles; the death screen is the mod's. */
    @Test
    void heldPlayerFacesThePigStrugglesAndDies()
    {
        this.run("play held");
        ServerLevel level = Host.player.m_284548_();
        GhostPigEntity pig = ModEntities.GHOST_PIG.get().m_20615_(level);
        pig.m_7678_(4.5, 64.0, 0.5, 90.0F, 0.0F);
        level.m_7967_(pig);
        Host.player.m_7998_(pig, true);
        pig.setMode(GhostPigEntity.Mode.HOLD);
        List<String> held = this.run("tick", "hud");
        assertTrue(has(held, "[hud] view yaw -90.0 pitch -"), held.toString());
        List<String> struggle = this.run("attack " + pig.m_19879_());
        assertTrue(struggle.contains("[packet] ServerboundStrugglePacket to server"), struggle.toString());

        Out.clear();
        Host.player.m_6469_(Host.player.m_269291_().m_269333_(pig), 1000.0F);
        List<String> died = this.run("tick");
        assertTrue(died.containsAll(List.of("[packet] ClientboundDeathPacket to client", "[screen] GhostDeathScreen")), died.toString());
        // The death packet came first: the death scene runs (its red edges), and the screen says the pig ate the player.
        assertTrue(has(this.run("tick 45", "screen"), "You Were Eaten") && has(this.run("hud"), "2A0000"));
    }

    /** Job 2 and 6: the dream's cues, its sounds and visions (drawn after the entities), then waking; its HUD is the only one. */
    @Test
    void theDreamOwnsTheViewThenWakingAndLeavingReset()
    {
        this.run("play dream", "tick");
        ModNetworking.sendCue(Host.player, 5, -1, 300, 1);
        assertTrue(this.run("tick 100").contains("[sound] ghostpig:void_drone"));
        List<String> dream = this.run("hud");
        assertTrue(has(dream, "[hud] world after_entities: quads=") && !has(dream, "[hud] text"), dream.toString());
        ModNetworking.sendCue(Host.player, 6, -1, 0, 0);
        List<String> wake = this.run("tick 40");
        assertTrue(wake.contains("[sound] ghostpig:dream_gasp") && !VoidDream.active() && WakeUp.active(), wake.toString());
        assertTrue(has(this.run("hud"), "texture ghostpig:textures/misc/eyelid_top.png"));

        // Leaving the world resets the client's effects.
        ModNetworking.sendCue(Host.player, 5, -1, 300, 1);
        this.run("tick", "leave");
        assertFalse(VoidDream.active() || WakeUp.active());
    }

    /** Job 6: the HUD's layers and effects follow the packets and cues that feed them. */
    @Test
    void hudLayersFollowTheirPacketsAndCues()
    {
        this.run("play hud", "say hello there", "tick 10");
        List<String> hud = this.run("hud");
        assertTrue(hud.containsAll(List.of("[hud] fill 310,230 48x5 #90000000", "[hud] fill 213,120 1x1 #F0FFFFFF")), "noise meter and dot: " + hud);

        ModNetworking.sendScare(Host.player, 0, 40);
        ModNetworking.sendScare(Host.player, 1, 40);
        ModNetworking.sendScare(Host.player, 2, 100);
        ModNetworking.sendScare(Host.player, 4, 40);
        ModNetworking.sendCue(Host.player, 7, 0, 16, 7);
        hud = this.run("tick 2", "hud");
        assertTrue(has(hud, "texture ghostpig:textures/gui/blood_vignette.png") && has(hud, "fill 0,0 427x240 #") && !has(hud, "roll 0.0"),
            "blood, flicker and shake: " + hud);
        hud = this.run("tick 8", "hud");
        assertTrue(has(hud, "| Intensity 0.00, Dread 0.5") && has(hud, "Flash 0.7"), "dread and flash in the post effect: " + hud);
        ModNetworking.sendScare(Host.player, 3, 0);
        assertFalse(has(this.run("tick 60", "hud"), "[hud] post"), "calm: nothing left for the post effect");

        ModNetworking.sendCue(Host.player, 12, 0, 0, 0);
        assertTrue(this.run("tick 40").contains("[sound] ghostpig:radio_on"));
        assertTrue(has(this.run("hud"), "[hud] text \"[Speaker]"));
        ModNetworking.sendCue(Host.player, 10, 0, 100, 1);
        assertTrue(this.run("tick").contains("[sound] ghostpig:hold_pressure") && ClientHold.active());
        ModNetworking.sendCue(Host.player, 11, 0, 0, 0);
        assertTrue(this.run("tick").contains("[sound] ghostpig:dream_gasp") && !ClientHold.active());
        ModNetworking.sendCue(Host.player, 4, 0, 200, 7);
        assertTrue(this.run("tick").containsAll(List.of("[sound] ghostpig:void_static", "[sound] ghostpig:void_whispers")) && Hallucination.active());

        this.run("place minecraft:glass 0 65 3");
        ModNetworking.toPlayer(Host.player, new ClientboundCrackPacket(new BlockPos(0, 65, 3), 2, 0));
        assertTrue(has(this.run("tick", "hud"), "[hud] world after_translucent_blocks: quads=2"));
    }

    /** Job 7: the night's ambience and shader come and go with the night; the mod's sounds are spaced; the camera leans. */
    @Test
    void nightAmbienceShaderSoundCalmAndCameraMotion()
    {
        this.run("play night", "time 18000");
        List<String> night = this.run("tick 20", "hud");
        assertTrue(night.containsAll(List.of("[sound] ghostpig:night_ambient", "[sound] ghostpig:crickets")) && has(night, "[hud] post ghostpig:shaders/post/ghostpig.json"),
            night.toString());
        this.run("time 6000");
        assertFalse(has(this.run("tick 100", "hud"), "[hud] post"), "off by day");

        ModNetworking.sendGlobalSound(Host.player.m_284548_(), ModSounds.SPOTTED.get(), 1.0F, 1.0F);
        ModNetworking.sendGlobalSound(Host.player.m_284548_(), ModSounds.SPOTTED.get(), 1.0F, 1.0F);
        assertEquals(1, count(this.run("tick"), "[sound] ghostpig:spotted"), "not again before most of it has played");

        List<String> turn = this.run("tp 0.5 64 0.5 90 0", "tick", "hud");
        assertTrue(has(turn, "[hud] view yaw 90.0 pitch") && has(turn, "roll 0.4"), "a turn leans the view: " + turn);

        // By night the raised camera's wheel zooms the shader's second pass too, until it is lowered.
        assertTrue(has(this.run("time 18000", "give ghostpig:ghost_camera", "use", "scroll 1", "scroll 1", "tick 10", "hud"), "Gain 1.10"));
        assertTrue(has(this.run("release", "tick 20", "hud"), "Gain 1.00"));
    }

    /** The frame's fog and hand and the server's sounds reach the client's handlers: close fog on the moonless night, no hand behind the raised camera, the world silent in the dream. */
    @Test
    void fogHandAndServerSoundsReachTheClientHandlers()
    {
        this.run("play fog", "time 158000", "give ghostpig:ghost_camera", "use", "tick");
        List<String> hud = this.run("hud");
        assertTrue(has(hud, "[hud] fog near 1.5 far 40.0") && hud.contains("[hud] hand hidden"), hud.toString());

        ServerLevel level = Host.player.m_284548_();
        level.m_5594_(null, Host.player.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 1.0F, 1.0F);
        assertTrue(this.run().contains("[sound] minecraft:item.armor.equip_generic at 0.5 64.5 0.5"));
        ModNetworking.sendCue(Host.player, 5, -1, 300, 1);
        this.run("tick");
        level.m_5594_(null, Host.player.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 1.0F, 1.0F);
        assertFalse(has(this.run("tick"), "equip_generic"), "the dream keeps only its own sounds");
    }

    /** What the lines printed (with what was printed since the last run). */
    private List<String> run(String... lines)
    {
        Arrays.stream(lines).forEach(this.launcher::line);
        List<String> printed = List.copyOf(Out.lines());
        Out.clear();
        return printed;
    }

    private static long playing(String id)
    {
        return Minecraft.m_91087_().m_91106_().playing().stream().map(SoundInstance::m_7904_).filter(l -> l.toString().equals(id)).count();
    }
}
