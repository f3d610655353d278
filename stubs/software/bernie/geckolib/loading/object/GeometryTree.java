// Stand-in for GeckoLib's GeometryTree: a geometry file's bones as a tree, with its properties.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.loading.json.raw.ModelProperties;

public record GeometryTree(Map<String, BoneStructure> topLevelBones, ModelProperties properties)
{
}
