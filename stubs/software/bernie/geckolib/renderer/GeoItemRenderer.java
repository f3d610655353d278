// Stand-in for GeckoLib's GeoItemRenderer: keeps its model and scale; nothing is drawn.
package software.bernie.geckolib.renderer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class GeoItemRenderer<T extends Item & GeoAnimatable> extends BlockEntityWithoutLevelRenderer
{
    protected final GeoModel<T> model;
    protected float scaleWidth = 1.0F;
    protected float scaleHeight = 1.0F;

    public GeoItemRenderer(GeoModel<T> model)
    {
        this.model = model;
    }

    public GeoItemRenderer<T> withScale(float scale)
    {
        this.scaleWidth = scale;
        this.scaleHeight = scale;
        return this;
    }
}
