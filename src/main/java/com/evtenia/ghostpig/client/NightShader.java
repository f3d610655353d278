/*
 * Loads one post-processing chain into the game renderer, keeps it while any effect needs it, and
 * feeds its shader uniforms. tick eases the night level toward the sky's darkness, then either
 * drops the chain or loads it through a renderer method found by reflection. frame takes
 * partialTick and writes night, dread, wake, raise, zoom, flash and clock values into the chain's
 * first two passes, which it finds by reflection whenever the chain instance changes. The two
 * share the static fields, and reset clears the failure latch and the cached passes.
 */
package com.evtenia.ghostpig.client;

import com.mojang.logging.LogUtils;
import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.GhostPigMod;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.slf4j.Logger;

/**
 * Drives the ghostpig post chain.
 *
 * <p>The chain is loaded while any of its effects is wanted and removed otherwise, and its uniforms
 * are fed every frame. It is recognised by its name. The renderer's loading step and the chain's
 * passes are not public, so both are found with reflection. If either search fails a warning is
 * logged and the game goes on without the effect.</p>
 */
public final class NightShader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation CHAIN = GhostPigMod.id("shaders/post/ghostpig.json");
    private static final String CHAIN_NAME = CHAIN.toString();

    /**
     * Set once a load attempt ends without this chain in place. While it is set, tick never tries
     * again until reset.
     */
    private static boolean failed;
    /**
     * The chain instance whose passes are cached in passes. frame searches again whenever the
     * renderer holds a different instance.
     */
    private static PostChain bound;
    private static List<PostPass> passes = List.of();
    private static float night;
    /**
     * night as it was before the latest tick, so frame can blend the two with partialTick.
     */
    private static float nightOld;
    /**
     * The renderer's method that loads a post chain. It is not public, so it is found by its shape
     * rather than by its name: one chain location parameter, returning nothing, and not static.
     */
    private static Method loader;

    private NightShader() {}

    /** Clears the failure latch so the chain is tried again. */
    public static void reset() {
        failed = false;
        // Clearing bound makes frame search the passes again on its next call, even if the same
        // chain instance is still in place.
        bound = null;
        passes = List.of();
    }

    /** How dark the sky is now, as a fraction, eased in at dusk and out at dawn. */
    private static float darkness(ClientLevel level) {
        // Returns 0 for any level whose m_6042_() reports m_63967_() true or f_223549_() false, so
        // the fade never starts there.
        if (level.m_6042_().m_63967_() || !level.m_6042_().f_223549_()) return 0;

        // Worked example: at t = 12800, in = 0.5 and out = 1, so v = 0.5 and the curve gives 0.5.
        // From 13300 to 22700 v is 1. Below 12300, and from 23500 on, v is 0.
        float t = level.m_46468_() % 24000;
        float in = Mth.m_14036_((t - 12300) / 1000f, 0, 1);
        float out = Mth.m_14036_((23500 - t) / 800f, 0, 1);
        float v = Math.min(in, out);
        // v*v*(3-2v) is flat at 0 and at 1, so the darkening starts and ends gently.
        return v * v * (3 - 2 * v);
    }

    /** The configured strength, zero when the shader is switched off. */
    private static float strength() {
        return GhostPigConfig.NIGHT_SHADER.get() ? GhostPigConfig.SHADER_STRENGTH.get().floatValue() : 0;
    }

    /**
     * Keeps the chain applied: the night strength following the sky, and the post chain loaded
     * whenever some part of it is visible.
     */
    public static void tick(Minecraft mc) {
        // Saved before night changes, even when there is no level, so frame always blends across
        // exactly one step.
        nightOld = night;
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            night = 0;
            return;
        }

        // Each call closes 6% of the remaining gap. From 0 toward full darkness it goes 0.06, then
        // 0.1164.
        night = night + (darkness(mc.f_91073_) - night) * 0.06f;
        // Snapping tiny values to 0 lets night * strength() reach exactly 0, so the chain can be
        // dropped once night has faded.
        if (night < 0.002f) night = 0;

        GameRenderer gr = mc.f_91063_;
        PostChain current = gr.m_109149_();
        /* compared by name, not by instance */
        boolean ours = current != null && CHAIN_NAME.equals(current.m_110022_());

        // Wanted only when mc.m_91288_() is f_91074_ itself and at least one effect is nonzero:
        // night times strength, raise, flash, dread above 0.01, or an active wake-up.
        boolean wanted = mc.m_91288_() == mc.f_91074_
                && (night * strength() > 0 || ClientState.raise(1f) > 0 || ClientState.flash(0) > 0
                        || ClientState.dread() > 0.01f || WakeUp.active());
        if (!wanted) {
            /* do not leave it on over the world */
            if (ours) gr.m_109086_();
            return;
        }
        // Never replaces another chain. It loads only when no chain is set, and after a failure it
        // stops retrying until reset.
        if (ours || current != null || failed) return;

        // Success is judged by reading the chain back and checking its name, not only by the
        // reflective call returning.
        PostChain loaded = load(gr) ? gr.m_109149_() : null;
        if (loaded == null || !CHAIN_NAME.equals(loaded.m_110022_())) {
            failed = true;
            LOGGER.warn("Ghostpig post effect did not load, playing without it");
        }
    }

    /** Loads the chain inside the game renderer, returning whether the step was found and ran. */
    private static boolean load(GameRenderer gr) {
        try {
            // The search runs once and its result stays in loader. If nothing matches, the search
            // would repeat on later calls, but tick stops calling once failed is set.
            if (loader == null) {
                for (Method m : GameRenderer.class.getDeclaredMethods()) {
                    Class<?>[] args = m.getParameterTypes();
                    // The first declared method of this shape is taken, so the match relies on the
                    // renderer having only one such method.
                    if (args.length != 1 || args[0] != ResourceLocation.class
                            || m.getReturnType() != void.class || Modifier.isStatic(m.getModifiers())) {
                        continue;
                    }
                    m.setAccessible(true);
                    loader = m;
                    break;
                }
            }
            if (loader == null) return false;

            loader.invoke(gr, CHAIN);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Ghostpig post effect could not be loaded", e);
            return false;
        }
    }

    /** The smoothed night level as of the last tick. */
    public static float night() {
        return night;
    }

    /**
     * Sends the state to the shaders each frame: the night look on the first pass, faded out while
     * the camera is raised, and the viewfinder on the second.
     */
    public static void frame(Minecraft mc, float partialTick) {
        PostChain chain = mc.f_91063_.m_109149_();
        // Nothing is written unless the current chain is this one by name.
        if (chain == null || !CHAIN_NAME.equals(chain.m_110022_())) return;
        if (chain != bound) {
            bound = chain;
            passes = find(chain);
        }
        // Needs at least two passes. The empty list from a failed search keeps frame silent for
        // that chain.
        if (passes.size() < 2) return;

        float raised = ClientState.raise(partialTick);
        float dark = Mth.m_14179_(partialTick, nightOld, night);

        EffectInstance first = passes.get(0).m_110074_();
        // The night look is scaled by (1 - raised), so at raised = 1 the first pass gets intensity
        // 0.
        first.m_108960_("Intensity").m_5985_(dark * strength() * (1 - raised));
        first.m_108960_("Dread").m_5985_(ClientState.dread());
        first.m_108960_("Wake").m_5985_(WakeUp.blur(partialTick));

        EffectInstance second = passes.get(1).m_110074_();
        second.m_108960_("Intensity").m_5985_(raised * Mth.m_14179_(dark, 0.62f, 1f));
        // Gain is 1 when zoomShown is 1 and moves 0.07 per unit away from it. For example,
        // zoomShown 3 gives 1.14.
        second.m_108960_("Gain").m_5985_(1 + 0.07f * (ClientState.zoomShown(partialTick) - 1));
        second.m_108960_("Flash").m_5985_(ClientState.flash(partialTick));
        // The value from Util.m_137550_() is wrapped at 600000 and divided by 1000. Clock
        // therefore stays between 0 and 600 and keeps float precision.
        second.m_108960_("Clock").m_5985_((Util.m_137550_() % 600000) / 1000f);
    }

    /**
     * Finds the passes behind the chain: the first non-empty list field in it whose first element
     * is a pass. The field is not public, so it is found by what it holds.
     */
    private static List<PostPass> find(PostChain chain) {
        for (Field f : PostChain.class.getDeclaredFields()) {
            // Only List-typed fields are looked at. The list's first element decides, so a list of
            // other things is skipped.
            if (!List.class.isAssignableFrom(f.getType())) continue;
            try {
                f.setAccessible(true);
                Object value = f.get(chain);
                if (!(value instanceof List<?> list) || list.isEmpty()
                        || !(list.get(0) instanceof PostPass)) {
                    continue;
                }

                List<PostPass> found = new ArrayList<>();
                // Only the first element was type-checked. A mixed list throws ClassCastException
                // here, which the catch below logs before moving to the next field.
                for (Object o : list) found.add((PostPass) o);
                return found;
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOGGER.debug("Skipping {}", f.getName(), e);
            }
        }

        // Reached when no field qualifies. The empty list is cached for this bound chain, so the
        // warning appears once per chain.
        LOGGER.warn("Ghostpig post effect is loaded but its passes are out of reach, it will not react to the game");
        return List.of();
    }
}
