// Stand-in for GeckoLib's GeoArmorRenderer: a GeckoLib model worn as armour, its bones shown by the slot worn.
package software.bernie.geckolib.renderer;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class GeoArmorRenderer<T extends Item & GeoItem>
{
    protected final GeoModel<T> model;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;
    protected GeoBone head;

    public GeoArmorRenderer(GeoModel<T> model)
    {
        this.model = model;
    }

    public GeoArmorRenderer<T> withScale(float scale)
    {
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        return this;
    }

    /** The armour bones found in the baked model by GeckoLib's default names. */
    protected void grabRelevantBones(BakedGeoModel bakedModel)
    {
        // Only the head bone is looked up here; GeckoLib also grabs the body, arm, leg and boot
        // bones, so other slots show nothing in this stub.
        this.head = bakedModel.getBone("armorHead").orElse(null);
    }

    protected void applyBoneVisibilityBySlot(EquipmentSlot currentSlot)
    {
        this.setAllBonesVisible(false);
        if (currentSlot == EquipmentSlot.HEAD)
        {
            this.setBoneVisible(this.head, true);
        }
    }

    protected void setAllBonesVisible(boolean visible)
    {
        this.setBoneVisible(this.head, visible);
    }

    protected void setBoneVisible(GeoBone bone, boolean visible)
    {
        if (bone != null)
        {
            bone.setHidden(!visible);
        }
    }
}
