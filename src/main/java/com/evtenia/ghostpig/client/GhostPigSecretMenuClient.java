/*
 * Watches digits typed on the title screen and, when the trailing digits match one of two codes,
 * queues creation of a fresh single-player world from a fixed seed. The "010206" code works only
 * once, recorded in a properties file under the game directory's config folder, while TEST_CODE
 * can be repeated. Static flags shared by handleTitleChar, launchSecretWorld, leftWorld and the
 * return sequence track whether the secret world is active. returnToMenuFromSecretWorld only arms
 * the return, and tick must be called every client tick to count down and then leave the world in
 * two stages.
 */
package com.evtenia.ghostpig.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public final class GhostPigSecretMenuClient {

    private static final String FILE_NAME = "ghostpig-secret-menu.properties";
    private static final String USED_KEY = "secret_010206_used";
    private static final String TEST_CODE = "02023";

    /**
     * Rolling buffer of the latest digits, trimmed to the longest code's length so that old input
     * cannot pile up.
     */
    private static String typedDigits = "";
    /**
     * Null until the file is first read; once markUsed has run it stays true, so the code is
     * refused without rereading the file.
     */
    private static Boolean usedCache;
    private static boolean secretWorldActive;
    private static boolean returnInProgress;
    private static boolean returnClearRequested;
    private static int pendingReturnDelayTicks;

    private GhostPigSecretMenuClient() {
    }

    /* Collects digits typed on the title screen and launches the secret world when a code matches. */
    public static boolean handleTitleChar(Screen screen, char codePoint) {
        if (!(screen instanceof TitleScreen)) {
            typedDigits = "";
            return false;
        }

        if (!Character.isDigit(codePoint)) {
            return false;
        }

        typedDigits += codePoint;

        // The codes are 6 and 5 digits long, so at most 6 are kept: typing "1010206" leaves
        // "010206", which still matches.
        int maxLength = Math.max("010206".length(), TEST_CODE.length());
        if (typedDigits.length() > maxLength) {
            typedDigits = typedDigits.substring(typedDigits.length() - maxLength);
        }

        // TEST_CODE is checked first, is not gated by isUsed and never marks the code used; the
        // launch is queued with execute rather than run inside the key handler.
        if (typedDigits.endsWith(TEST_CODE)) {
            typedDigits = "";
            Minecraft.m_91087_().execute(() -> launchSecretWorld(false));
            return true;
        }

        if (!isUsed() && typedDigits.endsWith("010206")) {
            // Clearing the buffer on a match stops the next digit from matching again on the same
            // trailing digits.
            typedDigits = "";
            Minecraft.m_91087_().execute(() -> launchSecretWorld(true));
            return true;
        }

        return false;
    }

    /* True while the secret world is loaded. */
    public static boolean isSecretHudActive() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (secretWorldActive && minecraft.f_91073_ != null) {
            return true;
        }
        // Fallback that does not depend on secretWorldActive: it is true when m_91091_ holds and
        // m_91092_ yields an object whose chained value equals "010206", the same string
        // launchSecretWorld passes to LevelSettings.
        return minecraft.m_91091_()
                && minecraft.m_91092_() != null
                && "010206".equals(minecraft.m_91092_().m_129910_().m_5462_());
    }

    /* Leaving a world by any way ends the secret world. */
    public static void leftWorld() {
        secretWorldActive = false;
    }

    public static void returnToMenuFromSecretWorld() {
        Minecraft.m_91087_().execute(() -> {
            // While a return is running, further requests do nothing until tick clears
            // returnInProgress.
            if (returnInProgress) {
                return;
            }

            returnInProgress = true;
            returnClearRequested = false;
            // 80 ticks pass in tick before the world is left.
            pendingReturnDelayTicks = 80;
            secretWorldActive = false;
            typedDigits = "";
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.f_91066_.f_92062_ = false;
            minecraft.f_91067_.m_91602_();
        });
    }

    public static void tick() {
        if (!returnInProgress) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Repeated on every tick of the return, the delay included, so the state first set in
        // returnToMenuFromSecretWorld holds throughout.
        minecraft.f_91066_.f_92062_ = false;
        minecraft.f_91067_.m_91602_();

        // wait out the delay before leaving the world
        if (pendingReturnDelayTicks > 0) {
            pendingReturnDelayTicks--;
            return;
        }

        // Stage one runs once: it picks between two calls depending on whether f_91073_ is null
        // and m_91091_ is false.
        if (!returnClearRequested) {
            returnClearRequested = true;
            if (minecraft.f_91073_ == null && !minecraft.m_91091_()) {
                minecraft.m_91152_(new TitleScreen());
            } else {
                minecraft.m_91320_(new TitleScreen());
            }
            minecraft.f_91067_.m_91602_();
            return;
        }

        // Stage two repeats each tick until f_91073_ is null, showing TitleScreen again if another
        // screen has taken its place.
        if (minecraft.f_91073_ == null && !(minecraft.f_91080_ instanceof TitleScreen)) {
            minecraft.m_91152_(new TitleScreen());
        }
        // The flags are cleared only once f_91073_ is null, which lets a later return start.
        if (minecraft.f_91073_ == null) {
            returnInProgress = false;
            returnClearRequested = false;
        }
    }
    private static void launchSecretWorld(boolean consumeSecretCode) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The code is marked used before the world is built, so it stays spent even if creation
        // fails.
        if (consumeSecretCode) {
            markUsed();
        }
        secretWorldActive = true;

        // always start from a fresh save
        deleteSecretSave(minecraft);

        GameRules gameRules = new GameRules();
        LevelSettings levelSettings = new LevelSettings(
                "010206",
                GameType.SURVIVAL,
                false,
                Difficulty.NORMAL,
                false,
                gameRules,
                WorldDataConfiguration.f_244649_
        );

        // Fixed seed 10206L with both flags false, so every launch rebuilds the same world.
        WorldOptions worldOptions = new WorldOptions(10206L, false, false);

        minecraft.m_231466_().m_233157_(
                "ghostpig_secret_010206",
                levelSettings,
                worldOptions,
                access -> access.m_175515_(Registries.f_256729_)
                        .m_246971_(WorldPresets.f_226438_)
                        .m_203334_()
                        .m_247748_()
        );
    }

    private static boolean isUsed() {
        if (usedCache != null) {
            return usedCache;
        }

        Properties properties = new Properties();
        File file = configFile();
        // A missing or unreadable file leaves the properties empty, so the default "false" applies
        // and the code counts as unused.
        if (file.isFile()) {
            try (FileInputStream input = new FileInputStream(file)) {
                properties.load(input);
            } catch (IOException ignored) {
            }
        }

        // parseBoolean yields true only for "true", ignoring case; any other value means unused.
        usedCache = Boolean.parseBoolean(properties.getProperty(USED_KEY, "false"));
        return usedCache;
    }

    private static void markUsed() {
        usedCache = true;

        File file = configFile();
        File parent = file.getParentFile();
        // The mkdirs result is ignored; if the write then fails, the IOException is swallowed and
        // usedCache alone keeps the code spent for this session.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }

        Properties properties = new Properties();
        properties.setProperty(USED_KEY, "true");
        // The whole file is rewritten holding only this key.
        try (FileOutputStream output = new FileOutputStream(file)) {
            properties.store(output, "Ghostpig secret menu state");
        } catch (IOException ignored) {
        }
    }

    private static File configFile() {
        return new File(new File(Minecraft.m_91087_().f_91069_, "config"), FILE_NAME);
    }

    private static void deleteSecretSave(Minecraft minecraft) {
        Path sessionRoot = minecraft.f_91069_.toPath().resolve("saves").toAbsolutePath().normalize();
        Path secretSave = sessionRoot.resolve("ghostpig_secret_010206").toAbsolutePath().normalize();

        // The startsWith check keeps deletion inside the saves folder; a missing save is simply
        // left alone.
        if (!secretSave.startsWith(sessionRoot) || !Files.exists(secretSave)) {
            return;
        }

        try (Stream<Path> paths = Files.walk(secretSave)) {
            // Reverse order puts children before their parents, e.g. a file inside region goes
            // before region, which goes before the save root; a path that fails is skipped, so
            // deletion can be partial.
            paths.sorted(Comparator.reverseOrder())
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (IOException ignored) {
                        }
                    });
        } catch (IOException ignored) {
        }
    }
}
