/*
 * Owns the mod's single SimpleChannel, registers every packet type on it, and offers send helpers
 * for both directions. register gives each message an id from a shared counter in call order, so
 * client and server must run the same sequence for the ids to match. Clientbound helpers choose
 * their audience through PacketDistributor: one player, everyone tracking an entity, or a whole
 * dimension. Serverbound helpers send from the client to the server.
 */
package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.GhostPigMod;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {
    /**
     * Both acceptance checks on CHANNEL compare against this string for exact equality. CHANNEL
     * advertises the literal "4" rather than this field, so the two must be kept equal for peers
     * to accept each other.
     */
    private static final String PROTOCOL = "4";
    /**
     * The next free message id. Each registration takes the current value and then increments it,
     * so inserting, removing or reordering a registration shifts the ids of every later one.
     */
    private static int packetId = 0;

    private ModNetworking() {
    }

    /**
     * Ids start at 0 and follow call order: flicker gets 0, the entity sound packet 1, zoom 2,
     * focus 3, and so on up to the secret-world exit packet at 8. The fourteen record packets then
     * take 9 through 22.
     */
    public static void register() {
        CHANNEL.registerMessage(
            packetId++,
            ClientboundFlickerPacket.class,
            ClientboundFlickerPacket::encode,
            ClientboundFlickerPacket::decode,
            ClientboundFlickerPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ClientboundGhostPigSoundPacket.class,
            ClientboundGhostPigSoundPacket::encode,
            ClientboundGhostPigSoundPacket::decode,
            ClientboundGhostPigSoundPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ServerboundCameraZoomPacket.class,
            ServerboundCameraZoomPacket::encode,
            ServerboundCameraZoomPacket::decode,
            ServerboundCameraZoomPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ClientboundCameraFocusPacket.class,
            ClientboundCameraFocusPacket::encode,
            ClientboundCameraFocusPacket::decode,
            ClientboundCameraFocusPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ServerboundCameraPhotoIdPacket.class,
            ServerboundCameraPhotoIdPacket::encode,
            ServerboundCameraPhotoIdPacket::decode,
            ServerboundCameraPhotoIdPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ClientboundCorruptPhotoPacket.class,
            ClientboundCorruptPhotoPacket::encode,
            ClientboundCorruptPhotoPacket::decode,
            ClientboundCorruptPhotoPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ClientboundGlobalSoundPacket.class,
            ClientboundGlobalSoundPacket::encode,
            ClientboundGlobalSoundPacket::decode,
            ClientboundGlobalSoundPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ClientboundEndingPacket.class,
            ClientboundEndingPacket::encode,
            ClientboundEndingPacket::decode,
            ClientboundEndingPacket::handle
        );

        CHANNEL.registerMessage(
            packetId++,
            ClientboundSecretWorldExitPacket.class,
            ClientboundSecretWorldExitPacket::encode,
            ClientboundSecretWorldExitPacket::decode,
            ClientboundSecretWorldExitPacket::handle
        );

        // The record packets: instance encode and handle, decoded by their buffer constructor.
        registerRecord(ClientboundAnimPacket.class, ClientboundAnimPacket::encode, ClientboundAnimPacket::new, ClientboundAnimPacket::handle);
        registerRecord(ClientboundCrackPacket.class, ClientboundCrackPacket::encode, ClientboundCrackPacket::new, ClientboundCrackPacket::handle);
        registerRecord(ClientboundCuePacket.class, ClientboundCuePacket::encode, ClientboundCuePacket::new, ClientboundCuePacket::handle);
        registerRecord(ClientboundDeathPacket.class, ClientboundDeathPacket::encode, ClientboundDeathPacket::new, ClientboundDeathPacket::handle);
        registerRecord(ClientboundJournalPacket.class, ClientboundJournalPacket::encode, ClientboundJournalPacket::new, ClientboundJournalPacket::handle);
        registerRecord(ClientboundNoisePacket.class, ClientboundNoisePacket::encode, ClientboundNoisePacket::new, ClientboundNoisePacket::handle);
        registerRecord(ClientboundPhotoPacket.class, ClientboundPhotoPacket::encode, ClientboundPhotoPacket::new, ClientboundPhotoPacket::handle);
        registerRecord(ClientboundScarePacket.class, ClientboundScarePacket::encode, ClientboundScarePacket::new, ClientboundScarePacket::handle);
        registerRecord(ClientboundShutterPacket.class, ClientboundShutterPacket::encode, ClientboundShutterPacket::new, ClientboundShutterPacket::handle);
        registerRecord(ServerboundPhotoPartPacket.class, ServerboundPhotoPartPacket::encode, ServerboundPhotoPartPacket::new, ServerboundPhotoPartPacket::handle);
        registerRecord(ServerboundPhotoRequestPacket.class, ServerboundPhotoRequestPacket::encode, ServerboundPhotoRequestPacket::new, ServerboundPhotoRequestPacket::handle);
        registerRecord(ServerboundShutterPacket.class, ServerboundShutterPacket::encode, ServerboundShutterPacket::new, ServerboundShutterPacket::handle);
        registerRecord(ServerboundStrugglePacket.class, ServerboundStrugglePacket::encode, ServerboundStrugglePacket::new, ServerboundStrugglePacket::handle);
        registerRecord(ServerboundJournalDonePacket.class, ServerboundJournalDonePacket::encode, ServerboundJournalDonePacket::new, ServerboundJournalDonePacket::handle);
    }

    /**
     * Performs the same registration with the same shared counter as the explicit calls. Its
     * generic signature accepts an instance method reference as the encoder and a buffer
     * constructor as the decoder.
     */
    private static <T> void registerRecord(Class<T> type, BiConsumer<T, FriendlyByteBuf> encode,
                                           Function<FriendlyByteBuf, T> decode, BiConsumer<T, Supplier<NetworkEvent.Context>> handle) {
        CHANNEL.registerMessage(packetId++, type, encode, decode, handle);
    }

    /**
     * Reaches only this player's connection. The cue, scare, journal and noise helpers all send
     * through it.
     */
    public static void toPlayer(ServerPlayer player, Object packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void toServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    /**
     * Sent with TRACKING_ENTITY, which reaches clients tracking the entity but not the entity
     * itself when it is a player; sendEntitySound uses TRACKING_ENTITY_AND_SELF instead. The
     * packet pairs entity.m_19879_() with the layer and the name.
     */
    public static void sendAnim(Entity entity, int layer, String name) {
        CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY.with(() -> entity),
            new ClientboundAnimPacket(entity.m_19879_(), layer, name)
        );
    }

    public static void sendCue(ServerPlayer player, int kind, int entity, int ticks, int extra) {
        toPlayer(player, new ClientboundCuePacket(kind, entity, ticks, extra));
    }

    public static void sendScare(ServerPlayer player, int type, int ticks) {
        toPlayer(player, new ClientboundScarePacket(type, ticks));
    }

    public static void sendJournal(ServerPlayer player, ClientboundJournalPacket packet) {
        toPlayer(player, packet);
    }

    public static void sendNoise(ServerPlayer player, float noise) {
        toPlayer(player, new ClientboundNoisePacket(noise));
    }

    /**
     * Client-side helpers that each send a packet built with no arguments, so the server gets only
     * the sender and which packet type arrived.
     */
    public static void shutter() {
        toServer(new ServerboundShutterPacket());
    }

    public static void struggle() {
        toServer(new ServerboundStrugglePacket());
    }

    public static void journalDone() {
        toServer(new ServerboundJournalDonePacket());
    }

    public static void sendFlicker(ServerPlayer player, float intensity, int ticks) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ClientboundFlickerPacket(intensity, ticks)
        );
    }

    /**
     * TRACKING_ENTITY_AND_SELF also reaches the entity itself when it is a player.
     * sound.m_11660_() supplies the ResourceLocation that the sound packet writes.
     */
    public static void sendEntitySound(Entity entity, SoundEvent sound, float volume, float pitch, int maxTicks) {
        CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
            ClientboundGhostPigSoundPacket.play(
                entity.m_19879_(),
                sound.m_11660_(),
                volume,
                pitch,
                maxTicks
            )
        );
    }

    /**
     * Reaches every player in the dimension whose key comes from level::m_46472_, wherever they
     * are in it.
     */
    public static void sendGlobalSound(ServerLevel level, SoundEvent sound, float volume, float pitch) {
        CHANNEL.send(
            PacketDistributor.DIMENSION.with(level::m_46472_),
            new ClientboundGlobalSoundPacket(sound.m_11660_(), volume, pitch)
        );
    }

    /**
     * Uses the same audience as sendEntitySound, so clients that still track the entity receive
     * the stop.
     */
    public static void sendStopEntitySound(Entity entity) {
        CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
            ClientboundGhostPigSoundPacket.stop(entity.m_19879_())
        );
    }

    /**
     * Sent from the client without any range check; the server handler clamps the value to 1..4
     * before writing it onto held cameras.
     */
    public static void sendCameraZoom(int zoom) {
        CHANNEL.sendToServer(new ServerboundCameraZoomPacket(zoom));
    }

    /**
     * The id is written and read with a limit of 64 characters in ServerboundCameraPhotoIdPacket.
     */
    public static void sendCameraPhotoId(String photoId) {
        CHANNEL.sendToServer(new ServerboundCameraPhotoIdPacket(photoId));
    }

    public static void sendCameraFocus(ServerPlayer player, int ticks, float strength, boolean flash) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ClientboundCameraFocusPacket(ticks, strength, flash)
        );
    }

    /**
     * Uses a fixed scene name, effect type 3 and zoom 1, with the start time taken from
     * player.m_284548_().m_46467_() at the moment of sending.
     */
    public static void sendCorruptPhoto(ServerPlayer player) {
        sendPhotoTreatment(player, "Ghostpig Sighting", 3, 1, player.m_284548_().m_46467_());
    }

    public static void sendPhotoTreatment(ServerPlayer player, String scene, int effectType, int zoom, long startGameTime) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ClientboundCorruptPhotoPacket(scene, effectType, zoom, startGameTime)
        );
    }

    /**
     * Every client in the level's dimension receives the same ending step. Pass one of the ACTION_
     * constants of ClientboundEndingPacket as action.
     */
    public static void sendEnding(ServerLevel level, int action, int ticks) {
        CHANNEL.send(
            PacketDistributor.DIMENSION.with(level::m_46472_),
            new ClientboundEndingPacket(action, ticks)
        );
    }

    public static void sendSecretWorldExit(ServerPlayer player) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ClientboundSecretWorldExitPacket()
        );
    }

    /**
     * Declared after the methods, but as a static field it is initialised during class
     * initialisation, before any static method here can run, so register and the send helpers
     * always find it built.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        GhostPigMod.id("main"),
        () -> "4",
        PROTOCOL::equals,
        PROTOCOL::equals
    );
}
