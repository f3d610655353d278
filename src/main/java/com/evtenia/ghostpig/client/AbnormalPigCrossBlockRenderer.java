/*
 * Draws the abnormal pig cross block entity through GeckoLib with a new AbnormalPigCrossBlockModel
 * for each renderer; the provider context is accepted for the factory but never read.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.block.entity.AbnormalPigCrossBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class AbnormalPigCrossBlockRenderer extends GeoBlockRenderer<AbnormalPigCrossBlockEntity>
{
    public AbnormalPigCrossBlockRenderer(BlockEntityRendererProvider.Context context) { super(new AbnormalPigCrossBlockModel()); }
}
