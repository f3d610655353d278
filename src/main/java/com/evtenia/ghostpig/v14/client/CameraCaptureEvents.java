/*
 * Listens to client-side level rendering and calls GhostCameraClientState.capturePendingFrame once
 * the AFTER_LEVEL stage is reached.
 */
package com.evtenia.ghostpig.v14.client;

import com.evtenia.ghostpig.client.GhostCameraClientState;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig", value = Dist.CLIENT)
public final class CameraCaptureEvents {
    private CameraCaptureEvents() {
    }

    @SubscribeEvent
    public static void renderLevel(RenderLevelStageEvent event) {
        // RenderLevelStageEvent fires for several stages in each frame, so this filter makes the
        // capture run only at AFTER_LEVEL, after the level has been drawn.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            GhostCameraClientState.capturePendingFrame();
        }
    }
}
