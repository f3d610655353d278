/*
 * Runs the client side of a hold, in which the player's view is pulled toward an entity given by
 * id. start records the target and a tick limit, begins a looping pressure sound and shakes the
 * camera. tick, once per client tick, ends the hold on timeout, when the target has been gone too
 * long, or when the player is missing or fails m_6084_(). look, called every frame, turns the
 * view; all state is static, and target ≥ 0 marks an active hold.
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

/**
 * Client side of a hold: plays the pressure loop and drags the player's view toward the target
 * entity until the hold ends.
 */
public final class ClientHold {

    /** Id of the target entity; -1 when there is no hold. */
    private static int target = -1;
    /**
     * Ticks since start; also the time base for the wobble and the pull in look.
     */
    private static int ticks;
    /** Tick limit of the current hold. */
    private static int limit;
    /** Ticks the target entity has been missing from the level. */
    private static int missing;
    /** The looping pressure sound played during the hold. */
    @Nullable private static SoundInstance pressure;

    private ClientHold() {}

    public static boolean active() {
        return target >= 0;
    }

    public static void start(int entity, int maxTicks) {
        Minecraft mc = Minecraft.m_91087_();
        target = entity;
        ticks = 0;
        // A hold lasts at least 40 ticks: maxTicks 20 becomes 40, while 100 stays 100.
        limit = Math.max(40, maxTicks);
        missing = 0;
        // Stop any previous loop before starting a new one.
        if (pressure != null) mc.m_91106_().m_120399_(pressure);
        // Looping with no delay, no attenuation and relative to the listener, so it plays at the
        // same volume wherever the player stands.
        pressure = new SimpleSoundInstance(
                ModSounds.HOLD_PRESSURE.get().m_11660_(),
                SoundSource.AMBIENT, 0.9f, 1.0f,
                SoundInstance.m_235150_(),
                true, 0, SoundInstance.Attenuation.NONE,
                0.0, 0.0, 0.0, true);
        mc.m_91106_().m_120367_(pressure);
        CameraMotion.shake(10, 2);
    }

    /** Ends the hold with a gasp and stops the pressure loop. */
    public static void end() {
        Minecraft mc = Minecraft.m_91087_();
        // The gasp plays only if a hold was active, so a second end() call is silent.
        if (target >= 0 && mc.f_91074_ != null) {
            mc.m_91106_().m_120367_(SimpleSoundInstance
                    .m_119755_(ModSounds.DREAM_GASP.get(), 1.0f, 0.9f));
        }
        target = -1;
        if (pressure != null) {
            mc.m_91106_().m_120399_(pressure);
            pressure = null;
        }
    }

    public static void reset() {
        // Unlike end(), there is no gasp and no stop call; the sound reference is simply dropped.
        target = -1;
        pressure = null;
    }

    public static void tick(Minecraft mc) {
        if (target < 0) return;
        ticks++;
        Entity e = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(target);
        // Only consecutive ticks count, and a target found again resets the count; with limit 40
        // the hold ends on the 41st tick, and a target must be gone for more than 40 ticks in a
        // row.
        missing = e == null ? missing + 1 : 0;
        // Ends on timeout, a long-missing target, or a missing or dead player.
        if (ticks > limit || missing > 40 || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) end();
    }

    /** Pulls the player's view toward the target, once per frame. */
    public static void look(Minecraft mc, float partialTick) {
        LocalPlayer player = mc.f_91074_;
        if (target < 0 || player == null || mc.f_91073_ == null) return;
        Entity e = mc.f_91073_.m_6815_(target);
        // A target not loaded this frame leaves the view alone; tick handles ending the hold.
        if (e == null) return;

        // Aim near the top of the target, capped at 1.2 blocks up.
        Vec3 face = e.m_20318_(partialTick)
                .m_82520_(0, Math.min((double) e.m_20206_() * 0.75, 1.2), 0);
        Vec3 to = face.m_82546_(player.m_20299_(partialTick));
        float yaw = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) (-Mth.m_14136_(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * 57.2957763671875D);

        // Slight wobble over the true direction, at separate frequencies.
        float t = ticks + partialTick;
        yaw += Mth.m_14031_(t * 1.7F) * 0.25F + Mth.m_14031_(t * 0.37F) * 0.4F;
        pitch += Mth.m_14089_(t * 1.3F) * 0.2F;

        // The pull grows stronger the longer the hold lasts.
        float pull = Mth.m_14036_(0.05F + t * 0.012F, 0.05F, 0.6F);
        // Each frame moves the view by the fraction pull of the remaining gap: pull is 0.05 at t
        // 0, 0.29 at t 20 and stays at 0.6 from about t 46, so at t 20 a 30-degree gap closes by
        // 8.7 degrees.
        player.m_146922_(player.m_146908_() + Mth.m_14177_(yaw - player.m_146908_()) * pull);
        player.m_146926_(player.m_146909_() + (pitch - player.m_146909_()) * pull);
        // f_19859_ and f_19860_ take the new angles too, as in lookAtHolder.
        player.f_19859_ = player.m_146908_();
        player.f_19860_ = player.m_146909_();
    }
}
