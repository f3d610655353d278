// Stand-in for GeckoLib's Cube: one cube of a geometry file's bone.
package software.bernie.geckolib.loading.json.raw;

public record Cube(Double inflate, Boolean mirror, double[] origin, double[] pivot, double[] rotation, double[] size)
{
}
