/*
 * Holds one boolean, whether the custom title menu is on, backed by a properties file in the
 * config folder of the directory from f_91069_. The value is read lazily on first access, and
 * every change is written straight back; a missing file and a read failure both leave it on.
 */
package com.evtenia.ghostpig.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class GhostPigMainMenuConfig {
    private static final String FILE_NAME = "ghostpig-main-menu.properties";
    private static final String CUSTOM_MENU_KEY = "custom_main_menu";

    /**
     * Set on the first load attempt, so the file is read at most once even when reading fails.
     */
    private static boolean loaded;
    private static boolean customMenuEnabled;

    private GhostPigMainMenuConfig() {
    }

    public static boolean isCustomMenuEnabled() {
        load();
        return customMenuEnabled;
    }

    public static void setCustomMenuEnabled(boolean enabled) {
        // Loading first matters: otherwise a later first read would overwrite the value just set.
        load();
        customMenuEnabled = enabled;
        save();
    }

    public static void toggleCustomMenu() {
        // The current value is read through isCustomMenuEnabled, so a toggle made before any other
        // access still starts from the stored value.
        setCustomMenuEnabled(!isCustomMenuEnabled());
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Defaults to on, and stays on when the file is missing or unreadable.
        customMenuEnabled = true;

        Path path = configPath();
        if (!Files.isRegularFile(path)) {
            return;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
            // Boolean.parseBoolean accepts only "true", ignoring case, so a present key holding
            // any other text, such as "yes", turns the menu off.
            customMenuEnabled = Boolean.parseBoolean(properties.getProperty(CUSTOM_MENU_KEY, "true"));
        } catch (IOException ignored) {
            customMenuEnabled = true;
        }
    }

    private static void save() {
        Path path = configPath();
        try {
            // Write failures are ignored: the in-memory value still changes, but the change is not
            // kept in the file.
            Files.createDirectories(path.getParent());
            Properties properties = new Properties();
            properties.setProperty(CUSTOM_MENU_KEY, Boolean.toString(customMenuEnabled));
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "Ghostpig main menu config");
            }
        } catch (IOException ignored) {
        }
    }

    private static Path configPath() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve(FILE_NAME);
    }
}
