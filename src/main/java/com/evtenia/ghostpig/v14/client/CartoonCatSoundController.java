/*
 * On each client tick, finds the nearest cat that passes m_6084_ and shouldPlayChaseSound and
 * keeps at most one looping chase sound attached to it. When the nearest cat changes, when no cat
 * qualifies, when the loop reports m_7801_ or when f_91073_ is null, the current loop is asked to
 * stop and the field is cleared. A new ChaseLoop is then started for the new nearest cat. Each
 * ChaseLoop follows its cat's coordinates every tick and ends itself once the cat stops
 * qualifying.
 */
package com.evtenia.ghostpig.v14.client;

import com.evtenia.ghostpig.v14.V14Content;
import com.evtenia.ghostpig.v14.entity.CartoonCatEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig", value = Dist.CLIENT)
public final class CartoonCatSoundController {
    /**
     * Holds the single loop this controller owns. stopActiveLoop nulls it after requesting a stop,
     * and a new loop is only created while it is null.
     */
    private static ChaseLoop activeLoop;

    private CartoonCatSoundController() {
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Acting only in the END phase means the scan runs once per client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // With f_91073_ null there are no entities to scan, so any playing loop is stopped.
        if (minecraft.f_91073_ == null) {
            stopActiveLoop();
            return;
        }

        Entity listener = minecraft.m_91288_();
        CartoonCatEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity instanceof CartoonCatEntity cat
                && cat.m_6084_()
                && cat.shouldPlayChaseSound()) {
                // Without a listener, every candidate gets distance 0. The first qualifying cat in
                // iteration order then wins, because later ties fail the strict less-than test.
                double distance = listener == null ? 0.0D : listener.m_20280_(cat);
                if (distance < nearestDistance) {
                    nearest = cat;
                    nearestDistance = distance;
                }
            }
        }

        // If nearest is null, any existing loop fails the identity check and is dropped.
        if (activeLoop != null && (activeLoop.m_7801_() || activeLoop.cat != nearest)) {
            stopActiveLoop();
        }
        // Because the old loop is cleared first, switching to a new nearest cat stops the old
        // sound and starts the new one in the same tick.
        if (nearest != null && activeLoop == null) {
            activeLoop = new ChaseLoop(nearest);
            minecraft.m_91106_().m_120367_(activeLoop);
        }
    }

    private static void stopActiveLoop() {
        if (activeLoop != null) {
            activeLoop.requestStop();
            activeLoop = null;
        }
    }

    /**
     * A tickable sound bound to one cat. Each tick, it either ends itself or copies the cat's
     * coordinates.
     */
    private static final class ChaseLoop extends AbstractTickableSoundInstance {
        private final CartoonCatEntity cat;

        private ChaseLoop(CartoonCatEntity cat) {
            super(V14Content.CARTOON_CAT_CHASE, SoundSource.HOSTILE, RandomSource.m_216327_());
            this.cat = cat;
            f_119578_ = true;
            f_119579_ = 0;
            f_119573_ = 0.86F;
            f_119574_ = 1.0F;
            f_119580_ = SoundInstance.Attenuation.LINEAR;
            // Calling updatePosition here means the position fields already hold the cat's values
            // before the first tick.
            updatePosition();
        }

        @Override
        public void m_7788_() {
            // Uses the controller's checks plus m_213877_, so the sound can end on its own between
            // controller ticks.
            if (cat.m_213877_() || !cat.m_6084_() || !cat.shouldPlayChaseSound()) {
                m_119609_();
                return;
            }
            updatePosition();
        }

        /**
         * Gives the outer class a way to end the sound through m_119609_.
         */
        private void requestStop() {
            m_119609_();
        }

        private void updatePosition() {
            f_119575_ = cat.m_20185_();
            f_119576_ = cat.m_20186_();
            f_119577_ = cat.m_20189_();
        }
    }
}
