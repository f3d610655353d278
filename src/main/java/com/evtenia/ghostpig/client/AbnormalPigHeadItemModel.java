/*
 * Resource set for the abnormal pig head when AbnormalPigHeadRenderer draws it as an item: its own
 * item geometry file, with the same texture and animation file as the worn head model and the
 * abnormal pig entity.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.item.AbnormalPigHeadItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class AbnormalPigHeadItemModel extends GeoModel<AbnormalPigHeadItem>
{
    /**
     * The only resource that differs from AbnormalPigHeadModel.
     */
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/abnormal_pig_head_item.geo.json");
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/abnormal_pig_textures.png");
    private static final ResourceLocation ANIMATIONS = GhostPigMod.id("animations/abnormal_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(AbnormalPigHeadItem item) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(AbnormalPigHeadItem item) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(AbnormalPigHeadItem item) { return ANIMATIONS; }
}
