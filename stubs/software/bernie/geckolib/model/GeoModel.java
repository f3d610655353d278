// Stand-in for GeckoLib's GeoModel: names the geometry, texture and animation files of an animatable.
package software.bernie.geckolib.model;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.loading.json.raw.ModelProperties;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;

public abstract class GeoModel<T extends GeoAnimatable>
{
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The baked model of a geometry file, by its namespace's factory; the stand-in reads no geometry, so it has no bones. */
    public BakedGeoModel getBakedModel(ResourceLocation location)
    {
        return BakedModelFactory.getForNamespace(location.m_135827_())
            .constructGeoModel(new GeometryTree(Map.of(), new ModelProperties(location.toString())));
    }

    /** Each frame: every controller's state handler picks the animation for the animatable's state, then the model's own touches. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState)
    {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values())
        {
            controller.process(animationState);
        }
        this.setCustomAnimations(animatable, instanceId, animationState);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState)
    {
    }
}
