// Stand-in for GeckoLib's GeoCube: a baked cube (or mesh) of a bone: its faces, pivot, rotation and size.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

public record GeoCube(GeoQuad[] quads, Vec3 pivot, Vec3 rotation, Vec3 size, double inflate, boolean mirror)
{
}
