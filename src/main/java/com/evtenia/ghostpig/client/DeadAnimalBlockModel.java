/*
 * Supplies the model, texture and animation locations used to draw dead animal block entities,
 * choosing them by the block in the entity's state. Cow and chicken blocks get their own model and
 * texture. Any other block falls back to the sheep assets, and every variant shares one animation
 * file.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.block.entity.DeadAnimalBlockEntity;
import com.evtenia.ghostpig.common.registry.ModBlocks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import software.bernie.geckolib.model.GeoModel;

public class DeadAnimalBlockModel extends GeoModel<DeadAnimalBlockEntity> {
    private static final ResourceLocation SHEEP_MODEL = GhostPigMod.id("geo/dead_sheep.geo.json");
    private static final ResourceLocation COW_MODEL = GhostPigMod.id("geo/dead_cow.geo.json");
    private static final ResourceLocation CHICKEN_MODEL = GhostPigMod.id("geo/dead_chicken.geo.json");
    private static final ResourceLocation SHEEP_TEXTURE = GhostPigMod.id("textures/block/dead_sheep.png");
    private static final ResourceLocation COW_TEXTURE = GhostPigMod.id("textures/block/dead_cow.png");
    private static final ResourceLocation CHICKEN_TEXTURE = GhostPigMod.id("textures/block/dead_chicken.png");
    /**
     * All variants use this one animation file, which is named for a different entity.
     */
    private static final ResourceLocation EMPTY_ANIMATION = GhostPigMod.id("animations/abnormal_pig.animation.json");

    @Override
    public ResourceLocation getModelResource(DeadAnimalBlockEntity entity) {
        // The block comes from the entity's m_58900_() state and is compared by identity against
        // the registered block objects.
        Block block = entity.m_58900_().m_60734_();
        if (block == ModBlocks.DEAD_COW_BLOCK.get()) {
            return COW_MODEL;
        }
        if (block == ModBlocks.DEAD_CHICKEN_BLOCK.get()) {
            return CHICKEN_MODEL;
        }
        return SHEEP_MODEL;
    }

    /**
     * This method must branch the same way as getModelResource so that a model is never paired
     * with another animal's texture.
     */
    @Override
    public ResourceLocation getTextureResource(DeadAnimalBlockEntity entity) {
        Block block = entity.m_58900_().m_60734_();
        if (block == ModBlocks.DEAD_COW_BLOCK.get()) {
            return COW_TEXTURE;
        }
        if (block == ModBlocks.DEAD_CHICKEN_BLOCK.get()) {
            return CHICKEN_TEXTURE;
        }
        return SHEEP_TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DeadAnimalBlockEntity entity) {
        return EMPTY_ANIMATION;
    }
}
