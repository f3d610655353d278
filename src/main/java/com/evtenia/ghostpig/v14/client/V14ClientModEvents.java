/*
 * Registers CartoonCatRenderer for V14Content.CARTOON_CAT during the client-only renderer
 * registration event on the mod event bus.
 */
package com.evtenia.ghostpig.v14.client;

import com.evtenia.ghostpig.v14.V14Content;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ghostpig", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class V14ClientModEvents {
    private V14ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference is called with a renderer context. Every renderer it creates
        // shares CartoonCatRenderer's static model.
        event.registerEntityRenderer(V14Content.CARTOON_CAT, CartoonCatRenderer::new);
    }
}
