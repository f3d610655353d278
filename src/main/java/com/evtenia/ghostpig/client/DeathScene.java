/*
 * Runs a camera that orbits the player's own corpse after death. start records the corpse id and a
 * starting angle, and each tick finds the corpse. On first sight it creates a Marker, remembers
 * the current camera type, switches to first person and makes the marker the camera entity. place
 * moves the marker around a circle that slowly shrinks and lowers, keeps it in front of blocks,
 * adds a small wobble and eases its rotation toward the corpse. Once the player is alive and off
 * the death screen, stop hands the camera back and restores the kept type; reset clears the state,
 * also when the player or level disappears.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.entity.CorpseEntity;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * On death the camera slowly circles the player's own corpse, up close.
 * Runs until respawn.
 */
@SuppressWarnings("removal")
public final class DeathScene {
    private DeathScene() {}

    private static boolean active;
    /**
     * -1 means no corpse; reset puts it back.
     */
    private static int corpseId = -1;
    private static int ticks;
    private static double orbit;
    /**
     * Created only on a tick that finds the corpse, so a corpse not yet known on the client just
     * delays the scene; kept holds the camera type to restore.
     */
    @Nullable private static Marker eye;
    @Nullable private static CameraType kept;

    public static boolean active() {
        return active;
    }

    public static void start(int corpse, int killer) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        active = true;
        corpseId = corpse;
        ticks = 0;
        // Start the orbit a quarter turn from where the player was looking.
        orbit = mc.f_91074_.m_146908_() * (float) (Math.PI / 180.0) + Math.PI / 2;
        eye = null;
    }

    public static void tick(Minecraft mc) {
        if (!active) return;
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            reset();
            return;
        }
        ticks++;
        // Alive again and off the death screen: back into the body. The first
        // ticks are skipped.
        if (ticks > 10 && mc.f_91074_.m_6084_() && !(mc.f_91080_ instanceof DeathScreen)) {
            stop(mc);
            return;
        }
        Entity corpse = mc.f_91073_.m_6815_(corpseId);
        // Until the corpse is present the tick only counts up, and the view stays with the player.
        if (!(corpse instanceof CorpseEntity)) return;

        if (eye == null) {
            eye = new Marker(EntityType.f_147036_, mc.f_91073_);
            kept = mc.f_91066_.m_92176_();
            mc.f_91066_.m_92157_(CameraType.FIRST_PERSON);
            // The first placement snaps position and rotation so the view does not slide in from
            // the marker's spawn point.
            place(mc, corpse, true);
        }
        place(mc, corpse, false);
        // Checked every tick so the marker stays the camera entity even if it is changed
        // elsewhere.
        if (mc.m_91288_() != eye) mc.m_91118_(eye);
    }

    private static void place(Minecraft mc, Entity corpse, boolean snap) {
        Marker e = eye;
        if (e == null) return;
        // 0.0035 radians per call, and place runs once per tick after the first, so a full circle
        // takes about 1795 ticks.
        orbit += 0.0035;
        Vec3 at = corpse.m_20182_().m_82520_(0, 0.25, 0);
        // Close in and drop slightly over the time the scene runs.
        double distance = 3.8 - Math.min(1.3, ticks / 500.0);
        Vec3 wanted = at.m_82520_(
                Math.cos(orbit) * distance,
                2.1 - Math.min(0.5, ticks / 900.0),
                Math.sin(orbit) * distance);

        // Never let the camera end up inside walls: a corpse in a corner would
        // otherwise drop the eye into the stone and show only darkness.
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(
                at.m_82520_(0, 0.6, 0), wanted, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, e));
        // On a hit the eye is pulled 0.3 blocks back from the hit point toward the ray start,
        // which sits 0.6 above the aim point.
        if (hit.m_6662_() != HitResult.Type.MISS) {
            Vec3 from = at.m_82520_(0, 0.6, 0);
            wanted = hit.m_82450_().m_82549_(from.m_82546_(hit.m_82450_()).m_82541_().m_82490_(0.3));
        }

        // Not fully still: like a camera somebody keeps holding by hand.
        float tt = ticks;
        wanted = wanted.m_82520_(Math.sin(tt * 0.05) * 0.03, Math.sin(tt * 0.071) * 0.025,
                Math.cos(tt * 0.043) * 0.03);
        Vec3 toward = at.m_82546_(wanted);
        // Yaw comes from atan2 in degrees minus 90. Pitch is positive when the corpse lies below,
        // so a corpse 2 down and 2 across gives 45.
        float yaw = (float) (Mth.m_14136_(toward.f_82481_, toward.f_82479_) * 57.2957763671875) - 90f;
        float pitch = (float) (-Mth.m_14136_(toward.f_82480_,
                Math.sqrt(toward.f_82479_ * toward.f_82479_ + toward.f_82481_ * toward.f_82481_)) * 57.2957763671875);

        if (snap) {
            e.m_6034_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_);
            e.m_146922_(yaw);
            e.m_146926_(pitch);
        }
        // The renderer interpolates between previous and current values;
        // easing the rotation gives a quiet head follow instead of a snap.
        e.f_19854_ = e.m_20185_();
        e.f_19855_ = e.m_20186_();
        e.f_19856_ = e.m_20189_();
        e.f_19859_ = e.m_146908_();
        e.f_19860_ = e.m_146909_();
        e.m_6034_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_);
        // Yaw closes half the wrapped difference each tick, so it turns the short way across ±180;
        // pitch likewise closes half its gap.
        e.m_146922_(e.m_146908_() + Mth.m_14177_(yaw - e.m_146908_()) * 0.5f);
        e.m_146926_(Mth.m_14179_(0.5f, e.m_146909_(), pitch));
    }

    private static void stop(Minecraft mc) {
        if (mc.f_91074_ != null) mc.m_91118_(mc.f_91074_);
        // The camera type is restored only if one was kept, since the scene can end before the
        // corpse ever appears.
        if (kept != null) mc.f_91066_.m_92157_(kept);
        reset();
    }

    public static void reset() {
        Minecraft mc = Minecraft.m_91087_();
        // Hand the camera back if it is still on the eye.
        if (active && eye != null && mc.f_91074_ != null && mc.m_91288_() == eye) {
            mc.m_91118_(mc.f_91074_);
        }
        active = false;
        eye = null;
        kept = null;
        corpseId = -1;
    }

    // ---------- overlay: red edges, slowly darkening ----------

    public static void overlay(ForgeGui gui, GuiGraphics g,
                               float partialTick, int width, int height) {
        if (!active) return;
        // Red reaches its cap of 0.55 at tick 660, while the heartbeat peaks at 0.18 and fades out
        // completely by tick 900.
        float v = ticks + partialTick;
        float red = Mth.m_14036_(v / 1200f, 0f, 0.55f);
        // A heartbeat of deepening red around the edges.
        float beat = (float) Math.max(0.0, Math.sin(v * 0.12)) * Mth.m_14036_(1 - v / 900f, 0f, 1f) * 0.18f;

        // Twelve nested frames step inward by thick/12 each; t falls from 1 to 1/12 and alpha
        // follows t squared, so the outer frame is darkest, starting near 89 of 255.
        int steps = 12;
        int thick = Math.max(width, height) / 3;
        for (int i = 0; i < steps; i++) {
            float t = (steps - i) / (float) steps;
            int alpha = (int) (Mth.m_14036_((0.35f + beat) * t * t + red * 0.4f, 0f, 1f) * 255);
            int c = (alpha << 24) | 0x2A0000;
            int d = thick * i / steps;
            g.m_280509_(d, d, width - d, d + thick / steps, c);
            g.m_280509_(d, height - d - thick / steps, width - d, height - d, c);
            g.m_280509_(d, d + thick / steps, d + thick / steps, height - d - thick / steps, c);
            g.m_280509_(width - d - thick / steps, d + thick / steps, width - d, height - d - thick / steps, c);
        }
        // A final black fill with alpha red times 255 darkens the whole screen, up to about 140 of
        // 255.
        g.m_280509_(0, 0, width, height, (int) (red * 255) << 24);
    }
}
