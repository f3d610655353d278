package com.evtenia.ghostpig.common.network;

import com.evtenia.ghostpig.GhostPigMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {
    private static final String PROTOCOL = "4";
    private static int packetId = 0;

    private ModNetworking() {
    }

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
    }

    public static void sendFlicker(ServerPlayer player, float intensity, int ticks) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ClientboundFlickerPacket(intensity, ticks)
        );
    }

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

    public static void sendGlobalSound(ServerLevel level, SoundEvent sound, float volume, float pitch) {
        CHANNEL.send(
            PacketDistributor.DIMENSION.with(level::m_46472_),
            new ClientboundGlobalSoundPacket(sound.m_11660_(), volume, pitch)
        );
    }

    public static void sendStopEntitySound(Entity entity) {
        CHANNEL.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
            ClientboundGhostPigSoundPacket.stop(entity.m_19879_())
        );
    }

    public static void sendCameraZoom(int zoom) {
        CHANNEL.sendToServer(new ServerboundCameraZoomPacket(zoom));
    }

    public static void sendCameraPhotoId(String photoId) {
        CHANNEL.sendToServer(new ServerboundCameraPhotoIdPacket(photoId));
    }

    public static void sendCameraFocus(ServerPlayer player, int ticks, float strength, boolean flash) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ClientboundCameraFocusPacket(ticks, strength, flash)
        );
    }

    public static void sendCorruptPhoto(ServerPlayer player) {
        sendPhotoTreatment(player, "Ghostpig Sighting", 3, 1, player.m_284548_().m_46467_());
    }

    public static void sendPhotoTreatment(ServerPlayer player, String scene, int effectType, int zoom, long startGameTime) {
        CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new ClientboundCorruptPhotoPacket(scene, effectType, zoom, startGameTime)
        );
    }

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

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        GhostPigMod.id("main"),
        () -> "4",
        PROTOCOL::equals,
        PROTOCOL::equals
    );
}
