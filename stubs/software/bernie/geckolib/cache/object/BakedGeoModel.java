// Stand-in for GeckoLib's BakedGeoModel: a model's top-level bones, searchable by name.
package software.bernie.geckolib.cache.object;

import java.util.List;
import java.util.Optional;

import software.bernie.geckolib.loading.json.raw.ModelProperties;

public record BakedGeoModel(List<GeoBone> topLevelBones, ModelProperties properties)
{
    public Optional<GeoBone> getBone(String name)
    {
        return find(this.topLevelBones, name);
    }

    private static Optional<GeoBone> find(List<GeoBone> bones, String name)
    {
        for (GeoBone bone : bones)
        {
            if (bone.getName().equals(name))
            {
                return Optional.of(bone);
            }
            Optional<GeoBone> child = find(bone.getChildBones(), name);
            if (child.isPresent())
            {
                return child;
            }
        }
        return Optional.empty();
    }
}
