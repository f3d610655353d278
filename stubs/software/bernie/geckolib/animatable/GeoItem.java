// Stand-in for GeckoLib's GeoItem: an animated item (one cache for the item, managers per stack id).
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoItem extends GeoAnimatable
{
}
