// Stand-in for GeckoLib's AnimatableInstanceCache: one AnimatableManager per instance id of an animatable.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;

/**
 * Concrete and keyed per id here, whereas GeckoLib's AnimatableInstanceCache is abstract and its
 * subclasses supply the managers.
 */
public class AnimatableInstanceCache
{
    protected final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable)
    {
        this.animatable = animatable;
    }

    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId)
    {
        return (AnimatableManager<T>) this.managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(this.animatable));
    }
}
