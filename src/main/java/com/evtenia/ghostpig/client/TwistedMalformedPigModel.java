/*
 * Gives GeckoLib fixed model, texture and animation locations for TwistedMalformedPigEntity, each
 * built once with GhostPigMod.id. Every getter ignores its entity argument and returns the same
 * shared ResourceLocation, so every twisted malformed pig uses identical geometry, texture and
 * animation files.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class TwistedMalformedPigModel extends GeoModel<TwistedMalformedPigEntity> {
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/twisted_malformed_pig.geo.json");
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/twisted_malformed_pig_textures.png");
    private static final ResourceLocation ANIMATIONS = GhostPigMod.id("animations/twisted_malformed_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(TwistedMalformedPigEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TwistedMalformedPigEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TwistedMalformedPigEntity animatable) {
        return ANIMATIONS;
    }
}
