/*
 * Receives photos in parts from clients and keeps them as id.png files in a ghostpig_photos folder
 * of the world save. A player first announces an id with expect, which records an Upload in
 * EXPECTED. receive then collects parts for that id; when the count is complete it joins them,
 * checks size and header, and writes the file. send reads a stored file back to any player, and
 * the tick and stop handlers expire and clear announcements that never completed.
 */
package com.evtenia.ghostpig.common.event;

import com.mojang.logging.LogUtils;
import com.evtenia.ghostpig.common.network.ClientboundPhotoPacket;
import com.evtenia.ghostpig.common.network.ModNetworking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Photographs kept in the world save. The client uploads a PNG in parts; the file is stored in
 * the world folder and sent back to anyone who asks by id.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhotoStore {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Largest photo that is stored or sent back. */
    private static final int MAX_BYTES = 900_000;
    /**
     * At most 30 parts per upload; the MAX_BYTES budget is shared across all of them.
     */
    private static final int MAX_PARTS = 30;
    /**
     * The first four bytes of the PNG signature; only these are compared, and at least 8 bytes are
     * required in all.
     */
    private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

    /** Uploads that have been announced, by photo id. `since` is the server tick of the
     *  announcement. */
    private static final Map<String, Upload> EXPECTED = new HashMap<>();

    private PhotoStore() {}

    /**
     * parts is created by the first part to arrive, sized by its declared count; received counts
     * filled slots and size totals their bytes.
     */
    private static final class Upload {
        final UUID player;
        byte[][] parts;
        int received;
        int size;
        final long since;

        Upload(UUID player, long since) {
            this.player = player;
            this.since = since;
        }
    }

    private static boolean valid(String id) {
        // Exactly 36 characters of lowercase hex digits and dashes, the length of a UUID string;
        // ids with any other character, path separators included, are rejected before they reach a
        // file name.
        return id != null && id.matches("[0-9a-f\\-]{36}");
    }

    private static Path folder(MinecraftServer server) {
        return server.m_129843_(LevelResource.f_78182_).resolve("ghostpig_photos");
    }

    /** Announces an upload of the given photo id from this player; an earlier unfinished upload
     *  of the same player is dropped. */
    public static void expect(ServerPlayer player, String id) {
        if (!valid(id)) return;
        UUID uuid = player.m_20148_();
        Upload existing = EXPECTED.get(id);
        // An id already announced by another player cannot be taken over; the call is ignored.
        if (existing != null && !existing.player.equals(uuid)) return;
        // Drops all of this player's pending uploads, including one under the same id, so
        // re-announcing an id restarts it with no parts.
        EXPECTED.values().removeIf(u -> u.player.equals(uuid));
        EXPECTED.put(id, new Upload(uuid, player.f_8924_.m_129921_()));
    }

    /** One part of a photo arrives; the file is written when the last one does. The id must have
     *  been announced by `expect` and come from the same player. */
    public static void receive(ServerPlayer player, String id, int part, int parts, byte[] chunk) {
        Upload up = EXPECTED.get(id);
        if (!valid(id) || up == null || !up.player.equals(player.m_20148_())
                || parts < 1 || parts > MAX_PARTS || part < 0 || part >= parts) return;
        if (up.parts == null) up.parts = new byte[parts][];
        // A part count differing from the first part's, or a part sent twice, is ignored.
        if (up.parts.length != parts || up.parts[part] != null) return;
        // A null chunk, or one that would push the total past MAX_BYTES, abandons the whole
        // upload; e.g. with 850000 bytes held, a 60000-byte chunk exceeds the remaining 50000 and
        // the id is dropped.
        if (chunk == null || chunk.length > MAX_BYTES - up.size) {
            EXPECTED.remove(id);
            return;
        }
        up.size += chunk.length;
        up.parts[part] = chunk;
        up.received++;
        if (up.received < parts) return;
        // The entry is removed before the checks and the write, so any failure below needs a fresh
        // expect.
        EXPECTED.remove(id);

        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (byte[] p : up.parts) whole.write(p, 0, p.length);
        byte[] data = whole.toByteArray();
        if (data.length < 8 || data[0] != PNG[0] || data[1] != PNG[1]
                || data[2] != PNG[2] || data[3] != PNG[3]
                || data.length > MAX_BYTES) return;
        try {
            Path dir = folder(player.f_8924_);
            Files.createDirectories(dir);
            // A file already stored under the same id is overwritten.
            Files.write(dir.resolve(id + ".png"), data);
        } catch (IOException e) {
            LOGGER.warn("Could not keep photo {}", id, e);
        }
    }

    /** Sends a stored photo to the player; a missing one comes back empty. */
    public static void send(ServerPlayer player, String id) {
        if (!valid(id)) return;
        // The empty default goes out when the file is missing, larger than MAX_BYTES or
        // unreadable, so a valid id always gets an answer; an invalid id gets none.
        byte[] data = new byte[0];
        Path file = folder(player.f_8924_).resolve(id + ".png");
        try {
            if (Files.isRegularFile(file) && Files.size(file) <= MAX_BYTES) {
                data = Files.readAllBytes(file);
            }
        } catch (IOException e) {
            LOGGER.warn("Could not read photo {}", id, e);
        }
        ModNetworking.toPlayer(player, new ClientboundPhotoPacket(id, data));
    }

    /** Every 200 ticks, drops uploads that were announced more than 1200 ticks ago. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Sweeps run only on multiples of 200, so an upload can last up to 1400 ticks: announced
        // at tick 1000, it is kept at 2200 (age 1200) and dropped at 2400 (age 1400).
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 200 != 0) return;
        long now = event.getServer().m_129921_();
        EXPECTED.values().removeIf(u -> now - u.since > 1200);
    }

    @SubscribeEvent
    public static void onStopped(ServerStoppedEvent event) {
        // EXPECTED is static, so without this the uploads of a stopped server would stay in memory
        // for the next server started in the same process.
        EXPECTED.clear();
    }
}
