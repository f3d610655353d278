/*
 * Plays sounds that follow an entity, at most one per entity id, held in ACTIVE_SOUNDS:
 * handlePacket starts or stops them, stop removes and halts one, and tick prunes finished ones.
 * playGlobal plays a one-off sound that is not tracked. Each ControlledEntitySound copies its
 * entity's position every tick and ends itself once the entity is flagged by m_213877_ or its tick
 * limit passes.
 */
package com.evtenia.ghostpig.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class GhostPigSoundController {

    private static final Map<Integer, ControlledEntitySound> ACTIVE_SOUNDS = new HashMap<>();

    private GhostPigSoundController() {
    }

    public static void handlePacket(int entityId, ResourceLocation soundId, float volume, float pitch, int maxAgeTicks, boolean stop) {
        if (stop) {
            stop(entityId);
            return;
        }

        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        Minecraft minecraft = Minecraft.m_91087_();
        Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(entityId);

        // An unknown sound id, no loaded f_91073_, an unknown entity id or an entity flagged by
        // m_213877_ makes the request a no-op.
        if (sound == null || entity == null || entity.m_213877_()) {
            return;
        }

        // A new sound for the same id replaces the old one instead of overlapping it.
        stop(entityId);
        ControlledEntitySound instance = new ControlledEntitySound(sound, entity, volume, pitch, maxAgeTicks);
        ACTIVE_SOUNDS.put(entityId, instance);
        minecraft.m_91106_().m_120367_(instance);
    }

    public static void playGlobal(ResourceLocation soundId, float volume, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(soundId);
        if (sound == null) {
            return;
        }

        // The factory is given pitch before volume, in that order.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    public static void stop(int entityId) {
        ControlledEntitySound instance = ACTIVE_SOUNDS.remove(entityId);
        if (instance != null) {
            // The instance is marked stopped itself before the second call, so its own tick also
            // ends it.
            instance.forceStop();
            Minecraft.m_91087_().m_91106_().m_120399_(instance);
        }
    }

    public static void tick() {
        Iterator<Map.Entry<Integer, ControlledEntitySound>> iterator = ACTIVE_SOUNDS.entrySet().iterator();
        while (iterator.hasNext()) {
            ControlledEntitySound instance = iterator.next().getValue();

            // keep sounds that are still playing
            if (!instance.m_7801_()) {
                continue;
            }

            iterator.remove();
        }
    }

    private static final class ControlledEntitySound extends AbstractTickableSoundInstance {

        private final Entity entity;
        private final int maxTicks;
        private int age;

        private ControlledEntitySound(SoundEvent sound, Entity entity, float volume, float pitch, int maxTicks) {
            super(sound, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.entity = entity;
            this.f_119573_ = volume;
            this.f_119574_ = pitch;
            // Lower bound of 20 ticks: a maxAgeTicks of 0 or 5 becomes 20, while 100 stays 100.
            this.maxTicks = Math.max(20, maxTicks);
            this.f_119578_ = false;
            this.f_119579_ = 0;
            this.f_119580_ = Attenuation.LINEAR;
            // Starting at the entity's position means the sound is placed correctly before its
            // first tick.
            this.f_119575_ = entity.m_20185_();
            this.f_119576_ = entity.m_20186_();
            this.f_119577_ = entity.m_20189_();
        }

        @Override
        public void m_7788_() {
            // age is incremented before the comparison, so with maxTicks 20 the sound ends on the
            // 21st tick; when the entity is flagged first, age is not incremented.
            if (entity.m_213877_() || ++age > maxTicks) {
                m_119609_();
                return;
            }

            this.f_119575_ = entity.m_20185_();
            this.f_119576_ = entity.m_20186_();
            this.f_119577_ = entity.m_20189_();
        }

        private void forceStop() {
            m_119609_();
        }
    }
}
