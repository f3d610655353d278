// Stand-in for GeckoLib's PolyMesh: a bone's Bedrock poly mesh (positions, normals, uvs and faces).
package software.bernie.geckolib.loading.json.raw;

public record PolyMesh(Boolean normalizedUvs, double[] normals, PolysUnion polysUnion, double[] positions, double[] uvs)
{
}
