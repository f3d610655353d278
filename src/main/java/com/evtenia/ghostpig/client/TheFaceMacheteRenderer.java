/*
 * GeckoLib item renderer that pairs TheFaceMacheteItem with a new TheFaceMacheteModel and passes
 * 1.0 to withScale.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.item.TheFaceMacheteItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class TheFaceMacheteRenderer extends GeoItemRenderer<TheFaceMacheteItem> {
    public TheFaceMacheteRenderer() {
        super(new TheFaceMacheteModel());
        this.withScale(1.0F);
    }
}
