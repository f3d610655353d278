/*
 * Drives the mod's client through a Launcher that takes text commands, then checks screens, HUD
 * draws, packets, sounds and saved files from the lines that Out collects. Before each test, a
 * fresh temporary run directory replaces Host.runDir, and the previous value is put back
 * afterwards. Static client flags are reset by reflection, so every test starts as a new launch of
 * the game. The lines helper clears Out before sending a single command, so its result holds only
 * that command's output. Many checks depend on exact tick counts, so the order of commands
 * matters.
 */
package com.evtenia.ghostpig.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import standin.Launcher;
import standin.Out;

/** The client of the mod's own version, run from the launcher: title screen, secret codes, HUD, camera, photos, sounds. */
class GhostPigClientJobsTest
{
    /**
     * JUnit creates a new directory for each test; the config/ properties files and the
     * screenshots/ photos all resolve against it.
     */
    @TempDir
    Path run;
    /**
     * Holds the value Host.runDir had before the test, so that restore can put it back.
     */
    private Path before;

    @BeforeEach
    void newRun() throws ReflectiveOperationException
    {
        // The old value must be saved before the next line overwrites it.
        this.before = Host.runDir;
        Host.runDir = this.run;
        // Static fields keep their values across tests in the same JVM, so they are cleared here
        // rather than left from an earlier test.
        newGameRun();
    }

    @AfterEach
    void restore()
    {
        // Puts the saved directory back even when the test failed.
        Host.runDir = this.before;
    }

    @Test
    void titleScreenIntroButtonsAndMenuConfig() throws Exception
    {
        Launcher launcher = new Launcher();
        Minecraft mc = Minecraft.m_91087_();
        assertInstanceOf(IntroScreen.class, mc.f_91080_);
        // The intro is still showing after 210 ticks, and the 211th tick replaces it. The intro
        // therefore lasts more than 210 ticks and at most 211.
        launcher.line("tick 210");
        assertInstanceOf(IntroScreen.class, mc.f_91080_);
        launcher.line("tick");
        assertInstanceOf(GhostPigTitleScreen.class, mc.f_91080_);
        List<String> menu = lines(launcher, "screen");
        // The screen dump prints each button as its label, position and size, so this checks the
        // exact spot of the config button.
        assertTrue(menu.contains("  button \"MAIN MENU CONFIG\" at 6,6 134x20"), menu.toString());
        assertTrue(menu.stream().anyMatch(l -> l.startsWith("  button \"SINGLEPLAYER\"")));
        // On this screen a vanilla button would show its raw translation key, so finding no
        // "menu.singleplayer" line shows that the vanilla buttons were removed.
        assertFalse(menu.stream().anyMatch(l -> l.contains("menu.singleplayer")), "vanilla buttons are taken off");

        launcher.line("click OPTIONS");
        assertInstanceOf(OptionsScreen.class, mc.f_91080_);
        launcher.line("esc");
        assertInstanceOf(GhostPigTitleScreen.class, mc.f_91080_);
        launcher.line("click SINGLEPLAYER");
        assertInstanceOf(SelectWorldScreen.class, mc.f_91080_);
        launcher.line("play title test");
        // While a world is being played, no screen is open.
        assertNull(mc.f_91080_);
        launcher.line("leave");
        assertInstanceOf(GhostPigTitleScreen.class, mc.f_91080_);

        launcher.line("click MAIN MENU CONFIG");
        assertInstanceOf(GhostPigMainMenuConfigScreen.class, mc.f_91080_);
        launcher.line("click CUSTOM GHOSTPIG MENU: ON");
        // Clicking the toggle flips its label from ON to OFF straight away.
        assertTrue(lines(launcher, "screen").contains("  button \"CUSTOM GHOSTPIG MENU: OFF\" at 93,98 240x20"));
        // The switch is written to the properties file at the moment of the click, not when DONE
        // is pressed.
        assertEquals("false", properties("config/ghostpig-main-menu.properties").getProperty("custom_main_menu"));
        launcher.line("click DONE");
        // The new setting takes effect within the same run: DONE opens the vanilla title screen
        // and not the custom one.
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
        assertFalse(mc.f_91080_ instanceof GhostPigTitleScreen);

        // The next start reads the switch: after the intro the title screen is not replaced, and its Quit closes the game.
        newGameRun();
        launcher = new Launcher();
        // A single 211-tick command is just enough to get past the intro, as the first half of
        // this test showed.
        launcher.line("tick 211");
        assertInstanceOf(TitleScreen.class, mc.f_91080_);
        assertFalse(mc.f_91080_ instanceof GhostPigTitleScreen);
        // The vanilla quit button is clicked by its translation key, because that is the label the
        // dump prints for it.
        launcher.line("click menu.quit");
        assertFalse(launcher.isRunning());
    }

