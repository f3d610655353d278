/*
 * Reacts to numbered cue kinds through handle() and keeps hold and bite state in static fields.
 * Kind 1 records the holder's entity id and the expected hold length. tick() counts held ticks and
 * clears the hold locally, as kind 3 does. While a hold lasts, lookDown() pulls the view toward
 * the holder for its first 16 ticks, and shake() feeds CameraMotion.angles. Kinds 4 to 12 forward
 * their arguments to other client classes, and unknown kinds are ignored.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Client-side reactions to cue messages from the server: the hold and its view pull, the bite shake,
 *  the heartbeat, the skull saw sound, and hand-offs to the other client effects. */
public final class ClientCues {

    /**
     * -1 means no hold; held() treats any id of 0 or more as held.
     */
    private static int holder = -1;
    private static int held;
    private static int hold;
    private static int bite;
    private static int biteMax = 1;
    @Nullable
    private static SoundInstance skull;

    private ClientCues() {
    }

    /**
     * The meaning of entity, ticks and extra depends on kind.
     */
    public static void handle(int kind, int entity, int ticks, int extra) {
        Minecraft mc = Minecraft.m_91087_();
        switch (kind) {
            case 1 -> {
                holder = entity;
                held = 0;
                hold = ticks;
                ClientState.scare(1, 18);
                // Heartbeat as the hold starts.
                mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.VOID_HEARTBEAT.get(), 1f, 1f));
            }
            case 2 -> { // bite: the camera shakes
                bite = ticks;
                // Kept at least 1 so shake() never divides by zero.
                biteMax = Math.max(1, ticks);
                ClientState.scare(1, 22);
            }
            case 3 -> { // released
                holder = -1;
                // Release also stops the bite shake at once.
                bite = 0;
            }
            case 4 -> Hallucination.start(entity, ticks, extra);
            case 5 -> VoidDream.start(ticks, extra);
            case 6 -> VoidDream.end(extra);
            case 7 -> CameraMotion.shake(ticks, extra);
            case 8 -> skullSeen();
            case 9 -> ClientSelfTest.run(mc);
            case 10 -> ClientHold.start(entity, ticks);
            case 11 -> ClientHold.end();
            case 12 -> RadioCaptions.play(entity, ticks, extra);
            default -> {
            }
        }
    }

    public static boolean held() {
        return holder >= 0;
    }

    public static void tick(Minecraft mc) {
        if (holder >= 0) {
            held++;
            // Drop the hold locally 60 ticks past its expected end, or once the holder is gone.
            if (held > hold + 60 || mc.f_91073_ == null || mc.f_91073_.m_6815_(holder) == null) {
                holder = -1;
            }
        }
        if (bite > 0) {
            bite--;
        }
    }

    public static void reset() {
        holder = -1;
        bite = 0;
        skull = null;
    }

    private static void skullSeen() {
        Minecraft mc = Minecraft.m_91087_();
        // Already playing.
        if (skull != null && mc.m_91106_().m_120403_(skull)) {
            return;
        }
        // Attenuation NONE keeps the volume independent of distance.
        skull = new SimpleSoundInstance(ModSounds.SKULL_SAW.get().m_11660_(), SoundSource.AMBIENT,
                1f, 1f, SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, 0, 0, 0, true);
        mc.m_91106_().m_120367_(skull);
        ClientState.scare(2, 160);
        CameraMotion.shake(10, 2);
    }

    /** During the first ticks of a hold, turns the view a fraction each frame toward the holder. */
    public static void lookDown(Minecraft mc, float partial) {
        LocalPlayer player = mc.f_91074_;
        // Acts only during the first 16 held ticks and only while the holder entity is present.
        if (holder < 0 || player == null || mc.f_91073_ == null || held > 16) {
            return;
        }
        Entity pig = mc.f_91073_.m_6815_(holder);
        if (pig == null) {
            return;
        }
        Vec3 to = pig.m_20318_(partial).m_82520_(0, 0.35, 0).m_82546_(player.m_20299_(partial));
        // atan2(z, x) in degrees minus 90 matches the game's yaw convention: a target straight
        // along +z gives 90 - 90 = 0. The pitch is negative when the target is above.
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.295776f) - 90f;
        float pitch = (float) -(Mth.m_14136_(to.f_82480_,
                Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * 57.295776f);
        float pull = 0.22f;
        // Closes 22% of the wrapped gap per call. It runs per frame, so the pull speed depends on
        // the frame rate.
        player.m_146922_(player.m_146908_() + Mth.m_14177_(yaw - player.m_146908_()) * pull);
        player.m_146926_(player.m_146909_() + (pitch - player.m_146909_()) * pull);
    }

    /** The bite shake, fading over its length, with a light floor while held. */
    public static float shake(float partial) {
        // Example: biteMax 20, bite 10, partial 0.5 gives 0.475. While held, the value never falls
        // below 0.15, which CameraMotion scales by 0.55.
        float bitten = bite <= 0 ? 0f : Mth.m_14036_((bite - partial) / biteMax, 0f, 1f);
        return held() ? Math.max(bitten, 0.15f) : bitten;
    }
}
