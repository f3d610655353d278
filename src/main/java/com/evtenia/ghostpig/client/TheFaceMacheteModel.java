/*
 * Gives GeckoLib fixed model, texture and animation locations for TheFaceMacheteItem, built once
 * with GhostPigMod.id. Each getter ignores its argument and returns the same shared location, so
 * every machete uses identical geometry, texture and animation files.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.item.TheFaceMacheteItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class TheFaceMacheteModel extends GeoModel<TheFaceMacheteItem> {
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/the_face_machete.geo.json");
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/the_face.png");
    private static final ResourceLocation ANIMATIONS = GhostPigMod.id("animations/the_face_machete.animation.json");

    @Override
    public ResourceLocation getModelResource(TheFaceMacheteItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TheFaceMacheteItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TheFaceMacheteItem animatable) {
        return ANIMATIONS;
    }
}
