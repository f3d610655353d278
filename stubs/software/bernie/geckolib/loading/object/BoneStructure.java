// Stand-in for GeckoLib's BoneStructure: a raw bone with its child bones by name.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.loading.json.raw.Bone;

public record BoneStructure(Bone self, Map<String, BoneStructure> children)
{
}
