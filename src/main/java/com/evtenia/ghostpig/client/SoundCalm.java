/*
 * Filters the start of sounds in the ghostpig namespace in onPlay. Names that SoundGate calls free
 * pass untouched. Others are cancelled if the same name started too recently, and voices are also
 * cancelled while an earlier voice still holds the floor. STARTED and voiceUntil hold
 * Util.m_137550_ times, compared with SoundGate lengths at 50 per tick, and last for the whole
 * session.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.world.SoundGate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps the mod's sounds from stacking: a sound is not started again until
 * most of it has played, and voices do not talk over each other.
 */
@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SoundCalm {

    private static final Map<String, Long> STARTED = new HashMap<>();
    private static long voiceUntil;

    private SoundCalm() {}

    @SubscribeEvent
    public static void onPlay(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null) return;
        ResourceLocation id = sound.m_7904_();
        if (!"ghostpig".equals(id.m_135827_())) return;

        String name = id.m_135815_();
        if (SoundGate.isFree(name)) return;

        long now = Util.m_137550_();
        // A 40-tick sound gives 2000, so a hit may restart after 1200 and any other sound after
        // 1900.
        long length = SoundGate.ticks(name) * 50L;
        // Hits may restart after three fifths of their length, other sounds after nineteen twentieths.
        long gap = SoundGate.isHit(name) ? length * 3 / 5 : length * 19 / 20;

        Long last = STARTED.get(name);
        // Cancelled starts do not update STARTED, so the gap always counts from the last start
        // that played.
        if (last != null && now - last < gap) {
            event.setSound(null);
            return;
        }

        if (SoundGate.isVoice(name)) {
            if (now < voiceUntil) {
                event.setSound(null);
                return;
            }
            // A voice holds the floor for 17/20 of its length; a 2000 voice blocks others for
            // 1700. A voice cancelled by the same-name gap never changes voiceUntil.
            voiceUntil = now + length * 17 / 20;
        }

        STARTED.put(name, now);
    }
}
