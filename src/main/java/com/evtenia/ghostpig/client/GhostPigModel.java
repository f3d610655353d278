/*
 * GeckoLib model for ghost pigs: geometry and animations come from fixed files, while the texture
 * is chosen per entity each time it is requested.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class GhostPigModel extends GeoModel<GhostPigEntity> {
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/ghostpig.geo.json");
    private static final ResourceLocation NORMAL_TEXTURE = GhostPigMod.id("textures/entity/ghostpig_normal.png");
    private static final ResourceLocation AGGRESSIVE_TEXTURE = GhostPigMod.id("textures/entity/ghostpig_aggressive.png");
    private static final ResourceLocation ANIMATIONS = GhostPigMod.id("animations/ghostpig.animation.json");

    @Override
    public ResourceLocation getModelResource(GhostPigEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GhostPigEntity animatable) {
        // The aggressive texture is used whenever the entity reports usesAggressiveTexture, so the
        // look follows that flag on each request with no change of model.
        return animatable.usesAggressiveTexture() ? AGGRESSIVE_TEXTURE : NORMAL_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GhostPigEntity animatable) {
        return ANIMATIONS;
    }
}