    @Test
    void secretCodesOpenTheSecretWorldAndItsExitReturnsToTheMenu() throws Exception
    {
        Launcher launcher = new Launcher();
        launcher.line("tick 211");
        // Typing the code on the title screen starts a server. The value read through
        // m_129910_().m_5462_() equals the typed code.
        launcher.line("type 010206");
        assertEquals("010206", Host.server.m_129910_().m_5462_());
        // Use of the code is recorded under a key that is built from the code itself.
        assertEquals("true", properties("config/ghostpig-secret-menu.properties").getProperty("secret_010206_used"));
        launcher.line("tick");
        // Inside the secret world, the HUD reports one line that lists every vanilla layer it
        // hides.
        assertTrue(lines(launcher, "hud").contains("[hud] hidden layers: hotbar, crosshair, armor_level, food_level, air_level, mount_health, "
            + "jump_bar, experience_bar, item_name"));

        walkTheSecretPathAndExit(launcher);

        // The secret code works once; the test code always.
        launcher.line("type 010206");
        // A second use of the secret code starts no server, because it is marked as used.
        assertNull(Host.server);
        launcher.line("type 02023");
        // The test code has no used-flag and starts a server every time.
        assertNotNull(Host.server);
        // Left another way than its exit, the secret world's HUD and locked inventory stay behind.
        launcher.line("leave");
        launcher.line("play Normal");
        launcher.line("tick");
        // A count of exactly one shows that the day counter is drawn again in the normal world,
        // and drawn only once per frame.
        assertEquals(1, count(lines(launcher, "hud"), "[hud] text \"DAY 1\""));
        launcher.line("key e");
        // The inventory key opens the inventory again, so the lock from the secret world did not
        // carry over.
        assertInstanceOf(InventoryScreen.class, Minecraft.m_91087_().f_91080_);
    }

