/*
 * Runs the client half of the self test: it looks up each listed rig in RigStore, each listed
 * resource path through the game's resource manager and each sound name through the client's sound
 * lookup, then counts how many of the 42 note titles are non-empty. Every check prints one green
 * "[ok]" or red "[!!]" line and adds one to a failure count, and a summary line closes the run.
 * Nothing is cached, so the result reflects whatever resources are loaded when it is called.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.client.rig.RigStore;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side half of the self test. Checks the things that only exist in
 * the game process: every rig loaded, key textures present, key sounds
 * present, and that the notes can be read.
 */
public final class ClientSelfTest {
    private ClientSelfTest() {}

    /**
     * Names are passed to RigStore as they stand; a null lookup counts as one problem.
     */
    private static final String[] RIGS = {
        "ghostpig", "cultist", "shapeshifter", "weird_pig", "weird_cow",
        "weird_sheep", "weird_chicken", "pig_cross", "bleeding_pig",
        "sewn_pig"
    };

    /**
     * Each path is resolved in the mod namespace through GhostPigMod.id and only checked for
     * presence, the JSON entry included.
     */
    private static final String[] TEXTURES = {
        "textures/entity/ghostpig.png", "textures/entity/cultist.png",
        "textures/entity/pig_cross.png", "textures/entity/corpse_flesh.png",
        "textures/entity/corpse_blood.png", "textures/entity/corpse_opened.png",
        "textures/item/ghost_photo.png", "textures/entity/bleeding_pig.png",
        "textures/entity/sewn_pig.png", "textures/entity/ghostpig_gore_1.png",
        "textures/entity/ghostpig_gore_2.png",
        "textures/entity/ghostpig_gore_3.png",
        "textures/entity/ghostpig_gore_4.png", "textures/gui/title/ghostpig_logo.png",
        "textures/gui/title/background/panorama_0.png",
        "texts/radio.json"
    };

    /**
     * Bare sound ids in the mod namespace; a check fails when the lookup returns null.
     */
    private static final String[] SOUNDS = {
        "chant", "ritual_spotted", "ritual_chase", "death_theme", "crickets",
        "night_ambient", "corpse_tear", "blood_drip", "rope_creak", "pig_scream",
        "tear", "hold_pressure", "sewn_scream", "radio_voice", "door_knock"
    };

    /**
     * Without a local player the line is dropped, so failures are still counted but nothing is
     * shown.
     */
    private static void line(Minecraft mc, boolean ok, String what) {
        if (mc.f_91074_ == null) return;
        mc.f_91074_.m_5661_(Component.m_237113_((ok ? "[ok] " : "[!!] ") + what)
                .m_130940_(ok ? ChatFormatting.GREEN : ChatFormatting.RED), false);
    }

    public static void run(Minecraft mc) {
        int bad = 0;

        for (String rig : RIGS) {
            boolean ok = RigStore.INSTANCE.get(rig) != null;
            bad += ok ? 0 : 1;
            line(mc, ok, "model " + rig);
        }
        for (String texture : TEXTURES) {
            boolean ok = mc.m_91098_()
                .m_213713_(GhostPigMod.id(texture)).isPresent();
            bad += ok ? 0 : 1;
            line(mc, ok, texture);
        }
        for (String sound : SOUNDS) {
            ResourceLocation id = GhostPigMod.id(sound);
            boolean ok = mc.m_91106_().m_120384_(id) != null;
            bad += ok ? 0 : 1;
            line(mc, ok, "sound " + sound);
        }
        int pages = 0;
        // Indices 0 to 41 are probed, and the 42 also appears in the comparison and the message,
        // so all three must change together; 40 readable titles count as one problem, shown as
        // "40/42".
        for (int i = 0; i < 42; i++) {
            if (!ClientNotes.title(i).isEmpty()) pages++;
        }
        boolean notes = pages == 42;
        bad += notes ? 0 : 1;
        line(mc, notes, "notes readable: " + pages + "/42");

        // The summary is always sent: green "all good" at zero, otherwise red with the count, e.g.
        // two missing textures and one missing sound give "3 problem(s)".
        int failed = bad;
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(
            Component.m_237113_(failed == 0 ? "client side: all good"
                : "client side: " + failed + " problem(s)")
                .m_130940_(failed == 0 ? ChatFormatting.GREEN : ChatFormatting.RED), false);
    }
}
