/*
 * Gives GeckoLib fixed model, texture and animation locations for MalformedPigEntity, each built
 * once with GhostPigMod.id. Every getter ignores its entity argument and returns the same shared
 * ResourceLocation, so every malformed pig uses identical geometry, texture and animation files.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class MalformedPigModel extends GeoModel<MalformedPigEntity> {
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/malformed_pig.geo.json");
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/malformed_pig_textures.png");
    private static final ResourceLocation ANIMATIONS = GhostPigMod.id("animations/malformed_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(MalformedPigEntity entity) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(MalformedPigEntity entity) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(MalformedPigEntity entity) {
        return ANIMATIONS;
    }
}
