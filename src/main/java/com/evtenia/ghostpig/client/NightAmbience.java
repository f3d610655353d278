/*
 * Drives night sound on the client once per tick: two looping sounds whose target volumes follow
 * how open the player is to the sky, plus one-shot distant sounds on a random countdown. A scan
 * for threatening entities, cached between scans, silences the crickets and swaps some distant
 * sounds for footsteps or ravens. Each loop eases toward its target and stops itself once faded
 * out, and tick replaces any loop that has ended. reset drops both loops.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigConfig;
import com.evtenia.ghostpig.common.entity.CultistEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;
import com.evtenia.ghostpig.common.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;

/** Client-side night audio: an ambient loop and crickets whose volume follows sky exposure, crickets falling silent
 *  while a threat is near, occasional distant sounds, and, near a threat, footsteps behind the player or raven
 *  calls. */
public final class NightAmbience {
    private static final class Loop extends AbstractTickableSoundInstance {
        private float target;

        private Loop(SoundEvent event) {
            super(event, SoundSource.AMBIENT, SoundInstance.m_235150_());
            this.f_119578_ = true;
            this.f_119579_ = 0;
            // Each new loop starts near silence, so it fades in rather than cutting in.
            this.f_119573_ = 0.01f;
            this.f_119582_ = true;
            this.f_119580_ = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void m_7788_() {
            // Each tick closes 4% of the gap. From 0.01 toward 0.75, the first step adds 0.0296,
            // and the gap shrinks by the same share on every tick after that.
            f_119573_ += (target - f_119573_) * 0.04f;
            // The loop ends only when it is asked for silence and is already near it, so a rising
            // target keeps it alive.
            if (target <= 0f && f_119573_ < 0.01f) m_119609_();
        }

        private boolean gone() {
            return m_7801_();
        }
    }

    private static @Nullable Loop air;
    private static @Nullable Loop crickets;
    /**
     * Ticks until the next distant sound. It counts down only while the player is outside at
     * night.
     */
    private static int next = 400;
    private static boolean lastThreat;

    private NightAmbience() {}

    public static void tick(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        boolean on = GhostPigConfig.NIGHT_AMBIENCE.get()
                && player != null && mc.f_91073_ != null && mc.f_91073_.m_6042_().f_63858_()
                && !VoidDream.active();
        long time = on ? mc.f_91073_.m_46468_() % 24000L : 0L;
        // Night is ticks 12800 to 23200 of the 24000-tick day.
        boolean night = on && time > 12800L && time < 23200L;
        int sky = night ? mc.f_91073_.m_45517_(LightLayer.SKY, BlockPos.m_274446_(player.m_146892_())) : 0;
        // A sky light of 10 or more counts as outside. Anything lower at night counts as sheltered
        // and gets quieter loops.
        boolean outside = night && sky >= 10;
        boolean sheltered = night && !outside;
        // The entity scan runs only every tenth tick; between scans the last answer holds.
        boolean threat = night && player.f_19797_ % 10 == 0 ? near(mc) : lastThreat;
        // Outside the night the old answer also carries over, so the first night ticks may reuse
        // it until the next scan.
        lastThreat = threat;

        air = loop(mc, air, ModSounds.NIGHT_AMBIENT.get(), outside ? 0.75f : sheltered ? 0.25f : 0f);
        crickets = loop(mc, crickets, ModSounds.CRICKETS.get(),
                threat ? 0f : outside ? 0.85f : sheltered ? 0.18f : 0f);

        if (outside && --next <= 0) {
            RandomSource random = player.m_217043_();
            next = 300 + random.m_188503_(900);
            // When a threat is near, footsteps play one time in three, and the early return means
            // no distant sound plays that round.
            if (threat && random.m_188503_(3) == 0) {
                float yaw = player.m_146908_() * 0.017453292f;
                // back is 11 to 17 blocks and side is within 3 either way. Rotating both by the
                // yaw puts the steps behind the player, slightly off to one side.
                double back = 11.0 + random.m_188500_() * 6.0;
                double side = (random.m_188500_() - 0.5) * 6.0;
                double sx = Mth.m_14031_(yaw) * back + Mth.m_14089_(yaw) * side;
                double sz = -Mth.m_14089_(yaw) * back + Mth.m_14031_(yaw) * side;
                mc.m_91106_().m_120367_(new SimpleSoundInstance(ModSounds.NIGHT_STEPS.get(),
                        SoundSource.AMBIENT, 0.90f, 0.90f + random.m_188501_() * 0.15f, random,
                        player.m_20185_() + sx, player.m_20186_(), player.m_20189_() + sz));
                return;
            }
            double a = random.m_188500_() * Math.PI * 2.0;
            // Distant sounds land at a random bearing 18 to 40 blocks away and up to 6 above eye
            // height. When a threat is near, half of them are ravens.
            double d = 18.0 + random.m_188500_() * 22.0;
            SoundEvent sound = threat && random.m_188499_() ? ModSounds.RAVEN.get() : ModSounds.NIGHT_DISTANT.get();
            mc.m_91106_().m_120367_(new SimpleSoundInstance(sound,
                    SoundSource.AMBIENT, 1.4f, 0.9f + random.m_188501_() * 0.2f, random,
                    player.m_20185_() + Math.cos(a) * d, player.m_20188_() + random.m_188500_() * 6.0,
                    player.m_20189_() + Math.sin(a) * d));
        }
    }

    private static boolean near(Minecraft mc) {
        LocalPlayer player = mc.f_91074_;
        for (Entity e : mc.f_91073_.m_45933_(player,
                player.m_20191_().m_82377_(32.0, 16.0, 32.0))) {
            if (e instanceof GhostPigEntity pig && !pig.isDisguised()
                    || e instanceof ShapeshifterEntity
                    || e instanceof WeirdAnimalEntity
                    || e instanceof CultistEntity) return true;
        }
        return false;
    }

    private static @Nullable Loop loop(Minecraft mc, @Nullable Loop current, SoundEvent event, float volume) {
        if (current != null && !current.gone()) {
            current.target = volume;
            return current;
        }
        // No loop is started for silence. Together with the self-stop, this means a loop exists
        // only while it is audible or fading.
        if (volume <= 0f) return null;
        Loop fresh = new Loop(event);
        fresh.target = volume;
        mc.m_91106_().m_120367_(fresh);
        return fresh;
    }

    /** Stop and drop both loops; new ones fade in from silence. */
    public static void reset() {
        Minecraft mc = Minecraft.m_91087_();
        if (air != null) mc.m_91106_().m_120399_(air);
        if (crickets != null) mc.m_91106_().m_120399_(crickets);
        air = null;
        crickets = null;
    }
}
