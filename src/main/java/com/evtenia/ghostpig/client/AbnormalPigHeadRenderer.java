/*
 * GeckoLib item renderer for the abnormal pig head, drawing AbnormalPigHeadItemModel at its
 * unscaled size of 1.0.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.item.AbnormalPigHeadItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class AbnormalPigHeadRenderer extends GeoItemRenderer<AbnormalPigHeadItem>
{
    public AbnormalPigHeadRenderer()
    {
        super(new AbnormalPigHeadItemModel());
        withScale(1.0F);
    }
}
