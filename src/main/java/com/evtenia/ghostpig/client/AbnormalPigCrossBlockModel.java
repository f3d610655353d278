/*
 * Supplies GeckoLib with the geometry, texture and animation files for the abnormal pig cross
 * block entity; every instance gets the same three resources.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.block.entity.AbnormalPigCrossBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AbnormalPigCrossBlockModel extends GeoModel<AbnormalPigCrossBlockEntity>
{
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/abnormal_pig_cross_block.geo.json");
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/block/abnormal_pig_cross_block_textures.png");
    /**
     * The block uses the abnormal pig's animation file, which the entity and head models also use,
     * rather than a file of its own.
     */
    private static final ResourceLocation ANIMATION = GhostPigMod.id("animations/abnormal_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(AbnormalPigCrossBlockEntity animatable) { return MODEL; }

    @Override
    public ResourceLocation getTextureResource(AbnormalPigCrossBlockEntity animatable) { return TEXTURE; }

    @Override
    public ResourceLocation getAnimationResource(AbnormalPigCrossBlockEntity animatable) { return ANIMATION; }
}
