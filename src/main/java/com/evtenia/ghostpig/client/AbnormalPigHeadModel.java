/*
 * Resource set for the abnormal pig head when worn, used by AbnormalPigHeadArmorRenderer; that
 * renderer looks for an armorHead bone in this geometry.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.item.AbnormalPigHeadItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class AbnormalPigHeadModel extends GeoModel<AbnormalPigHeadItem>
{
    /**
     * Worn geometry; the held item uses abnormal_pig_head_item.geo.json instead.
     */
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/abnormal_pig_head.geo.json");
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/abnormal_pig_textures.png");
    private static final ResourceLocation ANIMATIONS = GhostPigMod.id("animations/abnormal_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(AbnormalPigHeadItem animatable) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(AbnormalPigHeadItem animatable) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(AbnormalPigHeadItem animatable) { return ANIMATIONS; }
}
