/*
 * Renders the abnormal pig head as worn armor at 1.08 times model size, showing only its head bone
 * and only in the head slot.
 */
package com.evtenia.ghostpig.client;

import com.evtenia.ghostpig.common.item.AbnormalPigHeadItem;

import net.minecraft.world.entity.EquipmentSlot;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public final class AbnormalPigHeadArmorRenderer extends GeoArmorRenderer<AbnormalPigHeadItem>
{
    public AbnormalPigHeadArmorRenderer()
    {
        super(new AbnormalPigHeadModel());
        withScale(1.08F);
    }

    @Override
    protected void grabRelevantBones(BakedGeoModel bakedModel)
    {
        super.grabRelevantBones(bakedModel);
        // Prefers a bone named armorHead over the one the base class found; if that bone is
        // absent, the default head stays.
        head = bakedModel.getBone("armorHead").orElse(head);
    }

    @Override
    protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot)
    {
        // All bones start hidden, so any slot other than the head draws nothing; the null check
        // covers a model that has neither bone.
        setAllBonesVisible(false);
        boolean headArmorVisible = currentSlot == EquipmentSlot.HEAD;
        if (head != null)
            setBoneVisible(head, headArmorVisible);
    }
}
