/*
 * Restyles the title screen. The constructor puts its own logo renderer and panorama into the
 * superclass, and each m_7856_ call puts in a random splash before the superclass sets up. An
 * added button turns the custom menu off in GhostPigConfig and opens a plain TitleScreen. swap
 * finds superclass fields by their type through reflection and leaves them as they were if that
 * fails. The static shownBefore flag makes only the first screen made through replacing fade in.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.GhostPigMod;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.PanoramaRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.slf4j.Logger;

/** Custom main menu with its own logo, panorama and splash texts, plus a
 *  button to switch back to the classic menu. */
public class GhostTitleScreen extends TitleScreen {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation LOGO = GhostPigMod.id("textures/gui/title/ghostpig_logo.png");
    private static final CubeMap CUBE = new CubeMap(GhostPigMod.id("textures/gui/title/background/panorama"));
    /**
     * One cube map and renderer are shared by every instance through swap.
     */
    private static final PanoramaRenderer PANORAMA = new PanoramaRenderer(CUBE);

    // Splash texts; one is picked at random on each init.
    private static final String[] SPLASHES = new String[] {
            "Hold still.", "Count the pigs.", "He walks behind it.",
            "Station Four, do you copy?", "Lock the lookout door.", "Nine pigs. Eight now.",
            "It has a body of a pig.", "Don't answer the radio after midnight.",
            "Stitched by hand!", "Don't look back at the pig.", "The tower light is on.",
            "Someone is on the stairs.", "Haskins was right.", "Bring a flashlight!",
            "Do not feed the pigs.", "Stay in the cab.", "Kessler never came back.",
            "Not every pig is a pig.", "Keep the door shut.", "It is not a mask.",
            "Listen for the hooves.", "Now with more blood!", "Don't walk at night.",
            "The radio knows your name."
    };

    /**
     * Both flags are static and last for the whole run: shownBefore is set by the first replacing
     * call, and warned limits the reflection warning to one log line across all screens.
     */
    private static boolean shownBefore;
    private static boolean warned;

    public GhostTitleScreen(boolean fadeIn) {
        super(fadeIn, new Logo());
        // Runs after super returns, so it overwrites whatever value the superclass constructor
        // left in that field.
        swap(PanoramaRenderer.class, PANORAMA);
    }

    public GhostTitleScreen() {
        this(false);
    }

    /** The first title screen of a session fades in; later ones appear at once. */
    public static GhostTitleScreen replacing() {
        // The first call gives a fading screen and every later one a screen that appears at once;
        // the public constructors do not touch this flag.
        boolean fade = !shownBefore;
        shownBefore = true;
        return new GhostTitleScreen(fade);
    }

    @Override
    protected void m_7856_() {
        // A fresh splash is picked on every m_7856_ call, before super.m_7856_ runs; bounding by
        // SPLASHES.length keeps the index in range.
        swap(SplashRenderer.class, new SplashRenderer(SPLASHES[RandomSource.m_216327_().m_188503_(SPLASHES.length)]));
        super.m_7856_();
        m_142416_(Button.m_253074_(Component.m_237115_("menu.ghostpig.classic"),
                        b -> {
                            // The config is switched off before the plain screen opens.
                            GhostPigConfig.setCustomMenu(false);
                            f_96541_.m_91152_(new TitleScreen());
                        })
                .m_252987_(4, 4, 98, 16)
                .m_253136_());
    }

    /** Sets the first non-static TitleScreen field of the given type by
     *  reflection, matching by type so the field name doesn't matter. */
    private void swap(Class<?> type, Object value) {
        // A reflection failure only logs a warning once; the field keeps its vanilla value.
        try {
            // Only fields declared on TitleScreen itself are searched, and the first non-static
            // one of exactly that type wins; if none matches, nothing is set and nothing is
            // logged.
            for (Field field : TitleScreen.class.getDeclaredFields()) {
                if (field.getType() == type && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(this, value);
                    return;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            if (!warned) {
                warned = true;
                LOGGER.warn("Ghostpig title screen could not set {}", type.getSimpleName(), e);
            }
        }
    }

    /**
     * Draws only the 256 by 64 logo image; the three-argument draw method passes 30 as the top to
     * the four-argument one.
     */
    private static final class Logo extends LogoRenderer {
        private Logo() {
            super(false);
        }

        @Override
        public void m_280037_(GuiGraphics graphics, int screenWidth, float transparency) {
            m_280118_(graphics, screenWidth, transparency, 30);
        }

        @Override
        public void m_280118_(GuiGraphics graphics, int screenWidth, float transparency, int y) {
            float alpha = Mth.m_14036_(transparency, 0.0f, 1.0f);
            // Centres the 256-wide image: on an 854-wide screen x is 427 - 128 = 299.
            int x = screenWidth / 2 - 128;
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            graphics.m_280246_(1.0f, 1.0f, 1.0f, alpha);
            graphics.m_280163_(LOGO, x, y, 0.0f, 0.0f, 256, 64, 256, 64);
            // The colour goes back to full white so drawing after the logo is not left
            // translucent.
            graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }
}
