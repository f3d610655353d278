/*
 * Loads talks, which are lists of speaker, text and duration lines, from texts/radio.json once,
 * and keeps them until forget(). play() picks one by index and starts it; tick() moves through its
 * lines by their tick counts via next(); overlay() types the current line over the hotbar. The
 * kind (RADIO, NEAR or FAR) sets the speaker prefix and text colour, and for RADIO adds switch-on,
 * voice and switch-off sounds. Playback state is static, so starting a talk replaces any that is
 * playing.
 */
package com.evtenia.ghostpig.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.registry.ModSounds;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * Captions for radio broadcasts and for voices near and far, typed out
 * line by line over the hotbar.
 */
public final class RadioCaptions {

    public static final int RADIO = 0;
    public static final int NEAR = 1;
    public static final int FAR = 2;

    /**
     * ticks is how long the line stays up before next() moves on.
     */
    private record Line(String who, String text, int ticks) {}

    private record Talk(String id, List<Line> lines) {}

    /** Talks read from texts/radio.json, kept until forgotten. */
    @Nullable
    private static List<Talk> cached;

    /**
     * The next all() call reads the resource again.
     */
    public static void forget() {
        cached = null;
    }

    private static List<Talk> all() {
        if (cached != null) return cached;

        // If the resource is missing, the empty list is cached as well and not re-read until
        // forget().
        List<Talk> talks = new ArrayList<>();
        Optional<Resource> resource = Minecraft.m_91087_()
                .m_91098_().m_213713_(GhostPigMod.id("texts/radio.json"));
        if (resource.isPresent()) {
            try (Reader reader = resource.get().m_215508_()) {
                JsonArray array = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("talks");
                for (JsonElement element : array) {
                    JsonObject talk = element.getAsJsonObject();
                    List<Line> lines = new ArrayList<>();
                    for (JsonElement l : talk.getAsJsonArray("lines")) {
                        JsonObject line = l.getAsJsonObject();
                        String text = line.get("text").getAsString();
                        // Without a given duration, longer lines stay longer.
                        int ticks = line.has("ticks") ? line.get("ticks").getAsInt() : 30 + text.length() * 2;
                        // A missing who becomes an empty string, which overlay() shows with no
                        // prefix.
                        lines.add(new Line(line.has("who") ? line.get("who").getAsString() : "", text, ticks));
                    }
                    talks.add(new Talk(talk.get("id").getAsString(), lines));
                }
            } catch (Exception broken) {
                // Any error, such as a missing field, discards every talk, so one bad entry leaves
                // none, and that empty list is cached.
                talks.clear();
            }
        }
        cached = talks;
        return talks;
    }

    /** How many conversations there are to pick from. */
    public static int count() {
        return all().size();
    }

    @Nullable
    private static Talk playing;
    /**
     * Index into the playing talk's lines. It is -1 until the first next().
     */
    private static int line;
    private static int lineTicks;
    private static int kind;
    /**
     * Set to 20 when a talk ends and counted down once per tick.
     */
    private static int fade;

    private RadioCaptions() {}

    public static void play(int talk, int unused, int how) {
        List<Talk> talks = all();
        // A caption out of range is ignored.
        if (talk < 0 || talk >= talks.size()) return;

        playing = talks.get(talk);
        line = -1;
        lineTicks = 0;
        kind = how;
        fade = 0;

        // Radio broadcasts start with a switch-on click.
        if (kind == RADIO) click(ModSounds.RADIO_ON.get());
        next();
    }

    private static void click(SoundEvent sound) {
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119755_(sound, 1f, 0.6f));
    }

    private static void next() {
        if (playing == null) return;
        line++;
        lineTicks = 0;

        if (line >= playing.lines().size()) {
            // Past the last line, radio plays its switch-off sound; every kind then stops.
            if (kind == RADIO) click(ModSounds.RADIO_OFF.get());
            playing = null;
            fade = 20;
            return;
        }

        // Radio lines get a voice sound, except lines starting with '('.
        if (kind == RADIO && !playing.lines().get(line).text().startsWith("(")) {
            Minecraft.m_91087_().m_91106_().m_120367_(
                    SimpleSoundInstance.m_119755_(
                            ModSounds.RADIO_VOICE.get(), 0.92f + line % 3 * 0.05f, 0.5f));
        }
    }

    /** Stops the current caption. */
    public static void reset() {
        // Stops without the switch-off sound, unlike reaching the end.
        playing = null;
        fade = 0;
    }

    public static void tick(Minecraft mc) {
        if (fade > 0) fade--;
        if (playing == null) return;
        // line is valid here, because next() clears playing once it runs past the end. A 70-tick
        // line moves on at the 70th tick.
        if (++lineTicks >= playing.lines().get(line).ticks()) next();
    }

    public static void overlay(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        if (playing == null || line < 0 || line >= playing.lines().size()) return;

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        Line now = playing.lines().get(line);
        String head = switch (kind) {
            case RADIO -> now.who().isEmpty() ? "" : "[" + now.who() + "] ";
            case FAR -> now.who().isEmpty() ? "" : "(" + now.who() + ") ";
            default -> now.who().isEmpty() ? "" : now.who() + ": ";
        };

        // %player% becomes the text of mc.f_91074_.m_7755_(), or nothing when mc.f_91074_ is null.
        String said = now.text().replace("%player%", mc.f_91074_ == null ? "" : mc.f_91074_.m_7755_().getString());
        // Types two characters per tick, always at least one. At lineTicks 10 it shows 21
        // characters. The speaker prefix is always shown in full.
        int shown = Math.min(said.length(), 1 + lineTicks * 2);
        Component text = Component.m_237113_(head + said.substring(0, shown));

        // Wraps to at most 320 pixels, narrower on small screens. The block grows upward so its
        // bottom stays near height - 74; two rows with a 9-pixel font start at height - 74 - 22.
        List<FormattedCharSequence> rows = font.m_92923_(text, Math.min(320, width - 40));
        int y = height - 74 - rows.size() * (font.f_92710_ + 2);

        // Fades in over 6 ticks. The background reaches alpha 170, and the text alpha goes from at
        // least 8 up to 255.
        float in = Mth.m_14036_((lineTicks + partialTick) / 6f, 0f, 1f);
        int alpha = (int) (in * 170);

        int widest = 0;
        for (var row : rows) widest = Math.max(widest, font.m_92724_(row));
        // The background box is centred on the widest row, with 5 pixels of padding on each side.
        graphics.m_280509_(width / 2 - widest / 2 - 5, y - 4,
                width / 2 + widest / 2 + 5, y + rows.size() * (font.f_92710_ + 2) + 2,
                alpha << 24);

        // Text colour depends on the kind of caption.
        int color = kind == RADIO ? 0xD8E2C8 : kind == FAR ? 0xB0B0B0 : 0xE8E0D0;
        for (var row : rows) {
            graphics.m_280649_(font, row, width / 2 - font.m_92724_(row) / 2, y,
                    (Math.max(8, (int) (in * 255)) << 24) | color, false);
            y += font.f_92710_ + 2;
        }
    }
}