    /** Down the path the ghost comes; back at the exit, the server sends the exit packet and the client leaves for the menu. */
    private static void walkTheSecretPathAndExit(Launcher launcher)
    {
        // Teleports far down the path, then waits two ticks so that the ghost's part of the path
        // can start.
        launcher.line("tp 0.5 71 125");
        launcher.line("tick 2");
        // This spot is the exit; within 40 ticks the server must send the exit packet.
        launcher.line("tp 0.5 71 -11.5");
        assertTrue(lines(launcher, "tick 40").contains("[packet] ClientboundSecretWorldExitPacket to client"));
        // The client needs up to 85 more ticks to shut the server down and return to the title
        // screen.
        launcher.line("tick 85");
        assertNull(Host.server);
        assertInstanceOf(TitleScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void hudDrawsTheDayCounterFlickerAndEndingOnceAFrame()
    {
        Launcher launcher = new Launcher();
        launcher.line("play hud test");
        // At time 30000 the counter shows DAY 2, drawn once at 391,8.
        launcher.line("time 30000");
        launcher.line("tick");
        List<String> hud = lines(launcher, "hud");
        assertEquals(1, count(hud, "[hud] text \"DAY 2\" at 391,8"), hud.toString());
        assertEquals(1, count(hud, "[hud] text \"v.14.0\""));

        launcher.line("/ghostpig_events flicker");
        launcher.line("tick");
        hud = lines(launcher, "hud");
        // The flicker draws one 427x26 band from the top-left corner; only the prefix is checked,
        // so the colour after # can vary.
        assertEquals(1, count(hud, "[hud] fill 0,0 427x26 #"), hud.toString());

        // The ending's credits: black, one line of text, and the ending music.
        ModNetworking.sendEnding(Host.player.m_284548_(), 1, 200);
        assertTrue(lines(launcher, "tick").contains("[sound] ghostpig:ending"));
        hud = lines(launcher, "hud");
        assertEquals(1, count(hud, "[hud] fill 0,0 427x240 #FF000000"), hud.toString());
        assertEquals(1, count(hud, "[hud] text \"MAIN CREATOR: RAVENMOOR\""));
        // The arguments 4 and 0 remove the credit text by the next frame.
        ModNetworking.sendEnding(Host.player.m_284548_(), 4, 0);
        launcher.line("tick");
        assertEquals(0, count(lines(launcher, "hud"), "[hud] text \"MAIN CREATOR"));
        // A scene's fade: black fading out over its first 20 ticks.
        ModNetworking.sendEnding(Host.player.m_284548_(), 0, 100);
        launcher.line("tick");
        assertEquals(1, count(lines(launcher, "hud"), "[hud] fill 0,0 427x240 #FF000000"));
        launcher.line("tick 10");
        // Ten ticks into the 20-tick fade, the alpha byte has dropped from FF to 7F, which is 127
        // of 255, about half.
        assertEquals(1, count(lines(launcher, "hud"), "[hud] fill 0,0 427x240 #7F000000"));
        launcher.line("quit");
    }

    @Test
    void cameraViewfinderZoomAndPhoto() throws Exception
    {
        Launcher launcher = new Launcher();
        launcher.line("play camera test");
        launcher.line("give ghostpig:ghost_camera");
        // Not raised, the wheel moves the hotbar.
        launcher.line("scroll -1");
        // The wheel moves the selected hotbar index, read as f_35977_, from 0 to 1, because the
        // camera is not raised.
        assertEquals(1, Host.player.m_150109_().f_35977_);
        // Scrolling back selects slot 0, where the camera is, so that use raises it.
        launcher.line("scroll 1");
        launcher.line("use");
        launcher.line("tick");
        List<String> hud = lines(launcher, "hud");
        assertTrue(hud.stream().anyMatch(l -> l.contains("\"EVIDENCE CAPTURE // x1\"")), hud.toString());
        // The field of view at x1, kept to compare with x4 later.
        double fov = Minecraft.m_91087_().f_91063_.fov();

        List<String> zoom = lines(launcher, "scroll 1");
        assertTrue(zoom.contains("[packet] ServerboundCameraZoomPacket to server") && zoom.contains("[sound] ghostpig:camera_zoom_vhs"), zoom.toString());
        // One scroll step raises the zoom from 1 to 2, and the new level is stored in the held
        // item's GhostpigZoom tag.
        assertEquals(2, Host.player.m_21205_().m_41783_().m_128451_("GhostpigZoom"));
        assertEquals(0, Host.player.m_150109_().f_35977_, "the wheel went to the camera");
        launcher.line("scroll 1");
        launcher.line("scroll 1");
        // Zoom goes x2, x3, x4; a fifth scroll step gives no packet and no sound.
        assertTrue(lines(launcher, "scroll 1").isEmpty(), "x4 is the top");
        launcher.line("tick");
        hud = lines(launcher, "hud");
        assertTrue(hud.stream().anyMatch(l -> l.contains("\"EVIDENCE CAPTURE // x4\"")), hud.toString());
        // At x4 the divisor is 1 + 3 × 0.38 = 2.14, so the new field of view must fall below the
        // old one divided by 2.1.
        assertTrue(Minecraft.m_91087_().f_91063_.fov() < fov / 2.1, "x4 narrows the view by 1 + 3 x 0.38");

        // Released: the next frame is captured and saved under the photo's id, which goes to the server.
        launcher.line("release");
        assertTrue(lines(launcher, "tick").contains("[packet] ServerboundCameraPhotoIdPacket to server"));
        Path photos = this.run.resolve("screenshots/ghostpig_photos");
        // Twelve ticks later, the server replies with the corrupt-photo packet.
        assertTrue(lines(launcher, "tick 12").contains("[packet] ClientboundCorruptPhotoPacket to client"));
        // The photo is found by the id tag it carries, whatever its slot in the inventory.
        ItemStack photo = Host.player.m_150109_().f_35974_.stream().filter(s -> s.m_41782_() && s.m_41783_().m_128441_("GhostpigPhotoId"))
            .findFirst().orElseThrow();
        Path file = photos.resolve(photo.m_41783_().m_128461_("GhostpigPhotoId") + ".png");
        assertEquals("developing", photo.m_41783_().m_128461_("GhostpigPhotoStatus"));
        // The treatment develops the saved frame into a 960x640 print (photo I/O runs on its own thread).
        BufferedImage print = null;
        // Polls up to 200 × 50 ms, which is 10 seconds, until the file can be read as the finished
        // 960-wide print. A partial read returns null, and an image of another width means the
        // print is not finished yet.
        for (int i = 0; i < 200 && (print == null || print.getWidth() != 960); i++)
        {
            Thread.sleep(50);
            print = Files.isRegularFile(file) ? readWhole(file) : null;
        }
        assertEquals(960, print.getWidth());
        assertEquals(640, print.getHeight());
        assertEquals(0xFF101010, print.getRGB(5, 5), "the card around the picture");
        launcher.line("quit");
    }

    @Test
    void photoOpensTheViewerOnceDeveloped() throws IOException
    {
        Launcher launcher = new Launcher();
        launcher.line("play photo test");
        launcher.line("give ghostpig:ghost_photo");
        String id = UUID.randomUUID().toString();
        // The held photo's tag is filled by hand, as if the camera had made it.
        CompoundTag tag = Host.player.m_21205_().m_41784_();
        tag.m_128359_("GhostpigPhotoId", id);
        tag.m_128359_("GhostpigPhotoScene", "Moss Cross");
        tag.m_128359_("GhostpigPhotoStatus", "developing");
        tag.m_128405_("GhostpigPhotoZoom", 3);
        tag.m_128405_("GhostpigPhotoTreatment", 2);
        tag.m_128356_("GhostpigPhotoGameTime", 30000L);
        Path file = this.run.resolve("screenshots/ghostpig_photos/" + id + ".png");
        Files.createDirectories(file.getParent());
        // A blank 960x640 file under the photo's id gives the viewer an image to load.
        ImageIO.write(new BufferedImage(960, 640, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());

        // While the status is "developing", use shows only an action-bar message and opens no
        // screen.
        assertTrue(lines(launcher, "use").contains("[actionbar] The paper is still developing."));
        assertNull(Minecraft.m_91087_().f_91080_);
        tag.m_128359_("GhostpigPhotoStatus", "developed");
        launcher.line("use");
        List<String> viewer = lines(launcher, "screen");
        assertEquals("[screen] GhostPhotoViewerScreen", viewer.get(0));
        // The 960x640 print is shown cropped to its 904x508 picture.
        assertTrue(viewer.contains("  texture minecraft:dynamic/ghostpig_photo_" + id.replace('-', '_') + "_1 at 91,45 245x138"), viewer.toString());
        assertTrue(viewer.stream().anyMatch(l -> l.startsWith("  text \"MOSS CROSS\"")));
        assertTrue(viewer.stream().anyMatch(l -> l.startsWith("  text \"DEVELOPED FRAME\"")));
        // The stored zoom of 3 is shown as x3.
        assertTrue(viewer.stream().anyMatch(l -> l.startsWith("  text \"DEVELOPED  /  x3")), viewer.toString());
        launcher.line("esc");
        assertNull(Minecraft.m_91087_().f_91080_);
        launcher.line("quit");
    }

    @Test
    void entitySoundsAndTheCartoonCatsChaseLoop()
    {
        Launcher launcher = new Launcher();
        launcher.line("play sound test");
        // The last argument is the sound's length in ticks: it still plays after 30 ticks and
        // stops on the 31st.
        ModNetworking.sendEntitySound(Host.player, ModSounds.CHASE_1.get(), 1.0F, 1.0F, 30);
        assertTrue(playing("ghostpig:chase_1"));
        launcher.line("tick 30");
        assertTrue(playing("ghostpig:chase_1"));
        launcher.line("tick");
        assertFalse(playing("ghostpig:chase_1"), "it lasts its ticks");
        ModNetworking.sendEntitySound(Host.player, ModSounds.CHASE_2.get(), 1.0F, 1.0F, 400);
        ModNetworking.sendEntitySound(Host.player, ModSounds.CHASE_3.get(), 1.0F, 1.0F, 400);
        // Both sounds are sent to the same entity, so chase_3 replaces chase_2.
        assertFalse(playing("ghostpig:chase_2"), "a new sound on the entity replaces the old");
        ModNetworking.sendStopEntitySound(Host.player);
        assertFalse(playing("ghostpig:chase_3"));
        ModNetworking.sendGlobalSound(Host.player.m_284548_(), ModSounds.SPOTTED.get(), 1.0F, 1.0F);
        assertTrue(playing("ghostpig:spotted"));

        launcher.line("/ghostpig_events cartoon_cat distance");
        launcher.line("tick");
        // The cartoon cat event starts its chase loop on the next tick, and despawning the cat
        // stops the loop.
        assertTrue(playing("ghostpig:cartoon_cat_chase"));
        launcher.line("/ghostpig_events cartoon_cat_despawn");
        launcher.line("tick");
        assertFalse(playing("ghostpig:cartoon_cat_chase"));
        launcher.line("quit");
    }

    /** The image, or null while the photo thread is still writing it. */
    private static BufferedImage readWhole(Path file)
    {
        try
        {
            return ImageIO.read(file.toFile());
        }
        catch (IOException e)
        {
            // Also returns null when the file cannot be read for another reason. ImageIO.read
            // itself returns null when no reader recognises the bytes.
            return null;
        }
    }

    private static boolean playing(String id)
    {
        // Runs the pending client tasks first, so that packets just sent by the server are handled
        // before the playing sounds are listed.
        Host.runTasks(Host.CLIENT_TASKS);
        // Compares each sound's id by its text form with the namespaced id that was given.
        return Minecraft.m_91087_().m_91106_().playing().stream().map(SoundInstance::m_7904_).anyMatch(l -> l.toString().equals(id));
    }

    /** A new run of the game: the intro has not played, the menu switch is read again, no return from the secret world is pending. */
    private static void newGameRun() throws ReflectiveOperationException
    {
        setStatic(IntroScreen.class, "played", false);
        setStatic(GhostPigMainMenuConfig.class, "loaded", false);
        setStatic(GhostPigSecretMenuClient.class, "returnInProgress", false);
        setStatic(GhostPigSecretMenuClient.class, "secretWorldActive", false);
        setStatic(GhostPigSecretMenuClient.class, "usedCache", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException
    {
        // getDeclaredField finds private fields as well, and the null target in set works because
        // these fields are static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private Properties properties(String path) throws IOException
    {
        Properties properties = new Properties();
        // Fails with an IOException if the test never caused the file to be written.
        try (InputStream in = Files.newInputStream(this.run.resolve(path)))
        {
            properties.load(in);
        }
        return properties;
    }

    private static List<String> lines(Launcher launcher, String line)
    {
        // Clearing Out first means the result holds only what this one command printed.
        Out.clear();
        launcher.line(line);
        return Out.lines();
    }

    private static long count(List<String> lines, String prefix)
    {
        // Counts the lines by prefix, so the coordinates or colour after the prefix need not be
        // given.
        return lines.stream().filter(l -> l.startsWith(prefix)).count();
    }
}
