/*
 * GeckoLib model for the abnormal pig that keeps one geometry and animation file but picks the
 * texture from the entity's campfire ritual costume number on every render.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class AbnormalPigModel extends GeoModel<AbnormalPigEntity>
{
    private static final ResourceLocation MODEL = GhostPigMod.id("geo/abnormal_pig.geo.json");
    private static final ResourceLocation TEXTURE = GhostPigMod.id("textures/entity/abnormal_pig_textures.png");
    /**
     * Chosen by costume number in getTextureResource; the geometry stays the same for every
     * costume.
     */
    private static final ResourceLocation CAMPFIRE_BONE = GhostPigMod.id("textures/entity/abnormal_pig_campfire_bone.png");
    private static final ResourceLocation CAMPFIRE_BLACK = GhostPigMod.id("textures/entity/abnormal_pig_campfire_black.png");
    private static final ResourceLocation CAMPFIRE_WHITE = GhostPigMod.id("textures/entity/abnormal_pig_campfire_white.png");
    private static final ResourceLocation CAMPFIRE_BIG = GhostPigMod.id("textures/entity/abnormal_pig_campfire_big.png");
    private static final ResourceLocation ANIMATIONS = GhostPigMod.id("animations/abnormal_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(AbnormalPigEntity animatable)
    {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(AbnormalPigEntity animatable)
    {
        // Costumes 1 to 4 each pick a ritual texture, e.g. 3 gives the white one; 0, negatives and
        // anything above 4 fall back to the plain texture.
        return switch (animatable.getCampfireRitualCostume())
        {
            case 1 -> CAMPFIRE_BONE;
            case 2 -> CAMPFIRE_BLACK;
            case 3 -> CAMPFIRE_WHITE;
            case 4 -> CAMPFIRE_BIG;
            default -> TEXTURE;
        };
    }

    @Override
    public ResourceLocation getAnimationResource(AbnormalPigEntity animatable)
    {
        return ANIMATIONS;
    }
}
