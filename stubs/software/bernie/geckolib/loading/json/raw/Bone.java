// Stand-in for GeckoLib's Bone: one bone of a geometry file (the parts the model factories read).
package software.bernie.geckolib.loading.json.raw;

public record Bone(Cube[] cubes, Double inflate, Boolean mirror, String name, Boolean neverRender, String parent, double[] pivot,
    PolyMesh polyMesh, Boolean reset, double[] rotation)
{
}
