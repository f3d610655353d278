// Stand-in for GeckoLib's PolysUnion: a poly mesh's faces, each a list of [position, normal, uv] index triples.
package software.bernie.geckolib.loading.json.raw;

public record PolysUnion(double[][][] union)
{
}
