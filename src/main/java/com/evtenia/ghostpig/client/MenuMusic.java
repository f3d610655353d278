/*
 * Plays the mod's menu track on the client whenever no world is loaded, the win screen is not open
 * and both menu config switches are on, and restarts it after a short pause once it ends. tick
 * drives this every client tick, and stop ends the track and clears the pause.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.WinScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;

/** Client-side custom menu music: replays the mod's menu track while no world is loaded and the custom menu and its
 *  music are switched on. */
public final class MenuMusic {
    private static @Nullable SoundInstance playing;
    private static int wait;

    private MenuMusic() {}

    /** Called each client tick: keep the menu track going or stop it, depending on the screen and the config.
     *  Vanilla music is stopped while the title screen is open. */
    public static void tick(Minecraft mc) {
        SoundManager sounds = mc.m_91106_();
        MusicManager music = mc.m_91397_();
        if (mc.f_91080_ instanceof TitleScreen) {
            music.m_120186_();
        }
        // Not over the intro, nor while the mod's own menu (with its own music) takes the title screen.
        boolean wanted = mc.f_91073_ == null
                && !(mc.f_91080_ instanceof WinScreen) && !(mc.f_91080_ instanceof IntroScreen)
                && !GhostPigMainMenuConfig.isCustomMenuEnabled()
                && GhostPigConfig.customMenu() && GhostPigConfig.menuMusic();
        if (!wanted) {
            stop(sounds);
            return;
        }
        // Nothing else happens while the track is still playing, so the pause below only counts
        // down after it has ended.
        if (playing != null && sounds.m_120403_(playing)) return;
        if (wait > 0) {
            wait--;
            return;
        }
        // A fresh instance is made for each play, and playing keeps it so that stop can end it.
        playing = SimpleSoundInstance.m_119745_(ModSounds.MAIN_MENU_MUSIC.get());
        sounds.m_120367_(playing);
        // Once the track has ended, wait about three seconds before starting it again.
        wait = 60;
    }

    public static void stop(SoundManager sounds) {
        if (playing != null) {
            sounds.m_120399_(playing);
            playing = null;
        }
        // Clearing the pause means the track starts on the first tick the menu is wanted again.
        wait = 0;
    }
}
