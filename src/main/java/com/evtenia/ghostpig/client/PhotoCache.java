/*
 * Resolves photograph ids to registered textures in three tiers: an in-memory map, PNG files under
 * the game directory, and a single request to the server. The server's answer arrives through
 * received, which either stores the image in memory and on disk or marks the id blank. TEXTURES,
 * ASKED and BLANK are shared static state, so a request is never repeated and a blank id is never
 * looked up again. reset releases the textures and clears all three.
 */
package com.evtenia.ghostpig.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;
import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.network.ModNetworking;
import com.evtenia.ghostpig.common.network.ServerboundPhotoRequestPacket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * The client's copy of the photographs.
 *
 * <p>Photographs are kept as textures in memory and as PNG files on disk. A photograph that is
 * neither is asked for from the server once; an empty answer marks it as blank. Only ids made of
 * 36 hex digits and dashes are accepted, so an id can never leave the photo folder.</p>
 */
public final class PhotoCache {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    private static final Set<String> ASKED = new HashSet<>();
    private static final Set<String> BLANK = new HashSet<>();

    private PhotoCache() {}

    /** Where the PNG copies live, under the game directory. */
    private static Path folder() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("ghostpig").resolve("photos");
    }

    private static boolean valid(String id) {
        // Exactly 36 characters of lower-case hex and '-'. Upper case is rejected, and the pattern
        // counts characters without fixing where the dashes fall.
        return id != null && id.matches("[0-9a-f\\-]{36}");
    }

    /** Registers a photograph as a texture and keeps its PNG on disk. */
    public static void store(String id, NativeImage image, byte[] png) {
        if (!valid(id)) {
            // A rejected image is closed here because it is never handed to a texture.
            image.close();
            return;
        }
        // Registered before the disk write, so a failed write still leaves the photo in memory.
        register(id, image);
        try {
            Files.createDirectories(folder());
            Files.write(folder().resolve(id + ".png"), png);
        } catch (IOException e) {
            LOGGER.warn("Could not keep photo {}", id, e);
        }
    }

    /**
     * The texture for a photograph, read from disk if it is there, otherwise asked for from the
     * server the first time. Returns null until it is available.
     */
    @Nullable
    public static ResourceLocation get(String id) {
        ResourceLocation texture = TEXTURES.get(id);
        // A registered texture returns at once. An invalid or blank id returns null without
        // touching the disk or the network.
        if (texture != null || !valid(id) || BLANK.contains(id)) return texture;

        Path file = folder().resolve(id + ".png");
        // A file that fails to read is logged, and the code falls through to asking the server.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                return register(id, NativeImage.m_85058_(in));
            } catch (IOException e) {
                LOGGER.warn("Could not read photo {}", id, e);
            }
        }
        // ASKED.add is false for an id already asked for, so the request goes out once until
        // reset.
        if (ASKED.add(id)) {
            ModNetworking.toServer(new ServerboundPhotoRequestPacket(id));
        }
        return null;
    }

    /** True after the server has answered with no photograph, or with one that could not be read. */
    public static boolean blank(String id) {
        return BLANK.contains(id);
    }

    /** The server answered: empty bytes mean there is no such photograph. */
    public static void received(String id, byte[] data) {
        if (!valid(id)) return;
        // An empty answer marks the id blank, after which get returns early and never asks again.
        if (data.length == 0) {
            BLANK.add(id);
            return;
        }
        try {
            // A decode failure also marks the id blank. The bytes reach the disk only after
            // decoding succeeds.
            NativeImage image = NativeImage.m_271751_(data);
            store(id, image, data);
        } catch (IOException e) {
            BLANK.add(id);
        }
    }

    private static ResourceLocation register(String id, NativeImage image) {
        // The location depends only on the id, so the same id always maps to the same texture
        // name.
        ResourceLocation location = GhostPigMod.id("photo/" + id);
        Minecraft.m_91087_().m_91097_().m_118495_(location, new DynamicTexture(image));
        TEXTURES.put(id, location);
        return location;
    }

    /** Releases the textures and forgets what was asked for and what was blank. */
    public static void reset() {
        // Each texture is released before the map is cleared, since their locations are lost
        // afterwards.
        TEXTURES.forEach((id, texture) -> Minecraft.m_91087_().m_91097_().m_118513_(texture));
        TEXTURES.clear();
        ASKED.clear();
        BLANK.clear();
    }
}
