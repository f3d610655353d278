/*
 * Renders dead animal block entities through GeckoLib with a new DeadAnimalBlockModel per
 * renderer, so the assets follow that model's block checks.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.block.entity.DeadAnimalBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class DeadAnimalBlockRenderer extends GeoBlockRenderer<DeadAnimalBlockEntity> {
    public DeadAnimalBlockRenderer(BlockEntityRendererProvider.Context context) {
        super(new DeadAnimalBlockModel());
    }
}
